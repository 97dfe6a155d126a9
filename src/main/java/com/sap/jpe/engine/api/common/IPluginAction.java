package com.sap.jpe.engine.api.common;

import java.util.Vector;

/**
 * Handed to a support plug-in while it analyzes; the plug-in reports through it.
 */
public interface IPluginAction {

    /**
     * A free-text message, kept apart from the result rows.
     */
    public void addMessage(String message);

    /**
     * @param result 0 ok, 1 error, 2 do not continue with dependent plug-ins, 3 info
     * @param rowData one value per column of the plug-in
     */
    public void addResult(int result, Vector rowData);

    /**
     * A plug-in that polls {@link #stop()} says so here, so that it can be stopped.
     */
    public void setStopAvailable(boolean b);

    /**
     * False unless the plug-in has called setStopAvailable(true); only then can a stop request
     * take effect.
     */
    public boolean isStopAvailable();

    /**
     * @return true once somebody asked the plug-in to stop
     */
    public boolean stop();
}
