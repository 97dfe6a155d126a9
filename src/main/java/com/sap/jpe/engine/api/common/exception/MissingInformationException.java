package com.sap.jpe.engine.api.common.exception;

/**
 * Thrown when a configuration lacks what the plug-in specification requires.
 */
public class MissingInformationException extends Exception {

    /**
     * message says what the configuration lacks.
     */
    public MissingInformationException(String message) {
        super(message);
    }
}
