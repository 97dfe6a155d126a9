package com.sap.jpe.engine.api.common;

/**
 * Hands what the engine prints on to its listeners.
 */
public interface IEngineLog {

    /**
     * A listener gets output only after IAnalyzerModel.startEngineLog has been called.
     */
    public void addLogListener(IEngineLogLIstener l);

    public void removeLogListener(IEngineLogLIstener l);

    public void notifyPluginLoadedRemoved(String message);
}
