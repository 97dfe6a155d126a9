package com.sap.jpe.engine.api.status;

/**
 * The status of a report plug-in for one runtime configuration.
 */
public interface IReportPluginStatus {

    /**
     * @return "running" or "idle"
     */
    public String getRunStatus();

    /**
     * @return "valid result", "no valid result" or "no result"
     */
    public String getResultStatus();

    /**
     * @return "ok", or "error" or "stopped" as the last run ended
     */
    public String getLastRunStatus();
}
