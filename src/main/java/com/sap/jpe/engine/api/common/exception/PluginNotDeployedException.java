package com.sap.jpe.engine.api.common.exception;

/**
 * Thrown when a plug-in is asked for that is not deployed.
 */
public class PluginNotDeployedException extends Exception {

    /**
     * Carries no message; the caller knows which id it asked for.
     */
    public PluginNotDeployedException() {
        super();
    }
}
