package com.sap.jpe.engine.api.configuration.plugin.ui;

/**
 * An element of a pane, with its nested elements and optional values.
 */
public interface IUIElement {

    /**
     * A runtime configuration holds its values under element ids, which
     * IRuntimeConfiguration.getElement looks up.
     */
    public String getId();

    public String getType();

    public String getLabelRBKey();

    public String getDescriptionRBKey();

    public boolean isMandatory();

    public boolean isChecked();

    /**
     * Orders this element among the other elements of its pane or parent.
     */
    public int getOrder();

    public IOptionalValue[] getOptionalValues();

    public void addOptionalValue(IOptionalValue optionalValue);

    public IUIElement[] getNestedElements();

    public void addNestedElement(IUIElement element);
}
