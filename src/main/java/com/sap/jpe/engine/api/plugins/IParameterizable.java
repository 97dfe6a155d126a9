package com.sap.jpe.engine.api.plugins;

import java.util.Map;

/**
 * A support plug-in that takes parameters from the engine, such as its tree path under the key
 * "PARAMETER_STRING_PLUGIN_TREE_PATH".
 */
public interface IParameterizable {

    /**
     * Maps parameter keys to values; the tree path is stored under the key named above.
     */
    public void parameterize(Map parameters);
}
