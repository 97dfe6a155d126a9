package com.sap.jpe.engine.api.results.supportresults;

import com.sap.jpe.engine.api.common.IPluginManager;

import java.util.Vector;

/**
 * Saves the results of support plug-ins in the database and restores them.
 */
public interface IResultSaver {

    /**
     * nickName labels the save and is listed with its date by getPluginDatesByName.
     */
    public boolean savePluginResults(IPluginManager pluginManager, String pluginName, String nickName);

    public Vector getPluginDatesByName(String pluginName);

    /**
     * resultIndex is the time of a save, one of the dates getPluginDatesByName lists.
     */
    public Vector restorePluginResults(long resultIndex);

    public boolean deletePluginFromDB(long index);

    public boolean deletePluginFromDB(String pluginName);
}
