/*
 * Mutable holder for one plugin property: a label, a description, arrays of possible and selected
 * values, and an int code for the UI element type, each returned unchanged by its getter.
 */
package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.api.common.IPluginProperty;

/**
 * Implements {@link IPluginProperty}.
 *
 */
public class PluginProperty implements IPluginProperty
{
    private String _label;
    private String _description;
    private String[] _possibleValues;
    private String[] _selectedValues;
    private int _uiElementType;
    
    /**
     * Every argument goes through its setter, so constructing and later setting lead to the same
     * state.
     */
    public PluginProperty(String label, String description, String[] possibleValues, String[] selectedValues, int uiElementType)
    {
        setLabel(label);
        setDescription(description);
        setPossibleValues(possibleValues);
        setSelectedValues(selectedValues);
        setUIElementType(uiElementType);
    }
    
    public void setLabel(String label)
    {
        _label = label;   
    }

    public String getLabel()
    {
        return _label;
    }
    
    public void setDescription(String description)
    {
        _description = description;
    }
    
    public String getDescription()
    {
        return _description;
    }
    
    /**
     * The array is stored as given, so later changes the caller makes to its elements show through
     * getPossibleValues.
     */
    public void setPossibleValues(String[] possibleValues)
    {
        _possibleValues = possibleValues;
    }
    
    public String[] getPossibleValues()
    {
        return _possibleValues;
    }
    
    public void setSelectedValues(String[] selectedValues)
    {
        _selectedValues = selectedValues;
    }
    
    public String[] getSelectedValues()
    {
        return _selectedValues;
    }

    public void setUIElementType(int uiElementType)
    {
        _uiElementType = uiElementType;
    }
    
    public int getUIElementType()
    {
        return _uiElementType;
    }
}
