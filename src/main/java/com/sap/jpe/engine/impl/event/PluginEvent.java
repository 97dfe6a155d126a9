/*
 * Implements the plugin action callbacks by forwarding each added message or result straight to
 * its source, which must be a SupportPluginManager. The constructor casts the source, so a source
 * of any other type fails with ClassCastException. Two flags record whether stopping is offered
 * and whether a stop was requested; this class only stores them for others to read.
 */
package com.sap.jpe.engine.impl.event;

import com.sap.jpe.engine.api.common.IPluginAction;
import com.sap.jpe.engine.impl.common.SupportPluginManager;
import com.sap.jpe.engine.impl.results.supportresults.Result;

import java.util.EventObject;
import java.util.Vector;

public class PluginEvent extends EventObject
	implements IPluginAction {
	//variables
	private SupportPluginManager m_pluginManager;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean mm_stopAvailable = false;
	private boolean mm_stop = false;

	public PluginEvent(Object source) {
		super(source);
		m_pluginManager = (SupportPluginManager)source;
	}

	public void addMessage(String message) {
		m_pluginManager.notifyMessageAdded(message);
	}

	public void addResult(int result, Vector rowData) {
		// Wraps the int result code and the row vector in a Result before notifying the manager.
		Result data = new Result(result, rowData);
		m_pluginManager.notifyResultAdded(data);
	}

    public void setStopAvailable(boolean b) {
        this.mm_stopAvailable = b;
    }

    public boolean isStopAvailable() {
        return this.mm_stopAvailable;
    }

	public void setStop(boolean b) {
		this.mm_stop = b;
	}

	public boolean stop() {
		return this.mm_stop;
	}
}
