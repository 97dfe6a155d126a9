/*
 * An event naming the support plug-in manager that raised it; addResult attaches IResult rows to
 * it.
 */
package com.sap.jpe.engine.api.event;

import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.results.supportresults.IResult;

/**
 * Sent by a support plug-in manager.
 */
public interface ISupportPluginManagerEvent {

    public IPluginManager getPluginManager();

    public void addResult(IResult data);
}
