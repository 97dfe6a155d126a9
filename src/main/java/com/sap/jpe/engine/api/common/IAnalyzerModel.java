/*
 * Declares the operations of the engine's analyzer model in two groups. Support plug-ins are
 * addressed by name: they report through result and message vectors, expose their properties by
 * index and keep saved results under a long index. Report plug-ins are addressed by an
 * IRuntimeConfiguration whose id names the plug-in, and their status, results, stopping and
 * scheduling are all keyed on that configuration. Plug-ins are added and removed as IPluginManager
 * objects, and listeners receive IAnalyzerModelListener callbacks. Only signatures are declared
 * here, so call order and behaviour rest with the implementation.
 */
package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.common.deploy.IDeployment;
import com.sap.jpe.engine.api.common.exception.PluginNotDeployedException;
import com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.configuration.scheduling.IScheduleConfiguration;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.api.status.IReportPluginStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The analyzer model: the support and report plug-ins of the engine and what can be done with
 * them. The engine registers it in the JMX server under the key "SAP_JPEModelMBean".
 */
public interface IAnalyzerModel {

    /* the engine */

    public String getVersion();

    /**
     * Gives access to the package store, which keeps each package as a byte array together with a
     * property map.
     */
    public IDeployment getDeployManager();

    /**
     * EngineStarter calls this on a new model before loadPlugins.
     */
    public void loadAdditionalJars();

    public void loadPlugins();

    public IEngineLog getEngineLog();

    public void startEngineLog();

    public void addModelListener(IAnalyzerModelListener l);

    public void removeModelListener(IAnalyzerModelListener l);

    public void addPlugin(IPluginManager pluginManager);

    /**
     * Removes a plug-in by its id string; the overload below takes the manager itself.
     */
    public void removePlugin(String pluginID);

    public void removePlugin(IPluginManager manager);

    public void removeAllPlugins();

    /**
     * The manager's getPluginType value, 1 for support and 2 for report, tells which of these two
     * removals fits it.
     */
    public void removeReportPlugin(IPluginManager manager);

    public void removeSupportPlugin(IPluginManager manager);

    /* support plug-ins */

    public String[] getSupportPluginNames();

    public String getSupportPluginDescription(String pluginName);

    /**
     * One name per value in each row that a plug-in passes to IPluginAction.addResult.
     */
    public Vector getColumnNames(String pluginName);

    /**
     * @return the plug-in's status, -1 for an unknown plug-in
     */
    public int getPluginStatus(String pluginName);

    public void setMaximumSimultaneouslyChecks(int i);

    public int getMaximumSimultaneouslyChecks();

    public void analyze();

    /**
     * Analyzes the plug-ins whose id starts with treePath, together with their ancestors.
     */
    public void analyze(String treePath);

    /**
     * Validates the ancestors of the plug-in at treePath, then runs it with the automatic fix.
     */
    public void fix(String treePath);

    /**
     * Takes a full plug-in name, as clearPluginResults does, where most support methods take a
     * plain name.
     */
    public void stopAnalyzing(String fullPluginName);

    public Vector getResultsVector(String pluginName);

    public Vector getMessagesVector(String pluginName);

    public boolean isThereBadResult(String pluginName);

    public void clearPluginResults(String fullPluginName);

    public void clearAllPluginsResults();

    /**
     * The property methods below pick one property by index among the numPluginProperties of the
     * plug-in.
     */
    public void initializePluginProperties(String pluginName);

    public int numPluginProperties(String pluginName);

    public void setPluginPropertyLabel(String pluginName, int index, String label);

    public String getPluginPropertyLabel(String pluginName, int index);

    public void setPluginPropertyDescription(String pluginName, int index, String description);

    public String getPluginPropertyDescription(String pluginName, int index);

    public void setPluginPropertyPossibleValues(String pluginName, int index, String[] possibleValues);

    public String[] getPluginPropertyPossibleValues(String pluginName, int index);

    public void setPluginPropertySelectedValues(String pluginName, int index, String[] selectedValues);

    public String[] getPluginPropertySelectedValues(String pluginName, int index);

    public void setPluginPropertyUIElementType(String pluginName, int index, int uiElementType);

    public int getPluginPropertyUIElementType(String pluginName, int index);

    /**
     * One overload takes the plug-in manager explicitly, the other only the plug-in name and a
     * nick name.
     */
    public int saveResults(IPluginManager pluginManager, String pluginName, String nickName);

    public int saveResults(String pluginName, String nickname);

    public boolean restoreAvailable(String pluginName);

    /**
     * @return one Vector per save: its date and its nick name
     */
    public Vector getPluginDatesByName(String pluginName);

    /**
     * @param index the time of the save
     */
    public Vector restoreResults(long index);

    /**
     * Takes the same long save index as restoreResults; the String overload removes by plug-in
     * name instead.
     */
    public boolean deleteResults(long index);

    public boolean deleteResults(String pluginName);

    /* report plug-ins */

    public ArrayList getReportCategories();

    public ArrayList getListOfReportPlugins(String category);

    public IPluginConfiguration getPluginConfiguration(String pluginID);

    public String translateString(String pluginID, Locale locale, String key);

    public void executeReportPlugin(IRuntimeConfiguration rc) throws PluginNotDeployedException;

    /**
     * Passes the results of earlier runs, matching the second IReportPlugin.analyze overload.
     */
    public void executeReportPlugin(IRuntimeConfiguration rc, HashMap results) throws PluginNotDeployedException;

    /**
     * Gives the status as an int, whereas getReportPluginStatus returns run, result and last-run
     * texts.
     */
    public int getStatus(IRuntimeConfiguration rc);

    public IReportPluginStatus getReportPluginStatus(IRuntimeConfiguration rc);

    public IReportPluginResult getValidResult(IRuntimeConfiguration rc) throws PluginNotDeployedException;

    public void stopReportPlugin(IRuntimeConfiguration rc);

    /**
     * The schedule gives a start time, a recurrence type and count, an hour offset and a node id.
     */
    public void schedulePlugin(IRuntimeConfiguration rc, IScheduleConfiguration sc);
}
