package com.sap.jpe.engine.api.plugins;

import com.sap.jpe.engine.api.common.IPluginProperty;

/**
 * A support plug-in with properties that the user can set.
 */
public interface IConfigurableSupportPlugin extends ISupportPlugin {

    /**
     * Lets the plug-in put its own values into its properties.
     */
    public void initializeProperties();

    /**
     * setProperties takes the properties back, with the values the user selected.
     */
    public IPluginProperty[] getSPProperties();

    public void setProperties(IPluginProperty[] properties);
}
