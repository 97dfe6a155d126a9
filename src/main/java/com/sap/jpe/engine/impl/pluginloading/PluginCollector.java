/*
 * Finds plugin archives in the plugins directory, registers them with the ClassLoaderManager
 * singleton, and gathers the plugin managers each archive yields; separately it reads plugin
 * descriptions from the XML stored with deployed packages. loadFromPluginsDirectory first calls
 * getPluginFiles, which fills two parallel arrays held as fields, one of files and one of opened
 * JarFiles. It then hands the JarFiles to ClassLoaderManager and runs one PluginLoader per file.
 * getPluginDescFromXMLFile does not touch those fields and works only from SPStorage's deployed
 * packages.
 */
package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.api.common.IConstants;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.deploy.JarClassLoader;
import com.sap.jpe.engine.impl.deploy.SPStorage;
import com.sap.jpe.engine.impl.xml.XMLHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarFile;

import org.w3c.dom.Node;

public class PluginCollector implements Serializable {
    private final static String SUB_LOC = "pluginloading.PluginCollector";
    /**
     * Parallel to m_pluginJarFiles, so index i of both arrays refers to the same archive;
     * getPluginFiles rewrites both on every call.
     */
    private File[] m_pluginFiles; 
    /**
     * Null when the directory cannot be listed. A slot stays null when its archive cannot be
     * opened as a JarFile, and the array is passed on as it is.
     */
    private JarFile[] m_pluginJarFiles;
    private JarClassLoader mm_jarClassLoader=null;
    
	
    
