/*
 * Keeps a registry of plug-in managers: support managers keyed by ID in one map and report
 * managers in another, with each add or remove passed on to the plug-in tree, the thread pool and
 * the registered model listeners. Building an instance runs init, which can undeploy every package
 * when the sp.clear property is "true", then syncs deployed files between local storage and the
 * database and registers the schedule factory as the first model listener. Callers then load
 * plug-ins, after which analyze and fix hand a tree path to an AnalyzeThread over the shared pool,
 * while report plug-ins are run, queried and stopped through the ID in their runtime
 * configuration. Most per-plug-in accessors look the name up in the matching map and return null,
 * -1, 0, false or the input key when it is absent. Result saving, listing, restoring and deleting
 * each build a new ResultSaver per call.
 */
package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.IAnalyzerModelListener;
import com.sap.jpe.engine.api.common.IEngineLog;
import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.common.IPluginProperty;
import com.sap.jpe.engine.api.common.IReportPluginManagerListener;
import com.sap.jpe.engine.api.common.ISupportPluginManagerListener;
import com.sap.jpe.engine.api.common.deploy.IDeployment;
import com.sap.jpe.engine.api.common.exception.PluginNotDeployedException;
import com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.configuration.scheduling.IScheduleConfiguration;
import com.sap.jpe.engine.api.event.IReportPluginManagerEvent;
import com.sap.jpe.engine.api.event.ISupportPluginManagerEvent;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.api.results.supportresults.IResult;
import com.sap.jpe.engine.api.results.supportresults.IResultSaver;
import com.sap.jpe.engine.api.status.IReportPluginStatus;
import com.sap.jpe.engine.impl.deploy.LocalFileStorage;
import com.sap.jpe.engine.impl.event.AnalyzerModelEvent;
import com.sap.jpe.engine.impl.pluginloading.AdditionalLibraries;
import com.sap.jpe.engine.impl.pluginloading.ClassLoaderManager;
import com.sap.jpe.engine.impl.pluginloading.PluginCollector;
import com.sap.jpe.engine.impl.results.supportresults.ResultSaver;
import com.sap.jpe.engine.impl.scheduling.ScheduleFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Maintain all plugins types and make connection between report plugins
 * and support plugins
 */
public class AnalyzerModel implements ISupportPluginManagerListener, IReportPluginManagerListener, IAnalyzerModel, Serializable {
	
    /**
     * Location tag passed to every JPELogger trace call in this class.
     */
    private static final String SUB_LOC = "impl.common.AnalyzerModel"; //$NON-NLS-1$

    /**
     * Report plug-in managers keyed by plug-in ID; addPlugin puts only type 2 managers here and
     * skips an ID already present, so the first manager registered under an ID stays.
     */
    private HashMap m_reportPluginMap = new HashMap();
    /**
     * Support plug-in managers keyed by plug-in ID, filled by addPlugin for type 1; getPluginMap
     * hands out this same map object, so entries changed through it skip the tree, pool and
     * listener updates that addPlugin and removePlugin make.
     */
    private HashMap m_supportPluginMap = new HashMap();
    /**
     * Only returned by getPluginFolders; nothing in this class adds to it.
     */
    private Vector m_pluginFolders = new Vector();

    /**
     * Model listeners in registration order; init adds the schedule factory during construction,
     * before any caller can, so it is notified first. A Vector accepts the same listener twice,
     * and it is then notified twice.
     */
    private Vector modelListener = new Vector();
    /**
     * Cap copied into the pool at the start of every analyze or fix run, so a change made through
     * setMaximumSimultaneouslyChecks only takes effect from the next run.
     */
    private int mm_maximumSimultaneouslyChecks = 10;

    //note that this Vector is being serialized as well.
    private Vector mm_urlsVector = new Vector();

    //these objects holds the internal state of this class at runtime so
    //they cannot be serializes.
    private transient PluginsTree mm_pluginsTree = new PluginsTree(m_supportPluginMap);
    /**
     * The tree field above is built from m_supportPluginMap, which is non-null only because that
     * map is declared, and so initialized, earlier. Java deserialization does not run field
     * initializers, so this and the other transient fields are null on a deserialized instance.
     */
    private transient ThreadPoolManager poolManager = new ThreadPoolManager();

    /**
     * Relative class path handed to AdditionalLibraries; it stays empty until
     * setRelativeClassPathLoader is called, so loadAdditionalJars passes an empty path if called
     * first.
     */
    private String mm_relativeClassPathLoader = "";

    /**
     * Only returned by getPluginsJarFilesVector; nothing in this class fills it.
     */
    private Vector mm_pluginJarsFilesVector = new Vector();
    /**
     * Receives the text built by reportPluginAddedToLog; construction does not start it,
     * startEngineLog does.
     */
    private transient EngineLog mm_engineLog = new EngineLog();
    
    /**
     * Local deployment storage; as a field initializer it already exists when the constructor
     * calls init, which depends on it for every deployment step.
     */
    private LocalFileStorage lfs = new LocalFileStorage();
    
    /**
	 * prefix for looking up accompanying resource files in
	 * same package under prefix dist/JPE-INF/properties
	 */
	private static final String RESOURCE_FILES_PREFIX = "dist.JPE-INF.properties"; //$NON-NLS-1$
    
    public AnalyzerModel() {
    	
        // Sends logger output to the process standard output and error streams.
        this(System.out, System.err);
    }

