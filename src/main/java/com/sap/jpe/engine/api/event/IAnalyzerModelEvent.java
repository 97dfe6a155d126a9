package com.sap.jpe.engine.api.event;

import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;

/**
 * Tells the model's listeners which kind of run ended.
 */
public interface IAnalyzerModelEvent {

    /**
     * @return 1 when a support run ended, 2 when a report plug-in run ended
     */
    public int getFinishedPluginType();

    /**
     * @return the runtime configuration of a finished report plug-in run, else null
     */
    public IRuntimeConfiguration getRuntimeConfiguration();

    /**
     * Adds a plug-in manager to the event; removeComponent takes one out again.
     */
    public void addComponent(IPluginManager pluginManager);

    public void removeComponent(IPluginManager component);
}
