package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IPluginManager;

import java.net.URL;

/**
 * The abstract class <code>PluginManager</code> represents the base class of
 * the PluginManager.
 * 
 */
public abstract class PluginManager implements IPluginManager {

    /** Sub Location */
    public static final String SUB_LOC = "impl.common.PluginManager";

    /** The plug-in type. */
    private int m_pluginType = 0;

    /** The plug-in ID. */
    private String m_pluginID = null;
    
    /** The plug-in version. */
    private String m_pluginVersion= null;
    
    /** The m_libraries. */
    //Array of java libraries URLs (CLASSPATH).
    private URL[] m_libraries = new URL[0];

    /** The references. */
    private String[] m_references = null;

    /** The m_plugin class name. */
    private String m_pluginClassName = null;

    /**
     * Constructor of <code>PluginManager</code>
     * @param pluginClassname the plug-in class name
     * @param pluginID the plug-in ID
     * @param pluginVersion the plug-in Version
     */
    protected PluginManager(
        String pluginClassname,
        String pluginID,
        String pluginVersion) {

        // The type stays 0 until a subclass calls setPluginType; AnalyzeThread treats only type 1
        // as one it can schedule.
        m_pluginClassName = pluginClassname;
        m_pluginID = pluginID;
        m_pluginVersion = pluginVersion;
    }

    /**
     * Sets the plug-in type.
     * @param pluginType the plug-in type
     */
    protected void setPluginType(int pluginType) {
        m_pluginType = pluginType;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.IPluginManager#getLibraries()
     */
    public URL[] getLibraries() {
        // No code here assigns libraries or references, so a manager has no libraries and null
        // references unless a subclass sets them; the array itself is returned, not a copy.
        return m_libraries;
    }

    /**
     * Gets the plug-in classname.
     * @return String the plug-in classname
     */
    protected String getPluginClassName() {
        return m_pluginClassName;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.IPluginManager#getPluginID()
     */
    public String getPluginID() {
        return m_pluginID;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.IPluginManager#getPluginType()
     */
    public int getPluginType() {
        return m_pluginType;
    }

    /**
     * Gets the references.
     * @return String[] the references
     */
    protected String[] getReferences() {
        return m_references;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.IPluginManager#getPluginVersion()
     */
    public String getPluginVersion() {
        return m_pluginVersion;
    }
}
