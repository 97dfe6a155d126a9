/*
 * Turns one plugin archive into a Vector of plugin managers, driven by the plugins.xml text that
 * PluginLoadingHelper extracts from the archive. loadFile must run first, because it parses that
 * text into m_xHelper, which every private method then queries. loadPlugins reads the plugintype
 * element to choose a branch. Report plugins each get a PluginConfiguration built from their own
 * config XML, wrapped in a ReportPluginManager. Support plugins get a SupportPluginManager made
 * from their name and class attributes. An empty result or an unknown type reaches the caller as
 * null.
 */
package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.api.common.exception.MissingInformationException;
import com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.ReportPluginManager;
import com.sap.jpe.engine.impl.common.SupportPluginManager;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.configuration.PluginConfiguration;
import com.sap.jpe.engine.impl.xml.XMLHelper;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Node;

public class PluginLoader {
	private final static String SUB_LOC = "pluginloading.PluginLoader";
	private File m_pluginfile;
	/**
	 * Raw plugins.xml text, kept so getPluginFileType can log it when the plugintype element is
	 * missing.
	 */
	private String m_pluginXML;
	/**
	 * Set by loadFile and null until then, so every private query method depends on loadFile
	 * having run.
	 */
	private XMLHelper m_xHelper;
	/**
	 * Created anew on each loadFile call and reused by loadReportPlugins to fetch per-class config
	 * XML from the same archive.
	 */
	private PluginLoadingHelper m_pluginLoadingHelper;