	public PluginCollector(){};
	

    
    /**
     * This method orchestrates the actual loading of Plugin
     * jar files that were found in getPluginFiles(). It creates the
     * plugin ClassLoader and lets a PluginLoader load each file.
     *
     */
    public Vector loadFromPluginsDirectory(){
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                "Entering: loadFromPluginsDirectory()");
        // Results from all files are merged here. The vector stays empty, not null, when the
        // directory lists but holds no .bak file, because both arrays are then empty rather than
        // null.
        Vector managers = new Vector();
        this.getPluginFiles();
        // Both arrays are null only when listFiles failed, for example when the plugins path is
        // missing or is not a directory; the caller then gets null instead of an empty Vector.
        if(m_pluginFiles == null || m_pluginJarFiles == null){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                    "Could not get the plugin files");
            return null;
        }
        // One loader over all archives is built before the loop, with the thread's context loader
        // as parent. It replaces the loader from any earlier call, whose archives
        // ClassLoaderManager closes first.
        ClassLoaderManager.getInstance().newClassLoader(
                Thread.currentThread().getContextClassLoader(), //parent
                m_pluginJarFiles);	//this is the array of jar files from which the classloader can load
        for(int i=0; i<m_pluginFiles.length; i++){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, 
SUB_LOC,
                    "Going to load plugins from: " + m_pluginFiles[i].getAbsolutePath());
            // Each file gets its own PluginLoader. A file that yields null or no managers is only
            // logged, so one bad archive does not stop the others.
            PluginLoader loader = new PluginLoader(m_pluginFiles[i]);
            Vector pluginmanagers = loader.loadFile();
            if(pluginmanagers != null && pluginmanagers.size() > 0){
                managers.addAll(pluginmanagers);
            }
            else{
                JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                        "Did not load any plugins from: " + m_pluginFiles[i].getAbsolutePath());
            }
        }
		
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, 
SUB_LOC,
                "Exiting: loadFromPluginsDirectory()");
        return managers;
    }



    /**
     * This method looks through the plugins directory looking for
     * files, which are .jar files and ends with ".bak".
     *
     */
    private void getPluginFiles(){
        
        // Only names ending in ".bak" pass, and the match is case-sensitive: "a.BAK" is not picked
        // up, while a subdirectory named "x.bak" would be. listFiles returns null if the path is
        // not a readable directory.
        m_pluginFiles = (
                new File(IConstants.JPE_PLUGINS)).listFiles(
                        new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".bak");
                            }});
        
        if(m_pluginFiles == null){
            m_pluginJarFiles = null;
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING, 
SUB_LOC,
                    "Found no plugin files in: " + IConstants.JPE_PLUGINS);
            return;
        }
        
        // Sized like m_pluginFiles so the indexes match. A file that fails to open leaves its slot
        // null, but the file stays in m_pluginFiles and is still handed to a PluginLoader.
        m_pluginJarFiles = new JarFile[m_pluginFiles.length];
        for(int i=0; i<m_pluginFiles.length; i++){
            try {
                m_pluginJarFiles[i] = new JarFile(m_pluginFiles[i]);
            }
            catch(IOException e){
                JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                        "Error getting jar file: " + m_pluginFiles[i].toString());
                JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, 
SUB_LOC,
                        Util.getStackTrace(e));
            }
        }
        
        
        
        for(int i=0; i<m_pluginFiles.length; i++){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, 
SUB_LOC,
                    "Found plug-in .bak file: " + m_pluginFiles[i].toString());
        }
        if(m_pluginFiles == null || m_pluginFiles.length < 1){
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING, 
SUB_LOC,
                    "Found no plugin files in: " + IConstants.JPE_PLUGINS);
        }
    }
    


    /**
     * Builds one Vector per deployed package that carries XML: element 0 is the package name,
     * element 1 its property map, followed by one PluginDescription per distinct plugin element.
     * For example, a package whose XML holds two different plugin elements gives [name,
     * properties, desc1, desc2].
     */
    public Vector getPluginDescFromXMLFile() {
        SPStorage sp = new SPStorage();
        String tagName="plugin";
        List l=sp.getDeployedPackages();
        Vector vectorResults=new Vector();
        // Loop through all deployed packages
        for (int i = 0; i < l.size(); i++ ) {
            String packageName=l.get(i).toString();
            Map properties=sp.getPackageProperties(packageName);
            String xml=(String)properties.get("XML");
            // A package without "XML" is skipped; the other packages are still scanned.
            if (xml==null)
                continue;
            // The reader is closed as soon as the XMLHelper is built; the later queries go only
            // through xHelper.
            StringReader sr = new StringReader(xml);    
            XMLHelper xHelper = new XMLHelper(sr);  
            sr.close();
            Vector pluginNodeVector=xHelper.listQuery(tagName);
            // Loop through all plugins of one XML file (based on one Package)
            Vector pluginDescriptionsVector = new Vector();
            pluginDescriptionsVector.add(packageName);
            pluginDescriptionsVector.add(properties);  
            
            for (int j = 0; j < pluginNodeVector.size(); j++) {
                    PluginDescription pluginDescription = new PluginDescription(this);
                    Node nodeName=(Node)pluginNodeVector.get(j);
                    String name=xHelper.getNodeAttribute(nodeName, "name");
                    pluginDescription.setName(name);
                    String version=xHelper.getNodeAttribute(nodeName, "version");
                    pluginDescription.setVersion(version);
                    // Only the first class child is used, and its name attribute becomes the class
                    // name.
                    Vector v=xHelper.query(nodeName.getChildNodes(), "class");
                    Node classNode=(Node)v.get(0);
                    String className=xHelper.getNodeAttribute(classNode, "name");                
                    // sortpriority is optional. When present it must parse as a decimal int:
                    // Integer.parseInt throws NumberFormatException otherwise, which ends the
                    // whole scan.
                    String sortPriorityString=xHelper.getNodeAttribute(nodeName, "sortpriority");                
                    if (sortPriorityString!=null)
                        pluginDescription.setSortPriority(Integer.parseInt(sortPriorityString));
                    
                    pluginDescription.setClassName(className);                    
                    // Duplicates are dropped by PluginDescription's equals; the check also runs
                    // against the package name and the property map at the front of the vector.
                    if (!pluginDescriptionsVector.contains(pluginDescription))
                        pluginDescriptionsVector.add(pluginDescription);
            }
            vectorResults.add(pluginDescriptionsVector);
        }
        return vectorResults;
    }    
    
    
    
}
