package com.sap.jpe.engine.api.common;

import java.net.URL;

/**
 * Manages one plug-in of the engine.
 */
public interface IPluginManager {

    /**
     * IAnalyzerModel.removePlugin(String) takes this id.
     */
    public String getPluginID();

    /**
     * @return 1 for a support plug-in, 2 for a report plug-in
     */
    public int getPluginType();

    public String getPluginVersion();

    public URL[] getLibraries();
}
