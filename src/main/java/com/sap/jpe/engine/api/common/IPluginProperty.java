package com.sap.jpe.engine.api.common;

/**
 * A property of a configurable support plug-in, as shown in its properties window.
 */
public interface IPluginProperty {

    /**
     * IAnalyzerModel reaches these setters and getters by plug-in name and property index.
     */
    public void setLabel(String label);

    public String getLabel();

    public void setDescription(String description);

    public String getDescription();

    public void setPossibleValues(String[] possibleValues);

    public String[] getPossibleValues();

    public void setSelectedValues(String[] selectedValues);

    public String[] getSelectedValues();

    /**
     * An int code for the UI element type, passed through as given.
     */
    public void setUIElementType(int uiElementType);

    public int getUIElementType();
}
