package com.sap.jpe.engine.api.configuration.plugin;

import com.sap.jpe.engine.api.configuration.plugin.ui.IPane;

/**
 * Describes a report plug-in, as read from its dist/JPE-INF/xml/&lt;SimpleClassName&gt;.xml.
 */
public interface IPluginConfiguration {

    /**
     * The plain id; getUniqueId adds the category, so id "x" in category "y" gives "x/y".
     */
    public String getId();

    public String getCategory();

    /**
     * @return id + "/" + category, the plug-in's id in the engine
     */
    public String getUniqueId();

    public String getTitleRBKey();

    public String getDescriptionRBKey();

    public String getResultType();

    public String getOutputClasification();

    /**
     * @return the UI panes sorted by their order
     */
    public IPane[] getUIPanes();
}
