/*
 * Event whose source is the SupportPluginManager itself: it exposes that manager and forwards
 * added or changed results to the manager's notify methods. Because the constructor casts the
 * source, a source of any other type fails with ClassCastException at construction.
 */
package com.sap.jpe.engine.impl.event;

import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.event.ISupportPluginManagerEvent;
import com.sap.jpe.engine.api.results.supportresults.IResult;
import com.sap.jpe.engine.impl.common.SupportPluginManager;

import java.util.EventObject;

public class SupportPluginManagerEvent extends EventObject
	implements ISupportPluginManagerEvent {

	//variables
	private SupportPluginManager m_pluginManager;

	public SupportPluginManagerEvent(Object source) {
		super(source);
		m_pluginManager = (SupportPluginManager)source;
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.event.ISupportPluginManagerEvent#getPluginManager()
	 */
	public IPluginManager getPluginManager() {
		return m_pluginManager;
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.event.ISupportPluginManagerEvent#addResult(IResult)
	 */
	public void addResult(IResult data) {
		m_pluginManager.notifyResultAdded(data);
	}

	/**
	 * Calls the manager's change notification, not the add notification that addResult uses.
	 */
	public void analyzerResultChanged(IResult data) {
		m_pluginManager.notifyResultChanged(data);
	}
}
