package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.event.IAnalyzerModelEvent;

/**
 * Hears what happens to the plug-ins of the analyzer model.
 */
public interface IAnalyzerModelListener {

    /**
     * plugin.getPluginType() tells a support plug-in (1) from a report plug-in (2).
     */
    public void onPluginAdded(IPluginManager plugin);

    public void onPluginRemove(IPluginManager plugin);

    public void onAnalyzeStart();

    /**
     * Called when a whole support run ended (finished plug-in type 1) or when a report plug-in
     * run ended (finished plug-in type 2, with its runtime configuration).
     */
    public void onAnalyzeDone(IAnalyzerModelEvent e);

    /**
     * onFixStart and onFixDone carry no event, unlike onAnalyzeDone.
     */
    public void onFixStart();

    public void onFixDone();
}
