/*
 * Callbacks from a support plug-in manager, with before and done hooks for analysis, fix-all and
 * single-component fixes. Each callback carries an ISupportPluginManagerEvent, which names the
 * manager, and the result-related callbacks also pass the IResult row concerned.
 */
package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.event.ISupportPluginManagerEvent;
import com.sap.jpe.engine.api.results.supportresults.IResult;

/**
 * Hears what a support plug-in manager does.
 */
public interface ISupportPluginManagerListener {

    public void onAnalyzerDone(ISupportPluginManagerEvent e);

    public void onPluginCleared(ISupportPluginManagerEvent e);

    public void onBeforeAnalyzerStart(ISupportPluginManagerEvent e);

    public void onFixAllDone(ISupportPluginManagerEvent e);

    public void onBeforeFixAllStart(ISupportPluginManagerEvent e);

    /**
     * data is the result row whose fix just ended, matching the row given to
     * onBeforeFixComponentStart.
     */
    public void onFixComponentDone(ISupportPluginManagerEvent e, IResult data);

    public void onBeforeFixComponentStart(ISupportPluginManagerEvent e, IResult data);

    public void onMessageAdded(String status);

    public void onResultAdded(ISupportPluginManagerEvent e, IResult data);

    public void onResultChanged(ISupportPluginManagerEvent e, IResult data);

    public void onReloadResults(ISupportPluginManagerEvent e);
}
