package com.sap.jpe.engine.api.configuration.runtime;

/**
 * An element of a runtime configuration, with its values and nested elements.
 */
public interface IRuntimeElement {

    /**
     * Has the same shape as a UI element: id, type and nested elements.
     */
    public String getId();

    public String getType();

    public IValue[] getValues();

    public void addValue(IValue value);

    public IRuntimeElement[] getNestedElements();

    public void addNestedElement(IRuntimeElement element);
}
