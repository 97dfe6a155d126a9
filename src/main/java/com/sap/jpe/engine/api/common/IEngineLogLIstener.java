package com.sap.jpe.engine.api.common;

/**
 * Receives what is written to System.out and System.err once the engine log is started.
 */
public interface IEngineLogLIstener {

    /**
     * Called with text written to System.out; onError is called with System.err text.
     */
    public void onOutput(String message);

    public void onError(String message);

    public void onPluginLoadedRemoved(String message);
}
