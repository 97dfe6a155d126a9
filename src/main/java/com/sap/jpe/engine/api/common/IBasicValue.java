package com.sap.jpe.engine.api.common;

/**
 * A value with an id.
 */
public interface IBasicValue {

    /**
     * Both optional UI values and runtime values extend this interface.
     */
    public String getId();

    public String getValue();
}
