/*
 * Event object that carries an int plugin type and, optionally, the runtime configuration in use;
 * listeners read both back through the getters. The add and remove component methods have empty
 * bodies, so calling them has no effect.
 */
package com.sap.jpe.engine.impl.event;

import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.event.IAnalyzerModelEvent;

import java.util.EventObject;

public class AnalyzerModelEvent extends EventObject
	implements IAnalyzerModelEvent {
	//variables
	private IRuntimeConfiguration m_rc = null;
	private int m_finishedPluginType;

	//constructor
	public AnalyzerModelEvent(Object source, IRuntimeConfiguration rc,int finishedPluginType){
		// EventObject rejects a null source with IllegalArgumentException, so every event needs a
		// non-null source.
		super(source);
		m_finishedPluginType = finishedPluginType;
		m_rc = rc;
	}

	/**
	 * Leaves the runtime configuration null, so getRuntimeConfiguration returns null for events
	 * built with this constructor.
	 */
	public AnalyzerModelEvent(Object source,int finishedPluginType){
		super(source);
		m_finishedPluginType = finishedPluginType;
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.event.IAnalyzerModelEvent#addComponent(IPluginManager)
	 */
	public void addComponent(IPluginManager pluginManager) {
	}

	/** (non-Javadoc)
	 * @see com.sap.jpe.engine.api.event.IAnalyzerModelEvent#removeComponent(IPluginManager)
	 */
	public void removeComponent(IPluginManager component) {
	}

	public IRuntimeConfiguration getRuntimeConfiguration() {
		return m_rc;
	}

	public int getFinishedPluginType(){
		return m_finishedPluginType;
	}
}