    /**
     * Sets up AnalyzerLogger with the given streams and debug output before init, so the whole
     * deployment sync and schedule setup runs inside construction.
     */
    public AnalyzerModel(PrintStream out, PrintStream err) {
        AnalyzerLogger.setOut(out);
        AnalyzerLogger.setErr(err);
        AnalyzerLogger.setDebug(true);

        AnalyzerLogger.debug("Entering: AnalyzerModel(PrintStream out, PrintStream err)");
        init();
    }

    
     public IEngineLog getEngineLog () {
        return mm_engineLog;
     }

     public String name() {
         return "SAP J2EE Plugin Engine";
     } 

    private ThreadPoolManager getThreadPoolManager() {
        return poolManager;
    }

    /**
     * Copies the support map's keys into an array sized to the key count; the order follows
     * HashMap iteration, which is unspecified, and an empty map yields an empty array.
     */
    public String[] getSupportPluginNames() {
        String[] pluginNames = new String[m_supportPluginMap.keySet().size()];
        int i = 0;
        Iterator it = m_supportPluginMap.keySet().iterator();

        while (it.hasNext()) {
            pluginNames[i] = it.next().toString();
            i++;
        }

        return pluginNames;
    }

    /**
     * Resolves the name through getSupportPluginManager, so an empty registry or unknown name
     * returns null instead of a description.
     */
    public String getSupportPluginDescription(String pluginName) {
        AnalyzerLogger.debug("Entering: getDescription(String pluginName)");

        SupportPluginManager pluginManager = getSupportPluginManager(pluginName);
        if (pluginManager == null) {
            return null;
        }

        String pluginDescription = pluginManager.getDescription();

        AnalyzerLogger.debug("Exiting: getColumnNames(String pluginName)");
        return pluginDescription;
    }

    /**
     * The tree was built over m_supportPluginMap and is kept in step with it by notifyPluginAdded
     * and notifyPluginRemove.
     */
    public PluginsTree getPluginsTree() {
        return mm_pluginsTree;
    }


    /** 
     * 
     * @return Vector of the plug-in jar files.
     */
    public Vector getPluginsJarFilesVector() {
        return mm_pluginJarsFilesVector;
    }


    /** 
     * Loads the additional jars listed in additional_lib.txt under the working directory.
     */
    public void loadAdditionalJars() {
        // The list file is read from the process working directory, e.g. a working directory
        // /opt/app gives /opt/app/additional_lib.txt; the relative class path and the current
        // thread are passed along with it.
        new AdditionalLibraries(System.getProperty("user.dir") +
            "/additional_lib.txt", mm_relativeClassPathLoader, Thread.currentThread()).addLibraries();
    }

    public String getVersion() {
        return "7.10";
    }