	public PluginLoader(File pluginfile) {
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, 
SUB_LOC,
				"Instantiate PluginLoader for file: " + pluginfile.getAbsolutePath());
		m_pluginfile = pluginfile;
	}

	/**
	 * PluginLoader loads a .bak file (several plug-ins represented by
	 * classes and stored in one arcive).
	 * loadFile() mainly orchestrates, where the actual load is in loadPlugins().
	 *
	 *	getPluginFileType() determines if classes from the bak file represent
	 *	ReportPlugins or SupportPlugins and starts the right internal method for
	 *	the type. It involves PluginLoadingHelper.
	 *
	 *	@return a Vector of PluginManagers   
	 */
    public Vector loadFile() {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                "Entering: loadFile()");
        Vector pluginmanagers = null;
        m_pluginLoadingHelper = new PluginLoadingHelper();
        m_pluginXML = m_pluginLoadingHelper.getPluginsXML(m_pluginfile);        
        // An archive without plugins.xml gives null as well, so PluginCollector skips it.
        if (m_pluginXML == null) {
            return null;
        }
        StringReader sr = new StringReader(m_pluginXML);
        m_xHelper = new XMLHelper(sr);
        sr.close();
        pluginmanagers = loadPlugins();
        // Both an unknown plugintype (null) and an empty Vector collapse to null here, so callers
        // test only one case.
        if(pluginmanagers == null || pluginmanagers.size() < 1){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                    "Did not load any plugins from: " + m_pluginfile.getAbsolutePath());
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                    "Exiting: loadFile()");
            return null;
        }
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                "Exiting: loadFile()");
        return pluginmanagers;
    }
    
	
	private Vector loadPlugins(){
		//plugin types as int: 1 = support, 2 = report
		int pluginType = this.getPluginFileType();
		switch(pluginType){
			case 1:
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
						"Loading plugins of type 'support'");
				return this.loadSupportPlugins();
			case 2:
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
						"Loading plugins of type 'report'");
				return this.loadReportPlugins();
			default:
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
						"Unrecognized plug-in type");
				return null;
		}
	}
	
    private int getPluginFileType() {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                "Entering: getPluginFileType()");
        // Only the first plugintype element counts. A missing one defaults to support plugins
        // instead of failing.
        Vector v = m_xHelper.listQuery("plugintype");
        Node pluginsNode = null;
        if(v != null && v.size() > 0){
            pluginsNode = (Node)v.get(0);
        }
        else{
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING, 
SUB_LOC,
                    "Found no 'plugintype' node in plugins.xml; going to assume support plugins");
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING, 
SUB_LOC,
                    "The plugins.xml: \n" + m_pluginXML);
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                    "Exiting: getPluginFileType()");			
            return 1;
        }

        String pluginType = m_xHelper.getNodeValue(pluginsNode);
        // Matching ignores case, so "ReportPlugins" and "REPORTPLUGINS" both give 2; any text
        // other than the two known values gives -1.
        if(pluginType.equalsIgnoreCase("reportplugins")){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
                    "Going to load report plugins");
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                    "Exiting: getPluginFileType()");
            return 2;
        }
        else if(pluginType.equalsIgnoreCase("supportplugins")){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
                    "Going to load support plugins");
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                    "Exiting: getPluginFileType()");
            return 1;
        }
        else{
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                    "Could not determine the type of plugins");
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                    "Exiting: getPluginFileType()");
            return -1;
        }
    }
	
	private Vector loadReportPlugins(){
		Vector managers = new Vector();
		// Class names come in plugins.xml order, and each one is the key used to fetch that
		// plugin's own configuration XML from the archive.
		String[] pluginClassNames = this.getPluginClassnames();
		for(int i=0; i<pluginClassNames.length; i++){
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, 
SUB_LOC,
					"Get the plugin config xml for: " + m_pluginfile.getAbsolutePath());
			String pluginConfigXML = m_pluginLoadingHelper.getPluginConfig(m_pluginfile, pluginClassNames[i]);
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, 
SUB_LOC,
					"Create the IPluginConfiguration: " + m_pluginfile.getAbsolutePath());
			IPluginConfiguration pluginConfig = null;
			try{
                pluginConfig = new PluginConfiguration(pluginConfigXML);
            }catch(MissingInformationException e){
    				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                    "Problem creating the PluginConfiguration for plugin: " + pluginClassNames[i]);
                JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
						Util.getStackTrace(e));
				continue;
			}
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, 
SUB_LOC,
					"Create the ReportPluginManager: " + m_pluginfile.getAbsolutePath());
			ReportPluginManager manager = new ReportPluginManager(pluginConfig, pluginClassNames[i], null);
			managers.add(manager);
		}
		return managers;
	}
	
	private Vector loadSupportPlugins(){
		Vector managers = new Vector();
		// Unlike the report branch, no per-plugin configuration is read. Each plugin element
		// supplies the plugin name from its name attribute and the class name from the name
		// attribute of its first class child.
		Vector plugins = m_xHelper.listQuery("plugin");
		HashMap pluginConfigs = new HashMap();
    	Iterator iter = plugins.iterator();
		String pluginName="";
        String classname="";		
		// The index only bounds the loop; the nodes come from the iterator, which yields exactly
		// plugins.size() elements.
		for(int i=0; i<plugins.size(); i++){
    	    Node pluginNode = (Node)iter.next();
            pluginName=m_xHelper.getNodeAttribute(pluginNode, "name");
			Vector v = m_xHelper.query(pluginNode.getChildNodes(), "class");
			Node classNode = (Node)v.get(0);
            classname = this.m_xHelper.getNodeAttribute(classNode, "name");
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
					"Create the SupportPluginManager with: " +
					"\nclassname: " + classname + " " +
					"\npluginName: " + pluginName);
			SupportPluginManager manager = new
				SupportPluginManager(classname, pluginName);
			managers.add(manager);
		}
		return managers;
	}
    
    /**
     * The array has one slot per plugin element, filled in document order from the name attribute
     * of each element's first class child.
     */
    private String[] getPluginClassnames(){
        Vector plugins = m_xHelper.listQuery("plugin");
        String[] classnames = new String[plugins.size()];
        Iterator iter = plugins.iterator();
        Vector v;
        for(int i=0; i<classnames.length; i++){
            Node pluginNode = (Node)iter.next();
            v = m_xHelper.query(pluginNode.getChildNodes(), "class");
            Node classNode = (Node)v.get(0);
            classnames[i] = this.m_xHelper.getNodeAttribute(classNode, "name");
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
                    "Found plug-in classname: " + classnames[i]);
        }
        return classnames;
    }
    
}
