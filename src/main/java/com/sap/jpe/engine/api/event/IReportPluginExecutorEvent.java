package com.sap.jpe.engine.api.event;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;

/**
 * Sent when a report plug-in thread ended.
 */
public interface IReportPluginExecutorEvent {

    /**
     * The configuration of the run whose thread ended.
     */
    public IRuntimeConfiguration getRuntimeConfig();
}
