package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.event.IReportPluginManagerEvent;

/**
 * Hears the end of a run of a report plug-in.
 */
public interface IReportPluginManagerListener {

    /**
     * e.getRuntimeConfiguration() names the run that ended.
     */
    public void onReportPluginFinish(IReportPluginManagerEvent e);
}
