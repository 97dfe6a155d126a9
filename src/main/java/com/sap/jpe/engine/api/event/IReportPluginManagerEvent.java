package com.sap.jpe.engine.api.event;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;

/**
 * Sent when a run of a report plug-in ended.
 */
public interface IReportPluginManagerEvent {

    /**
     * The configuration of the run that ended.
     */
    public IRuntimeConfiguration getRuntimeConfiguration();
}