    /**
     * LifeCycle method to initialize an object after construction.
     */
    private void init() {
        AnalyzerLogger.debug("Entering: AnalyzerModel.init()");

        // clear, if required
        boolean bclear = (System.getProperty("sp.clear") != null && System.getProperty("sp.clear").compareTo("true") == 0);
        
        // The flag is set only when sp.clear equals exactly "true" (compareTo is case-sensitive,
        // so "TRUE" leaves it off); every package the deploy manager lists is then undeployed by
        // its toString name before the storage steps below run.
        if (bclear) {
        	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO,SUB_LOC, "sp.clear set to true");
        	
        	// first undeploy all deployment packages
        	IDeployment d = lfs.getDeployManager();
        	List l = d.getDeployedPackages();
        	
        	for (int i = 0; i < l.size(); i++) {
        		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO,SUB_LOC, "Found deployed package: "+l.get(i).toString());
        		d.undeployPackage(l.get(i).toString());
        	}
        }
        
        // These three storage steps run on every start, whether or not clearing happened, and in
        // this order, so cleanup and the upload to the database finish before the database
        // contents are deployed locally.
        lfs.removeUndeployedFiles();    // cleans up undeployed files
        lfs.deployUndeployedFilesToDB(true);    // post or update undeployed files to DB
        lfs.deployAllFromDBToLocal(true);    // deploy everything stored in DB locally

        // Scheduling is set up last, after the storage sync, and it also adds the first model
        // listener.
        scheduleBootstrap();
        
        AnalyzerLogger.debug("finished init");
    }

    /**
     * Each call asks the local file storage for its deploy manager rather than caching it.
     */
    public IDeployment getDeployManager() {
        return lfs.getDeployManager();
    }

    public Object getDeployManagerObject() {
        return getDeployManager();
    }

    /**
     * Must be called separately; nothing in the constructor starts the log.
     */
    public void startEngineLog() {
        mm_engineLog.start();
    }

    public String getRelativeClassPathLoader() {
        return mm_relativeClassPathLoader;
    }

    public void setRelativeClassPathLoader(String path) {
        mm_relativeClassPathLoader = path;
    }

    /**
     * Priority is held by the pool, not by the model, and getThreadsPriority reads it back from
     * there.
     */
    public void setThreadsPriority(int newPriority) {
        poolManager.setPriority(newPriority);
    }

    public int getThreadsPriority() {
        return poolManager.getPriority();
    }

    /**
     * No range check; the value is only stored here and is read at the next analyze or fix.
     */
    public void setMaximumSimultaneouslyChecks(int i) {
        mm_maximumSimultaneouslyChecks = i;
    }

    public int getMaximumSimultaneouslyChecks() {
        return mm_maximumSimultaneouslyChecks;
    }

    /**
     * Returns the live support map, not a copy; stopAnalyzing reads through it as well.
     */
    public HashMap getPluginMap() {
        return m_supportPluginMap;
    }

    public Vector getPluginFolders() {
        return m_pluginFolders;
    }

    /**
     * Passes each exact key, so every call to clearPluginResults takes its direct branch rather
     * than the prefix search.
     */
    public void clearAllPluginsResults() {

    	Iterator it = m_supportPluginMap.keySet().iterator();
        while (it.hasNext()) {
        	clearPluginResults((String)it.next());
        }
    }
    
    public void clearPluginResults(String fullPluginName) {

        // A manager found under the name that is not a SupportPluginManager fails the test below
        // and the method does nothing.
        PluginManager pluginManager = (PluginManager)m_supportPluginMap.get(fullPluginName);
        // A name that is not itself a plug-in (null here) is taken as a tree path, and the else
        // branch below clears every plug-in under it.
        if (pluginManager == null || pluginManager instanceof SupportPluginManager) {

            if (pluginManager != null ) {
                ((SupportPluginManager)pluginManager).clearResults();
            }
            else {
            	// Prefix search: a name "Root" clears the keys "Root/A" and "Root/B" but not
            	// "Other/A"; when no key matches, nothing is cleared.
            	Iterator it = m_supportPluginMap.keySet().iterator();
                while (it.hasNext()) {
                    String path = (String)it.next();
                    //all include sub names
                    if (path.startsWith(fullPluginName)) {
                    	((SupportPluginManager)(m_supportPluginMap.get(path))).clearResults();
                    }
                }
            }

        }
    }

   
    public void removeAllPlugins() {
     	//removing while iterating would fail, 
    	//so we must first copy the plug-ins to a list and then delete them.
    	
    	Iterator it = m_supportPluginMap.keySet().iterator();
    	// Only the support map is walked, so report plug-ins stay registered after this call.
    	Vector v = new Vector();
        while(it.hasNext()) {
            String key = (String)it.next();
            PluginManager manager =(PluginManager)m_supportPluginMap.get(key);
            v.add(manager);
        }
        
        for (int i = 0; i < v.size(); i++) {
        	removePlugin((PluginManager)v.get(i));
        }
    }
    
    /**
     * Empty body: plug-ins arrive only through loadPlugins() and addPlugin, never from a URL here.
     */
    public void loadPlugins(URL url) throws IOException, MalformedURLException {}
    
    public void loadPlugins() {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC, "Entering: loadplugins()");

        // PluginCollector scans the plug-ins directory and returns managers; a null or empty
        // result means there is nothing to add.
        PluginCollector p = new PluginCollector();
        Vector pluginsVector = p.loadFromPluginsDirectory();
        if (pluginsVector == null || pluginsVector.size()<1) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC, "Did not load any plugins");
            return;
        }
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC, "Created num PluginManagers: "+pluginsVector.size());

        for (int i=0; i<pluginsVector.size(); i++) {

            PluginManager pluginManager = (PluginManager)pluginsVector.get(i);

            // Each manager is added on its own, so an exception from one is logged with its stack
            // trace and the rest still load.
            try {
                addPlugin(pluginManager);

            } catch ( Exception e ) {
                JPELogger.getJPELogger().trace( JPELogger.JPETraceLevel.ERROR,SUB_LOC, "Could not add the plugin: " + pluginManager.getPluginID() );
                JPELogger.getJPELogger().trace( JPELogger.JPETraceLevel.ERROR,SUB_LOC, Util.getStackTrace( e ) );
            }
        }
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC, "Exiting: loadplugins(Classloader classloader)");
    }

    private void reportPluginAddedToLog (PluginManager manager) {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Entering: reportPluginAddedToLog(PluginManager manager)");
        // Example: a plug-in with ID P, version 1 and no libraries or dependencies yields "Added
        // plug-in : P" and "Plug-in version : 1" on their own lines, followed by two more line
        // breaks.
        String message = "";
        message += "Added plug-in : " + manager.getPluginID() + "\n";
        message += "Plug-in version : " + manager.getPluginVersion() + "\n";
        
        if (manager.getLibraries().length!=0) {
            message += "Loaded with library : " + "\n";
            for (int i = 0; i < manager.getLibraries().length; i++) {
                message += manager.getLibraries()[i].toString() + "\n";
            }
        }
        
        // Dependencies are only read for type 1 managers, which the cast requires to be
        // SupportPluginManager; the dependency strings are appended back to back with no
        // separator.
        if (manager.getPluginType() == 1 && !((SupportPluginManager)manager).getAnalyzeDependencies().isEmpty()) {
            message += "Plugin Dependencies : " + "\n";
            for (Iterator it = ((SupportPluginManager)manager).getAnalyzeDependencies().iterator(); it.hasNext();) {
                message += (String)it.next();
            }
        }
        
        message += "\n" + "\n";
        getEngineLog().notifyPluginLoadedRemoved(message);
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Exiting: reportPluginAddedToLog(PluginManager manager)");

    }

    /**
     * Add the the plug-in to the plug-ins Map.
     */
    public void addPlugin(IPluginManager pluginManager) {

        // An ID already present in the matching map makes the call a silent no-op, so adding the
        // same plug-in twice never logs or notifies twice.
        if (pluginManager.getPluginType() == 2) {
            if (!m_reportPluginMap.containsKey(pluginManager.getPluginID())) {
                ((ReportPluginManager)pluginManager).addListener(this);
                // The model is registered as the manager's listener before it is stored, which is
                // how onReportPluginFinish hears of finished runs; the key is a new String copy of
                // the ID.
                m_reportPluginMap.put(new String(pluginManager.getPluginID()), pluginManager);
                reportPluginAddedToLog((PluginManager)pluginManager);
                notifyPluginAdded(pluginManager);
            }
        }
        else if (pluginManager.getPluginType() == 1) {
            if (!m_supportPluginMap.containsKey(pluginManager.getPluginID())) {
                ((SupportPluginManager)pluginManager).addAnalyzerListener(this);
                // Same sequence for support managers; notifyPluginAdded later also attaches the
                // pool as a second listener on the manager.
                m_supportPluginMap.put(new String(pluginManager.getPluginID()), pluginManager);
                reportPluginAddedToLog((PluginManager)pluginManager);
                notifyPluginAdded(pluginManager);
            }
        }
        else {
            // Any other type is only logged: neither map changes and no listener is told.
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC, "Trying to add a plug-in that is not of type REPORT or "
            		+ "SUPPORT. In: addPlugin(PluginManager pluginManager), with plug-in: "
                    + pluginManager.getPluginID());
        }
    }

    public void removePlugin(String pluginID) {
    	// The report map is looked up first, then the support map.
    	PluginManager manager = (PluginManager)m_reportPluginMap.get(pluginID);
        if (manager == null) {

            manager = (PluginManager)m_supportPluginMap.get(pluginID);
        }
        // An ID found in neither map is ignored without any message.
        if (manager != null) {
        	removePlugin(manager);
        }
    }
    
    public void removePlugin(IPluginManager manager) {
        // The type picks the map the plug-in is removed from; removeAllPlugins reaches this once
        // per support plug-in.
        if (manager.getPluginType()==2) {
            removeReportPlugin(manager);
        }
        else if (manager.getPluginType()==1) {
            removeSupportPlugin(manager);
        }
    }
    
    /**
     * Notifies even when the ID was not in the map, so listeners can hear of a removal that
     * changed nothing.
     */
    public void removeReportPlugin(IPluginManager manager) {
        m_reportPluginMap.remove(manager.getPluginID());
        notifyPluginRemove(manager);
    }

    public void removeSupportPlugin(IPluginManager manager) {
        m_supportPluginMap.remove(manager.getPluginID());
        notifyPluginRemove(manager);
    }

    /**
     * Appends to the end, so a listener added later is notified after all the ones already
     * present.
     */
    public synchronized void addModelListener(IAnalyzerModelListener l) {
        modelListener.addElement(l);
    }

    /**
     * removeElement drops only the first matching entry, leaving any second copy of the same
     * listener registered.
     */
    public synchronized void removeModelListener(IAnalyzerModelListener l) {
        modelListener.removeElement(l);
    }

    public void notifyPluginAdded(IPluginManager plugin) {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Entering: notifyPluginAdded(PluginManager plugin)");

        // For support plug-ins the tree gains the manager and the pool starts listening to it,
        // both before any model listener runs, so listeners already see the updated tree.
        if (plugin.getPluginType() == 1) { //add to tree only support plug-in
            mm_pluginsTree.addPluginToTree((SupportPluginManager)plugin);
        }

        if (plugin.getPluginType() == 1) { //add to Threads only support plug-in
            ((SupportPluginManager)plugin).addAnalyzerListener(poolManager);
        }

        IAnalyzerModelListener l = null;
        // Listeners are called by index in registration order, the schedule factory first.
        for (int i = 0; i < modelListener.size(); i++) {
            l =(IAnalyzerModelListener) modelListener.elementAt(i);
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC,"Notifying listener: "+ l.toString());
            l.onPluginAdded(plugin);
        }

        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Exiting: notifyPluginAdded(PluginManager plugin)");
    }

    public void notifyPluginRemove(IPluginManager plugin) {

        // Undoes the tree and pool hooks that notifyPluginAdded set, again only for type 1, before
        // telling the listeners.
        if (plugin.getPluginType() == 1) { //remove from tree only support plug-in
           mm_pluginsTree.removePluginFromTree((SupportPluginManager)plugin);
        }

        if (plugin.getPluginType() == 1) { //remove from Threads only support plug-in
            ((SupportPluginManager)plugin).removeAnalyzerListener(poolManager);
        }

        IAnalyzerModelListener l = null;
        for (int i = 0; i < modelListener.size(); i++) {
            l =(IAnalyzerModelListener) modelListener.elementAt(i);

            l.onPluginRemove(plugin);
        }
    }

    /**
     * The start and done notices for analysis and fix all use this same index loop over the
     * listener Vector.
     */
    public void notifyAnalyzeStart () {
        IAnalyzerModelListener l = null;
        for (int i = 0; i < modelListener.size(); i++) {
            l =(IAnalyzerModelListener) modelListener.elementAt(i);
            l.onAnalyzeStart();
        }
    }

    /**
     * Carries the event built by onReportPluginFinish to every listener, which is how the schedule
     * factory learns that a report run ended.
     */
    public void notifyAnalyzeDone (AnalyzerModelEvent e) {
        IAnalyzerModelListener l = null;
        for (int i = 0; i < modelListener.size(); i++) {
            l =(IAnalyzerModelListener) modelListener.elementAt(i);
            l.onAnalyzeDone(e);
        }
    }

    public void notifyFixDone () {
        IAnalyzerModelListener l = null;
        for (int i = 0; i < modelListener.size(); i++) {
            l =(IAnalyzerModelListener) modelListener.elementAt(i);
            l.onFixDone();
        }
    }

    public void notifyFixStart () {
        IAnalyzerModelListener l = null;
        for (int i = 0; i < modelListener.size(); i++) {
            l =(IAnalyzerModelListener) modelListener.elementAt(i);
            l.onFixStart();
        }
    }

    public void fix(String treePath) {
        // Announces the start, copies the current cap into the pool and hands the tree path to a
        // new AnalyzeThread with true for fix; the thread object is not kept, so the model has no
        // handle on it afterwards.
        notifyFixStart();

        poolManager.setMaximumSimultaneouslyChecks(mm_maximumSimultaneouslyChecks);
        new AnalyzeThread(this, poolManager, treePath, true);
    }

    public void analyze(String treePath) {
        // Same sequence as fix but with false; the start notice goes out before the pool is
        // touched.
        notifyAnalyzeStart();

        poolManager.setMaximumSimultaneouslyChecks(mm_maximumSimultaneouslyChecks);

        new AnalyzeThread(this, poolManager, treePath, false);
    }

    public void analyze() {
        notifyAnalyzeStart();

        poolManager.setMaximumSimultaneouslyChecks(mm_maximumSimultaneouslyChecks);
        // No tree path here, so the two-argument AnalyzeThread form is used.
        new AnalyzeThread(this, poolManager);
    }

    public void stopAnalyzing(String fullPluginName) {

        // Looks the exact name up through getPluginMap; only a type 1 manager gets the stop flag,
        // any other type is left as it is.
        PluginManager pluginManager = (PluginManager)getPluginMap().get(fullPluginName);
        if (pluginManager.getPluginType() == 1) {
            ((SupportPluginManager)pluginManager).setStop(true);
        }

    }

    /* *********************************************************** 
     *   Methods that used to add this Model class as ISupportPluginManagerListener
     *********************************************************** */
    public synchronized void onAnalyzerDone(ISupportPluginManagerEvent e) {
    }

    /**
     * These support-manager callbacks have empty bodies: addPlugin registers the model on each
     * support manager, but the model takes no action on these events.
     */
    public void onPluginCleared(ISupportPluginManagerEvent e) {}
    
    public void onBeforeAnalyzerStart(ISupportPluginManagerEvent e) {}
    
    public void onFixAllDone(ISupportPluginManagerEvent e) {}
    
    public void onBeforeFixAllStart(ISupportPluginManagerEvent e) {}
    
    public void onFixComponentDone(ISupportPluginManagerEvent e, IResult data) {}
    
    public void onBeforeFixComponentStart(ISupportPluginManagerEvent e, IResult data) {}

    public void onMessageAdded(String status) {}

    public void onResultAdded(ISupportPluginManagerEvent e, IResult data) {}

    public void onResultChanged(ISupportPluginManagerEvent e, IResult data) {}

    public void onReloadResults(ISupportPluginManagerEvent e) {}

	
	public int saveResults(IPluginManager pluginManager, String pluginName, String nickName) {
		
		// Only support plug-ins (type 1) can save results. Any other type returns -1 and nothing
		// is written, as does a failed save; 0 means the save was stored.
		if ( pluginManager.getPluginType() != 1) { //Only Support plugin save results
			return -1;
		}
		// No saver is kept on the model; this method and the ones below each build their own.
		IResultSaver resultSaver = new ResultSaver();
		return resultSaver.savePluginResults((SupportPluginManager)pluginManager, pluginName, nickName) ? 0 : -1;
	}
	
	public int saveResults(String pluginName,String nickname) {
		IResultSaver resultSaver = new ResultSaver();
		// Looks the name up only in the support map and passes whatever it holds to the saver,
		// mapping its true or false to 0 or -1.
		IPluginManager pluginManager = (IPluginManager)m_supportPluginMap.get(pluginName);
		return resultSaver.savePluginResults(pluginManager, pluginName, nickname) ? 0 : -1;
	}
	
	public boolean restoreAvailable(String pluginName) {
		// True when the saver lists at least one saved date for the name, false when the list is
		// empty.
		boolean result = true;
		IResultSaver resultSaver = new ResultSaver();
		if ((resultSaver.getPluginDatesByName(pluginName)).isEmpty()) {
			result = false;
		}
		return result;
	}
	
	public Vector getPluginDatesByName(String pluginName) {
		Vector result = null;
		IResultSaver resultSaver = new ResultSaver();
		result = resultSaver.getPluginDatesByName(pluginName);
		return result;
	}
	
	public Vector restoreResults(long index) {
		Vector result = null;
		IResultSaver resultSaver = new ResultSaver();
		// The index selects one stored save; the saver's Vector is returned as given.
		result = resultSaver.restorePluginResults(index);
		return result;
	}
	
	public boolean deleteResults(long index) {
		IResultSaver resultSaver = new ResultSaver();
		// Deletes one stored save by index; the String overload below passes the plug-in name to
		// the saver instead.
		boolean result = resultSaver.deletePluginFromDB(index);
		return result;
	}
	
	public boolean deleteResults(String pluginName) {
		IResultSaver resultSaver = new ResultSaver();
		boolean result = resultSaver.deletePluginFromDB(pluginName);
		return result;
	}
    
    /* *********************************************************** 
     *                      Methods of Model
     *********************************************************** */

    public IPluginProperty[] getSupportPlatformProperties(String pluginName) {
        // Reads the support map directly; an unknown name is logged and gives null, which every
        // property helper below treats as having no properties.
        AnalyzerLogger.debug("Entering: getSupportPlatformProperties(String pluginName)");

        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: getSupportPlatformProperties(String pluginName)");
            return null;
        }

        IPluginProperty[] properties = pluginManager.getSupportPlatformProperties();

        AnalyzerLogger.debug("Exiting: getSupportPlatformProperties(String pluginName)");
        return properties;
    }

    public void setSupportPlatformProperties(String pluginName, IPluginProperty[] spPropertiesObjects) {
        AnalyzerLogger.debug("Entering: setSupportPlatformProperties(String pluginName)");

        // An unknown name is logged and ignored; otherwise the whole array is handed to the
        // plug-in's manager.
        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: setSupportPlatformProperties(String pluginName)");
            return;
        }

        pluginManager.setSupportPlatformProperties(spPropertiesObjects);

        AnalyzerLogger.debug("Exiting: setSupportPlatformProperties(String pluginName)");
    }

    public int numPluginProperties(String pluginName) {
        // Zero both for an unknown plug-in and for one that reports no properties.
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null) {
            return 0;
        }
        return pluginProperties.length;
    }

    public void setPluginPropertyLabel(String pluginName, int index, String label) {
        // Each setter reads the array, changes one entry and writes the whole array back, so the
        // plug-in gets the change even if the getter returned a copy; index must lie in
        // 0..length-1, and an unknown plug-in or empty array makes the call a no-op.
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return;
        }
        pluginProperties[index].setLabel(label);

        setSupportPlatformProperties(pluginName, pluginProperties);
    }

    public String getPluginPropertyLabel(String pluginName, int index) {
        // Each getter returns null for an unknown plug-in or empty array, the same value a
        // property with no label would give.
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return null;
        }

        return pluginProperties[index].getLabel();
    }

    public void setPluginPropertyDescription(String pluginName, int index, String description) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return;
        }
        pluginProperties[index].setDescription(description);

        setSupportPlatformProperties(pluginName, pluginProperties);
    }

    public String getPluginPropertyDescription(String pluginName, int index) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
         if (pluginProperties == null || pluginProperties.length < 1) {
            return null;
         }

        return pluginProperties[index].getDescription();
    }

    public void setPluginPropertyPossibleValues(String pluginName, int index, String[] possibleValues) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return;
        }
        pluginProperties[index].setPossibleValues(possibleValues);

        setSupportPlatformProperties(pluginName, pluginProperties);
    }

    public String[] getPluginPropertyPossibleValues(String pluginName, int index) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
         if (pluginProperties == null || pluginProperties.length < 1) {
            return null;
         }

        return pluginProperties[index].getPossibleValues();
    }

    public void setPluginPropertySelectedValues(String pluginName, int index, String[] selectedValues) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return;
        }
        pluginProperties[index].setSelectedValues(selectedValues);

        setSupportPlatformProperties(pluginName, pluginProperties);
    }

    public String[] getPluginPropertySelectedValues(String pluginName, int index) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return null;
         }

        return pluginProperties[index].getSelectedValues();
    }

    public void setPluginPropertyUIElementType(String pluginName, int index, int uiElementType) {
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return;
        }
        pluginProperties[index].setUIElementType(uiElementType);

        setSupportPlatformProperties(pluginName, pluginProperties);
    }

    public int getPluginPropertyUIElementType(String pluginName, int index) {
        // -1 signals an unknown plug-in or an empty property array rather than a real element
        // type.
        IPluginProperty[] pluginProperties = getSupportPlatformProperties(pluginName);
        if (pluginProperties == null || pluginProperties.length < 1) {
            return -1;
         }

        return pluginProperties[index].getUIElementType();
    }

    /*
     * Lets the plug-in put its own values into the properties window.
     * To be called before showing the properties window.
     */
    public void initializePluginProperties(String pluginName) {
        AnalyzerLogger.debug("Entering: initializePluginProperties(String pluginName)");

        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: initializePluginProperties(String pluginName)");
            return;
        }

        pluginManager.initializePluginProperties();

        AnalyzerLogger.debug("Exiting: initializePluginProperties(String pluginName)");
    }

    /**
     * Get all results.
     * @param pluginName The plug-in name
     * @return Vector of ISupport plug-in results
     */
    public Vector getResultsVector(String pluginName) {
        AnalyzerLogger.debug("Entering: getResultsVector(String pluginName)");

        Vector resultsVector = null;

        // Null for an unknown name; otherwise whatever Vector the manager returns.
        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: getResultsVector(String pluginName)");
            return null;
        }

        resultsVector = pluginManager.getResultsVector();

        AnalyzerLogger.debug("Exiting: getResultsVector(String pluginName)");
        return resultsVector;
    }

    public Vector getMessagesVector(String pluginName) {
        AnalyzerLogger.debug("Entering: getMessagesVector(String pluginName)");

        Vector messagesVector = null;

        // Same lookup and null fallback as getResultsVector, here for the manager's messages.
        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: getMessagesVector(String pluginName)");
            return null;
        }

        messagesVector = pluginManager.getMessagesVector();

        AnalyzerLogger.debug("Exiting: getMessagesVector(String pluginName)");
        return messagesVector;
    }


    public Vector getColumnNames(String pluginName) {
        AnalyzerLogger.debug("Entering: getColumnNames(String pluginName)");

        Vector columnNames = null;

        // Same lookup and null fallback, here for the result column names.
        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: getColumnNames(String pluginName)");
            return null;
        }
        columnNames = pluginManager.getColumnNames();

        AnalyzerLogger.debug("Exiting: getColumnNames(String pluginName)");
        return columnNames;
    }

    public int getPluginStatus(String pluginName) {

        AnalyzerLogger.debug("Entering: getPluginStatus(String pluginName)");

        // -1 stands for an unknown plug-in; every other value comes from the manager.
        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: getPluginStatus(String pluginName)");
            return -1;
        }

        AnalyzerLogger.debug("Exiting: getPluginStatus(String pluginName)");

        return pluginManager.getStatus();
    }

    public boolean isThereBadResult(String pluginName) {
        AnalyzerLogger.debug("Entering: isThereBadResult(String pluginNmae)");

        // An unknown plug-in answers false, the same answer as a plug-in with no bad result.
        SupportPluginManager pluginManager = (SupportPluginManager)m_supportPluginMap.get(pluginName);

        if (pluginManager == null) {
            AnalyzerLogger.debug("Plugin : " + pluginName + " is not found.");
            AnalyzerLogger.debug("Exiting: isThereBadResult(String pluginNmae)");
            return false;
        }

        AnalyzerLogger.debug("Exiting: isThereBadResult(String pluginNmae)");
        return pluginManager.isThereBadResult();

    }
    
    /* accessor methods for Report Plugins */
    
    public ArrayList getReportCategories() {
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Entering: getReportCategories()");
    	// Collects distinct categories in first-seen order; contains uses equals, so "Java" and
    	// "java" are both listed.
    	ArrayList categories = new ArrayList();
    	Iterator iter = m_reportPluginMap.values().iterator();
    	while (iter.hasNext()) {
    		PluginManager pm = (PluginManager)iter.next();
            if (pm.getPluginType()==2) { //not support plug-in
            	String category = ((ReportPluginManager)pm).getPluginConfig().getCategory();
            	if (!categories.contains(category)) {
                	categories.add(category);
            	}
            }
    	}
      	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Exiting: getReportCategories()");

    	return categories;
    }
    
    public ArrayList getListOfReportPlugins(String category) {
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Entering: getListOfReportPlugins(String category)");

    	ArrayList plugins = new ArrayList();
    	Iterator iter = m_reportPluginMap.values().iterator();
    	while (iter.hasNext()) {
    		PluginManager pm = (PluginManager)iter.next();
            if (pm.getPluginType()==2) { //not support plug-in
               	String plugincategory = ((ReportPluginManager)pm).getPluginConfig().getCategory();
               	// Matching ignores case, so category "java" also returns plug-ins filed under
               	// "Java"; IDs come back in report map iteration order.
               	if (category.equalsIgnoreCase(plugincategory)) {
               		String pluginID = pm.getPluginID();
               		plugins.add(pluginID);
               	}
            }
    	}
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Exiting: getListOfReportPlugins(String category)");
    	return plugins;
    }
    
    public IPluginConfiguration getPluginConfiguration(String pluginID) {
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering: getPluginConfiguration(" + pluginID + ")");
    	
    	// Null when the ID is not in the report map.
    	ReportPluginManager rpm = getReportPluginManager(pluginID);
    	IPluginConfiguration pc = null;
    	if (rpm != null) {
    	  	pc = rpm.getPluginConfig();
    	}
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getPluginConfiguration(" + pluginID + ")");
      	return pc;
    }
    
	public String translateString(String pluginID, Locale locale, String key) {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering : translateString(" + pluginID + "," + locale + "," + key +")");

		ReportPluginManager rpm = getReportPluginManager(pluginID);
		// An unknown plug-in gets the key back untranslated.
		if (rpm == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : translateString(" + pluginID + "," + locale + "," + key +")");
			return key;
		}

		// get prefix to find properties file
		String fullClassName = rpm.getPluginClassName();
		// Keeps the simple class name: "a.b.MyPlugin" gives "MyPlugin", so the bundle base becomes
		// "dist.JPE-INF.properties.MyPlugin"; a name with no dot is used whole, since lastIndexOf
		// returns -1.
		String className = fullClassName.substring(fullClassName.lastIndexOf(".")+1);
		String base = RESOURCE_FILES_PREFIX + "." + className;

		// get resource bundle for plugin
		if (locale == null)
			locale = Locale.getDefault();
		
		try {
			// The bundle is looked up through the ClassLoaderManager's class loader; a missing
			// bundle or missing key both raise MissingResourceException, which returns the key
			// unchanged.
			ResourceBundle nls = ResourceBundle.getBundle(base, locale, ClassLoaderManager.getInstance().getClassLoader());
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : translateString(" + pluginID + "," + locale + "," + key +")");
			return nls.getString(key);
		} catch (MissingResourceException e) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : translateString(" + pluginID + "," + locale + "," + key +")");
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : no translation found : \n" + Util.getStackTrace(e));
			return key;
		}
	}
    
    public synchronized int getStatus(IRuntimeConfiguration rc) {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering: getStatus(IRuntimeConfiguration rc)");

         // -1 for a null configuration or an ID not in the report map; otherwise the manager's
         // status for that configuration.
         int returnvalue = -1;
         if (rc != null) {
         	String pluginID = rc.getId();
         	ReportPluginManager rpm = getReportPluginManager(pluginID);
         	if (rpm != null)  {
        		returnvalue = rpm.getStatus(rc);
                JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getStatus(IRuntimeConfiguration rc)");
        		return returnvalue;        		
         	} else {
                 JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : The Plugin: " + rc.getId() + " is not deployed");
         	}
         }else {
             JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : Runtime Configuration is null");
         }
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting: getStatus(IRuntimeConfiguration rc)");
        return returnvalue;       
    }

    
    public synchronized IReportPluginStatus getReportPluginStatus(IRuntimeConfiguration rc) {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering: getStatus(IRuntimeConfiguration rc)");
         // Same lookup as getStatus, but null takes the place of -1.
         IReportPluginStatus returnvalue = null;
         if (rc != null) {
         	String pluginID = rc.getId();
         	ReportPluginManager rpm = getReportPluginManager(pluginID);
         	if (rpm != null)  {
        		returnvalue = rpm.getReportPluginStatus(rc);
                JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getStatus(IRuntimeConfiguration rc)");
        		return returnvalue;        		
         	} else {
                 JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : The Plugin: " + rc.getId() + " is not deployed");
         	}
         }else {
             JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : Runtime Configuration is null");
         }
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting: getStatus(IRuntimeConfiguration rc)");
        return returnvalue;       
    }

    
    public synchronized void executeReportPlugin(IRuntimeConfiguration rc) throws PluginNotDeployedException {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering : executeReportPlugin(IRuntimeConfiguration rc)");

    	// Delegates with a null results map; calling the other synchronized method works because
    	// Java monitors are reentrant.
    	executeReportPlugin(rc, null);

    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting: executeReportPlugin(IRuntimeConfiguration rc)");
    }

    public synchronized void executeReportPlugin(IRuntimeConfiguration rc, HashMap results) throws PluginNotDeployedException {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering : executeReportPlugin(IRuntimeConfiguration rc, IReportPluginResult rw)");

        // A null configuration is only traced, while an unknown ID below throws
        // PluginNotDeployedException.
        if (rc == null) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : RuntimeConfiguration is null");
        	return;
        }
        
    	ReportPluginManager rpm = getReportPluginManager(rc.getId());

    	if (rpm != null) {
            // A configuration already running is skipped, not queued, so a second request during a
            // run has no effect.
            if (!rpm.isPluginRunning(rc)) {
                rpm.analyze(rc, results);
            }
    	}
    	else {
    	    JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : The plugin: "+rc.getId()+" is not deployed");
    	    throw new PluginNotDeployedException();
    	}
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting: executeReportPlugin(IRuntimeConfiguration rc, IReportPluginResult rw)");

    }
    
    public synchronized IReportPluginResult getValidResult(IRuntimeConfiguration rc) throws PluginNotDeployedException {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering : getResults(IRuntimeConfiguration rc)");

        // A null configuration gives null; an unknown ID throws instead of returning null.
        if (rc == null) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : RuntimeConfiguration is null");
        	return null;
        }
    	ReportPluginManager rpm = getReportPluginManager(rc.getId());

    	if (rpm != null) {
    		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getResults(IRuntimeConfiguration rc)");
    		return rpm.getValidResult(rc);    		
    	} else {
    		throw new PluginNotDeployedException();
    	}
    	    	
    }
    
    /**
     * Shared lookup for all report-side methods; a miss is traced as a warning and returns null,
     * and each caller picks its own fallback.
     */
    private ReportPluginManager getReportPluginManager(String pluginID) {
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering: getReportPluginManager(" + pluginID + ")");
    	ReportPluginManager rpm = (ReportPluginManager) m_reportPluginMap.get(pluginID);
    	if (rpm==null) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : The plugin: "+pluginID+" is not deployed");
    	}
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getReportPluginManager(" + pluginID + ")");
    	return rpm;
    }
    
    private SupportPluginManager getSupportPluginManager(String pluginID) {
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering: getSupportPluginManager(" + pluginID + ")");
    	// Returns null early when the support map is empty, skipping the per-ID lookup and its
    	// warning.
    	if (m_supportPluginMap == null || m_supportPluginMap.isEmpty()) {
    		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : No support plugins found");
    		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getSupportPluginManager(" + pluginID + ")");
    		return null;
    	}
    	SupportPluginManager spm = (SupportPluginManager) m_supportPluginMap.get(pluginID);
    	if (spm == null) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : The plugin: "+pluginID+" is not deployed");
    	}
    	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Exiting : getReportPluginManager(" + pluginID + ")");
    	return spm;
    }
    
	public void onReportPluginFinish(IReportPluginManagerEvent e) {
		// Wraps the finished run's runtime configuration in a model event and passes it to all
		// model listeners, the schedule factory among them.
		AnalyzerModelEvent event = new AnalyzerModelEvent(this, e.getRuntimeConfiguration(), 2);
		notifyAnalyzeDone(event);
	}    

    private void scheduleBootstrap()  {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Entering: scheduleBootstrap()");
    	
    	// Scheduling is initialized before the factory is added as a listener, so it is ready
    	// before any finish event reaches it.
    	ScheduleFactory.getInstance().initScheduling();
    	// After a scheduled report run the factory rolls the schedule or deletes a used-up one.
    	addModelListener(ScheduleFactory.getInstance());
    	
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Exiting: scheduleBootstrap()");
    }

	public void schedulePlugin(IRuntimeConfiguration rc, IScheduleConfiguration sc) {
		// Hands both configurations to the schedule factory singleton; the model keeps no record
		// of the schedule itself.
		ScheduleFactory.getInstance().scheduleNewPlugin(rc, sc);
	}
    
	public void stopReportPlugin(IRuntimeConfiguration rc) {
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model : Entering: stopReportPlugin(IRuntimeConfiguration rc)");
        ReportPluginManager rpm = null;
        // A null configuration or undeployed ID is traced and ignored here, whereas
        // executeReportPlugin throws for an undeployed ID.
        if (rc == null) {
        	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Analyzer Model: RuntimeConfiguration is null");
        	return;
        }
        rpm = getReportPluginManager(rc.getId());
        
        if (rpm == null) {
        	JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,SUB_LOC,"Analyzer Model : The plugin: "+rc.getId()+" is not deployed");
        	return;
        }
        rpm.stop(rc);
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Exiting: stopReportPlugin(IRuntimeConfiguration rc)");
	}
    
   
}
