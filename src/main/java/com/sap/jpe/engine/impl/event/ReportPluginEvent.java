package com.sap.jpe.engine.impl.event;

import com.sap.jpe.engine.api.common.IReportPluginAction;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.impl.common.ReportPluginExecutor;

import java.util.EventObject;
import java.util.List;

/**
 * Forwards every action to the source, which must be a ReportPluginExecutor; a different source
 * fails with ClassCastException only when an action is called, not at construction.
 */
public class ReportPluginEvent extends EventObject
	implements IReportPluginAction {

	//Constructor
	/**
	 * Creates a new Report Plugin Event object.
	 *
	 * @param source, the Report Plugin Executor.
	 * @exception IllegalArgumentException - if source is null.
	 */
	public ReportPluginEvent(Object source){
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.common.IReportPluginAction#addResult(com.sap.jpe.engine.api.results.reportresults.IReportPluginResult)
	 */
	public void addResult(IReportPluginResult result) {
		((ReportPluginExecutor)source).onAddResult(result);
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.common.IReportPluginAction#addResult(com.sap.jpe.engine.api.results.reportresults.IReportPluginResult, com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration)
	 */
	public void addResult(IReportPluginResult result, IRuntimeConfiguration rc) {
		((ReportPluginExecutor)source).onAddResult(result, rc);
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.common.IReportPluginAction#addRowToResultsTable(java.util.List)
	 */
	public void addRowToResultsTable(List row) {
		((ReportPluginExecutor)source).onAddRowToResultsTable(row);
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.common.IReportPluginAction#terminate(java.lang.Exception)
	 */
	public void terminate(Exception e) {
		((ReportPluginExecutor)source).onErrorOccurs(e);
	}
}
