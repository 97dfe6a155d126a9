package com.sap.jpe.engine.api.plugins;

import com.sap.jpe.engine.api.common.IPluginAction;

import java.util.Vector;

/**
 * A support (check) plug-in. It needs a public no-argument constructor.
 */
public interface ISupportPlugin {

    /**
     * Free text that describes the check.
     */
    public String getDescription();

    /**
     * @return the names of the columns of the plug-in's result rows
     */
    public Vector getColumnNames();

    /**
     * Runs the check and reports messages and results through the action.
     */
    public void analyze(IPluginAction action);
}
