package com.sap.jpe.engine.api.configuration.runtime;

import com.sap.jpe.engine.api.common.IBasicValue;

/**
 * A value of a runtime element, with its type and nested values.
 */
public interface IValue extends IBasicValue {

    public String getType();

    /**
     * Values form a tree, and each value may hold further values.
     */
    public IValue[] getNestedValues();

    public void addNestedValue(IValue element);
}
