package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.event.IReportPluginExecutorEvent;

/**
 * Hears the end of a report plug-in thread.
 */
public interface IReportPluginExecutorListener {

    /**
     * e.getRuntimeConfig() tells which run's thread ended.
     */
    public void onReportPluginFinish(IReportPluginExecutorEvent e);
}
