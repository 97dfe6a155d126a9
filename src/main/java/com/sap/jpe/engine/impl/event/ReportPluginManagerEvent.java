package com.sap.jpe.engine.impl.event;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.event.IReportPluginManagerEvent;

import java.util.EventObject;

/**
 * Holds the runtime configuration given at construction; null is stored as given and returned
 * unchanged.
 */
public class ReportPluginManagerEvent extends EventObject
	implements IReportPluginManagerEvent {
	//variables
	private IRuntimeConfiguration m_rc = null;

	//Constructor
	/**
	 * Creates a new Report Plugin Manager Event object.
	 *
	 * @param source, the Report Plugin Manager.
	 * @param rc The currently used Runtime Configuration.
	 * @exception IllegalArgumentException - if source is null.
	 */
	public ReportPluginManagerEvent(Object source, IRuntimeConfiguration rc){
		super(source);
		m_rc = rc;
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.event.IReportPluginManagerEvent#getRuntimeConfiguration()
	 */
	public IRuntimeConfiguration getRuntimeConfiguration() {
		return m_rc;
	}

}
