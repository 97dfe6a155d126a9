package com.sap.jpe.engine.api.plugins;

import com.sap.jpe.engine.api.common.IReportPluginAction;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;

import java.util.HashMap;

/**
 * A report plug-in. It needs a public no-argument constructor; each run gets a new instance.
 */
public interface IReportPlugin {

    /**
     * Runs the report for the runtime configuration and adds its results through the action.
     */
    public void analyze(IRuntimeConfiguration rc, IReportPluginAction action);

    /**
     * The same, given the results of earlier runs.
     */
    public void analyze(IRuntimeConfiguration rc, HashMap results, IReportPluginAction action);
}
