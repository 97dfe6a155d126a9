package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;

import java.util.List;

/**
 * Handed to a report plug-in while it runs; the plug-in reports through it.
 */
public interface IReportPluginAction {

    /**
     * Stores a result under the runtime configuration of the run.
     */
    public void addResult(IReportPluginResult result);

    /**
     * Stores a result under the given runtime configuration.
     */
    public void addResult(IReportPluginResult result, IRuntimeConfiguration rc);

    /**
     * Adds a single row to the run's results table, unlike addResult, which stores a whole result.
     */
    public void addRowToResultsTable(List row);

    /**
     * Marks the run as ended with an error.
     */
    public void terminate(Exception e);
}
