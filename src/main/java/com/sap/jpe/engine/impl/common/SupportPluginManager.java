package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IPluginListener;
import com.sap.jpe.engine.api.common.IPluginProperty;
import com.sap.jpe.engine.api.common.ISupportPluginManagerListener;
import com.sap.jpe.engine.api.plugins.IConfigurableSupportPlugin;
import com.sap.jpe.engine.api.plugins.IParameterizable;
import com.sap.jpe.engine.api.plugins.ISupportPlugin;
import com.sap.jpe.engine.api.results.supportresults.IResult;
import com.sap.jpe.engine.impl.event.PluginEvent;
import com.sap.jpe.engine.impl.event.SupportPluginManagerEvent;
import com.sap.jpe.engine.impl.pluginloading.ClassLoaderManager;
import com.sap.jpe.engine.impl.pluginloading.PluginProperty;
import com.sap.jpe.engine.impl.results.supportresults.Result;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class is responsible of managing a plugin
 * In short, this class handles the following:
 *
 * <li>Load Plugin for execution</li>
 * <li>Handles the allowed actions for a plugin</li>
 * <li>Keeps all the information needed for the analyzer gui about the plugin</li>
 * <li>Notifies the analyzer gui to refresh various elements</li>
 */
public class SupportPluginManager extends PluginManager implements IPluginListener,Runnable {
    /***************************************************************************
     * static members definitions
     **************************************************************************/

    /**
     * FREE: this component is not doing any thing
     * ANALYZING: this component is working in analyze mode
     * FIXING: this component is working in fix mode
     */
    public final static int FREE = 0;
    public final static int ANALYZING = 1;
    public final static int FIXING = 2;
    /**
     * Values of the mode of this component
     */
    public final static int TYPE_INFO= 0;
    public final static int TYPE_ANALYZE = 1;
    /***************************************************************************
     * instance members definitions
     **************************************************************************/
    /**
     * This vector contains the plugin column names
     */
    private Vector m_columnNames = null;
    
    /**
     * This vector is the container for results of this component.
     * The vector elements are of the type IResult.
     */
    private Vector m_resultsVector = new Vector();
    
    /**
     * This vector is the container of the plugin messages.
     * The vector elements are of type String
     * <br/><b>Note</b> : This vector is used in combination with the
     * onMessageAdded() callback in the listener, 
     * to receive the last added message as a parameter.
     */
    private Vector m_messagesVector = new Vector();
    /**
     * The Component status could be : FREE , ANALYZING or FIXING 
     */
    private int m_componentStatus;    
    private int m_mode = SupportPluginManager.TYPE_ANALYZE;
    /**
     * This vector contains all the ids of the plugins that met to be executed
     * before this plugin
     */
    private Vector mm_AnalyzeDependencies = new Vector();
    /**
     * This vector contains all the ids of the plugins that met to be fixed
     * before this plugin
     */
    private Vector mm_fixDependencies = new Vector();
    /**
     * This member determines that this plugin should be launched as a part
     * of (fix all) operation or not
     */
    private boolean 	m_automaticallyFix = false;
    /**
     * this member is true if the plugin should be a part of the analyzing
     */
    private boolean		m_active = true;
    
    /**
     * The  deployable plugin instance
     */   
    private ISupportPlugin m_supportPlugin;
    /**
     * This map counts the results of this plugin per result type
     */   
    private HashMap mm_resultMap = new HashMap();
    /**
     * This member stores the overall result of the plugin
     */   
    private int mm_pluginResult = -1;
    /**
     * This HashMap contains the required java properties
     * to be specified in the GUI part of the analysis
     */ 
    private HashMap mm_requiredJavaProperties = new HashMap();
    /**
     * The event of the running analysis, null when no analysis runs
     */ 
    private PluginEvent mm_pluginEvent = null;
     /**
     * The sort priority of this plugin
     */ 
    private int mm_sortPriority = 50;
    private Object m_plugin;
                
    /**
     * This vector stores the listeners
     */   
    private Vector 		m_componentsListeners 	= new Vector();
    
    /**
     * This String describes the specific function and purpose of this plugin
     */
    private String 		m_description;
    
    /**
     * The constructor takes the plugin class name to be handled in this component
     */
    
    public SupportPluginManager(String pluginClassName, String pluginID)
    {
    	// No parent is passed; the plugin type is set right after the superclass call, and
    	// ThreadPoolManager will only start a manager whose type is 1.
    	super(pluginClassName, pluginID, null);
    	super.setPluginType(SupportPluginManager.TYPE_ANALYZE);
    	
        try {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,
            									"impl.common.PluginManager", 
            									"Loading class: " + getPluginClassName());
            									
            // If loading or instantiation fails, the error is only logged. m_plugin then stays
            // null, and the description and column names are never set.
            Class cls = ClassLoaderManager.getInstance().loadClass(getPluginClassName());
            
            Object temp = cls.newInstance();
            // Configurable plugins get their properties initialized before the description and
            // columns are read. A failure there is logged and loading continues.
            if (temp  instanceof IConfigurableSupportPlugin) {
            	m_plugin = temp;
            	AnalyzerLogger.out("Loading configurable plug-in: " + m_plugin.getClass());
				try {
					initializePluginProperties();
				} catch (Exception e) {
					AnalyzerLogger.err(Util.getStackTrace(e));
				}
			} else {
				m_plugin = (ISupportPlugin) cls.newInstance();
			}
            
            // These three calls need m_plugin to be set, so they must stay after instantiation.
            setDescription();
            setColumnNames();
            setSupportPlatformParameters();
        }
        catch (java.lang.InstantiationException e) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
            									"impl.common.PluginManager", 
            									"InstantiationException");
            									
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
					"impl.common.PluginManager", Util.getStackTrace(e));
        }
        catch (java.lang.IllegalAccessException e) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
            									"impl.common.PluginManager", 
            									"IllegalAccessException");
            									
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
					"impl.common.PluginManager", Util.getStackTrace(e));
        }
        catch (java.lang.ClassNotFoundException e) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
            									"impl.common.PluginManager", 
            									"ClassNotFoundException");
            									
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
					"impl.common.PluginManager", Util.getStackTrace(e));
        }
        
    }
    
    /**
	 * This constructor takes the running instance of the plugin
	 * @param plugin
	 */
	public SupportPluginManager(Object plugin, String pluginClassName, String pluginID)
	{
		// This constructor does not call setDescription or setColumnNames, so getDescription and
		// getColumnNames return null unless they are set later.
		super(pluginClassName, pluginID, null);
		m_plugin = plugin;
		super.setPluginType(SupportPluginManager.TYPE_ANALYZE);
		setSupportPlatformParameters();
	}
    
    /**
     * Passes the plugin ID under the key PARAMETER_STRING_PLUGIN_TREE_PATH. Plugins that are not
     * IParameterizable are left alone.
     */
    public void setSupportPlatformParameters() {
        if (m_plugin instanceof IParameterizable) {
            IParameterizable plugin = (IParameterizable) m_plugin;
            Map parameters = new HashMap();
            parameters.put("PARAMETER_STRING_PLUGIN_TREE_PATH", getPluginID());
            plugin.parameterize(parameters);
        }
    }
    
    /** 
	 * This method implements the onMessageAdded method of the
	 * IPluginListener interface, which informs the listener(s) when a message is added.
	 * @param status - the new plugin message.
	 */
	public void onMessageAdded(String status) {
		notifyMessageAdded(status);
	}
    
    /** 
	 * This method implements the onResultAdded method of the
	 * IPluginListener interface, which informs the listener(s) when a result is added.
	 */
	public void onResultAdded(IResult result) {
		notifyResultAdded(result);
	}
    /**
     * Runs the analysis when this component is in analyze mode, with the automatic fix
     * switched on for this run in fix mode (2)
     */
    public void run() {
        
        // In TYPE_ANALYZE the auto-fix flag in force at thread start is passed on to analyze.
        // Any other mode than these two does nothing.
        if (getMode()==SupportPluginManager.TYPE_ANALYZE) {       
            analyze(getAutomaticallyFix());
        }
        else if (getMode()==SupportPluginManager.FIXING) {
            analyze(true);
        }
    }
    
    /***************************************************************************
     * Instance Member Functions
     **************************************************************************/
    /**
     * This method sets the description text
     */
    protected void setDescription() {
        m_description = ((ISupportPlugin) m_plugin).getDescription();
    }
    
    /**
     * This method sets the Analyzer Output columns headers
     */
    private void setColumnNames() {
        m_columnNames = ((ISupportPlugin) m_plugin).getColumnNames();
    }
    
	public int getStatus() {
        return m_componentStatus;
    }
 
    public int getMode() {
        return m_mode;
    }

    public void setMode(int mode) {
        m_mode = mode;
    }

    public Vector getAnalyzeDependencies() {
        return mm_AnalyzeDependencies;
    }
    
    public void setAnalyzeDependencies(Vector v) {
        mm_AnalyzeDependencies = v;
    }
    
    public Vector getFixDependencies() {
        return mm_fixDependencies;
    }
    
    public void setFixDependencies(Vector v) {
        mm_fixDependencies = v;
    }

    /**
     * Returns false as soon as any result has code 2. An empty result list allows dependents to
     * run. Elements must be Result instances or the cast fails.
     */
    public boolean canContinueToDependencies() {
        if (m_resultsVector.isEmpty()) return true;
        for (int i=0;i<m_resultsVector.size();i++) {
            if (((Result)m_resultsVector.get(i)).isSuccess()==2) return false;
        }
        
        return true;
    }

    public void setAutomaticallyFix(boolean b) {
        m_automaticallyFix = b;
    }

	public boolean getAutomaticallyFix() {
        return m_automaticallyFix;
    }

    public void setActive(boolean value) {
        m_active = value;
    }
    
	public boolean isActive() {
        return m_active;
    }

	public synchronized void notifyResultChanged(IResult result)
	{
		int i = 0;
		SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);

		for (i=0;i<m_componentsListeners.size();i++)
		{
			ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
			(l).onResultChanged(e,result);

		}

	}
	
    /**
     * Decrements the per-code count. When the count reaches 0 the key is kept but mapped to null,
     * and getResult treats null the same as an absent code. For example, a count of 1 for code 3
     * becomes {3=null}.
     */
    private void removeResultFromMap(int result) {
        Integer i = (Integer) mm_resultMap.get(new Integer(result));
        
        if (i==null) return ;
        
        i = new Integer(i.intValue()-1);
        
        if (i.intValue()<=0) i=null;
        
        mm_resultMap.put(new Integer(result),i);
    }

    /**
     * Counts results by their isSuccess code. For example, adding two results with code 0 gives
     * {0=2}.
     */
    private void addResultToMap(int result) {
        Integer i = (Integer) mm_resultMap.get(new Integer(result));
        
        if (i==null) i = new Integer(1);
        else i = new Integer(i.intValue()+1);
        
        mm_resultMap.put(new Integer(result),i);
    }
    
	public Vector getResultsVector () {
        return m_resultsVector;
    }

    public Vector getMessagesVector () {
        return m_messagesVector;
    }

    public Vector getColumnNames () {
        return m_columnNames;
    }

	/**
	 * Counts only results with code 1. Code 2 results are not counted here.
	 */
	public int getBadResultsCount() {
        int count = 0;
        
        if (m_resultsVector.isEmpty()) return 0;
        
        for (int i=0;i<m_resultsVector.size();i++) {
            if (((IResult)m_resultsVector.get(i)).isSuccess()==1) count++;
        }
        return count;
    }

	/**
	 * Only codes 0 and 3 count as OK. Any 1, 2 or other code returns false. An empty list returns
	 * true.
	 */
	public boolean isAllResultsOK() {
        
        if (m_resultsVector.isEmpty()) return true;
        
        int r;
        for (int i=0;i<m_resultsVector.size();i++) {
            r = ((Result)m_resultsVector.get(i)).isSuccess();
            if ((r!=0) && (r!=3)) return false;
        }
        return true;
    }
	
	/**
	 * A null vector returns false. Elements must be Result instances.
	 */
	public boolean isThereBadResult() {
		
		if(m_resultsVector == null ) return false;
		
		for (int i=0;i<m_resultsVector.size();i++) {
            if (((Result)m_resultsVector.get(i)).isSuccess()==1) return true;
        }
        return false;
    }
	
    /**
     * Priority order is 1 over 2 over 0 over 3, and -1 when no code has a count. For example, the
     * counts {0=2, 3=1} give 0, and {2=1, 0=5} give 2.
     */
    public int getResult() {
        Integer intInfo = (Integer) mm_resultMap.get(new Integer(3));
        Integer intError = (Integer) mm_resultMap.get(new Integer(1));
        Integer intOK = (Integer) mm_resultMap.get(new Integer(0));
        Integer intDontContnue = (Integer) mm_resultMap.get(new Integer(2));
        
        //An error has always the highest priority
        if (intError!=null) return 1;
        
        //Next comes the request to stop the check
        if ((intDontContnue!=null) && (intError==null)) return 2;
        
        if ((intOK!=null) && (intDontContnue==null) && (intError==null)) return 0;
        //INFO has always low priority, there is no meaning of INFO if there was an error
        //or we need to stop the check
        if ((intInfo!=null) && (intDontContnue==null) && (intError==null) && (intOK==null)) return 3;
        return -1;
    }

    /**
     * Listeners are notified only after both vectors are emptied. The count map is reset inside
     * notifyPluginCleared.
     */
    public void clearResults() {
        
        
        m_resultsVector.clear();
        m_messagesVector.clear();
        
        notifyPluginCleared();
    
    }

	public synchronized void notifyPluginCleared()
	{
		int i = 0;
		SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);

		for (i=0;i<m_componentsListeners.size();i++)
		{
			ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
			(l).onPluginCleared(e);
		}

		// The overall result is reset only here; the count map also when an analysis starts.
		mm_pluginResult = 0;
		mm_resultMap = new HashMap();

	}    
    
	public HashMap getRequiredJavaProperties() {
		return mm_requiredJavaProperties;
	}

	public void setRequiredJavaProperties(HashMap javaPrpertiesMap) {
		mm_requiredJavaProperties=javaPrpertiesMap;
	}

	public boolean isStopAvailable() {
		// Read once: the analysis thread sets the field to null when it ends.
		PluginEvent event = mm_pluginEvent;
		if (event!=null) {
			return event.isStopAvailable();
		}
		else return false;
	}

	public void setStop(boolean b) {
		PluginEvent event = mm_pluginEvent;
		if ((event!=null) && (event.isStopAvailable())) {
			event.setStop(b); 
		}    
	}
	public int getSortPriority() {
		return mm_sortPriority;
	}
	
	public void setSortPriority(int sortPriority) {
		mm_sortPriority=sortPriority;
	}

	public synchronized void notifyMessageAdded(String message) {
		int i = 0;
		SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);
		
		// The stored message and the one passed to listeners both carry the date prefix.
		message = new Date().toString() + " : "+message;
		
		m_messagesVector.add(message);
		
		for (i=0;i<m_componentsListeners.size();i++)
		{
			ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
			(l).onMessageAdded(message);
		}
	}

	public synchronized void notifyResultAdded(IResult result) {
		int i = 0;
		// The code is counted even when the result is already in the vector, so adding the same
		// result twice counts it twice but stores it once.
		addResultToMap(result.isSuccess());
		
		
		if (!getResultsVector().contains(result)) {
		
            getResultsVector().add(result);
            
            // The ID is the result's index in the vector. For example, the third result added gets
            // ID 2. The ID stays valid only until the vector is cleared.
            result.setID(getResultsVector().size()-1);
            
			SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);
			
			for (i=0;i<m_componentsListeners.size();i++)
			{
				ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
				(l).onResultAdded(e,result);
			}		
		}
	}
	
	/**
	 * This method set the plugin properties to the plugin
	 * @param spProperties - the plugin properties to set
	 */
	public void setSupportPlatformProperties(IPluginProperty[] spProperties) {
		AnalyzerLogger.debug("Entering: setSupportPlatformProperties(IPluginProperty[] spProperties)");
		if (m_plugin instanceof IConfigurableSupportPlugin) {
			IConfigurableSupportPlugin plugin = (IConfigurableSupportPlugin) m_plugin;
			// The array must really be a PluginProperty[]; an array of another IPluginProperty
			// type fails the cast.
			plugin.setProperties((PluginProperty[]) spProperties);
		} else {
			AnalyzerLogger.debug("Tried to set the properties of a plug-in that is not of type IPluginAnalyzerConfigurable: " + getPluginID());
		}
	
		AnalyzerLogger.debug("Exiting: setSupportPlatformProperties(IPluginProperty[] spProperties)");
	}

	/**
	 * This method returns the plugin properties
	 * @return IPluginProperty[] - the plugin properties
	 */
	public IPluginProperty[] getSupportPlatformProperties() {
		AnalyzerLogger.debug("Entering: getSupportPlatformProperties()");
		IPluginProperty[] properties = null;
		if (m_plugin instanceof IConfigurableSupportPlugin) {
			IConfigurableSupportPlugin plugin = (IConfigurableSupportPlugin) m_plugin;
			properties = plugin.getSPProperties();
		} else {
			AnalyzerLogger.debug("Tried to get the properties of a plug-in that is not of type IPluginAnalyzerConfigurable: " + getPluginID());
		}
		
		AnalyzerLogger.debug("Exiting: getSupportPlatformProperties()");
		return properties;
	}
	
	/**
	 * This method initializes the plugin properties
	 */
	public void initializePluginProperties() {
		AnalyzerLogger.debug("Entering: initializePluginProperties()");
		if (m_plugin instanceof IConfigurableSupportPlugin) {
			IConfigurableSupportPlugin plugin = (IConfigurableSupportPlugin) m_plugin;
			plugin.initializeProperties();
		} else {
			AnalyzerLogger.err("Tried to initialize the properties of a plug-in that is not of type IPluginAnalyzerConfigurable: " + getPluginID());
		}
		
		AnalyzerLogger.debug("Exiting: initializePluginProperties()");
	}
		
	public void notifyAnalyzerStart() {
		SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);
		int i = 0;
		// Results and their count map are cleared here. Messages carry over from earlier runs until
		// clearResults is called.
		m_resultsVector.clear();
		mm_resultMap = new HashMap();
		for (i=0;i<m_componentsListeners.size();i++) {
			ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
			(l).onBeforeAnalyzerStart(e);
		}
	}

    public synchronized void notifyAnalyzerComponentDone() {
        int i = 0;
        SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);

        for (i=0;i<m_componentsListeners.size();i++)
        {
            ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
            (l).onAnalyzerDone(e);
        }

    }

    public synchronized void notifyFixAllDone() {
        int i = 0;
        SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);

        for (i=0;i<m_componentsListeners.size();i++)
        {
            ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
            (l).onFixAllDone(e);
        }

    }

	public void notifyFixAllStart() {
		int i = 0;
		SupportPluginManagerEvent e = new SupportPluginManagerEvent(this);
		
		for (i=0;i<m_componentsListeners.size();i++) {
			ISupportPluginManagerListener l = (ISupportPluginManagerListener)m_componentsListeners.elementAt(i);
			(l).onBeforeFixAllStart(e);
		}
	}
	
	public void analyze() {
		analyze(false);
	}
	
	/**
	 * This method calls the plugin "analyze" method.
	 */ 
	public void analyze(boolean automaticallyFix) {
		// The previous flag is saved so that a forced auto-fix lasts only for this run. It is
		// restored even when the plugin throws.
		boolean previousAutoFixState = getAutomaticallyFix();
		
		if (automaticallyFix) {
			setAutomaticallyFix(true);
		}
		
		m_componentStatus = ANALYZING;
		notifyAnalyzerStart();
		
        try{
            // The event is kept while the plugin runs so that isStopAvailable and setStop can
            // reach it. It is set back to null at the end.
            mm_pluginEvent = new PluginEvent(this);
            ((ISupportPlugin) m_plugin).analyze(mm_pluginEvent);
            
        }
        catch (Error ex) {
        	// Errors and exceptions from the plugin both become an error result with code 1 plus a
        	// message holding the stack trace, so the run still finishes normally.
        	AnalyzerLogger.err("Error while analyzing: " + getPluginID());
        	AnalyzerLogger.err(Util.getStackTrace(ex));
        	Vector res = new Vector(1);
        	res.add("Error while analyzing! See Plug-in Messages for details.");
            notifyResultAdded(new Result(1, res));
            notifyMessageAdded(Util.getStackTrace(ex));
        }
        
        catch (Exception ex) {
        	AnalyzerLogger.err("Error while analyzing: " + getPluginID());
        	AnalyzerLogger.err(Util.getStackTrace(ex));
        	Vector res = new Vector(1);
        	res.add("Exception while analyzing! See Plug-in Messages for details.");
            notifyResultAdded(new Result(1, res));
            notifyMessageAdded(Util.getStackTrace(ex));
        }
		
        setAutomaticallyFix(previousAutoFixState);
        
        // The status returns to FREE before listeners get onAnalyzerDone. ThreadPoolManager relies
        // on that callback to free its slot.
        m_componentStatus = FREE;
        notifyAnalyzerComponentDone();
        mm_pluginEvent=null;
	}
	
	/**
	 * This method returns the value set for m_description member variable
	 * 
	 * @return String the value of description
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * This method adds an EventListener to this Component.
	 * 
	 * @param l
	 *            The EventListener to add.
	 */
	public synchronized void addAnalyzerListener(ISupportPluginManagerListener l) {
		m_componentsListeners.addElement(l);
	}

	/**
	 * This method removes an EventListener from this Component.
	 * 
	 * @param l
	 *            The EventListener to remove.
	 */
	public synchronized void removeAnalyzerListener(ISupportPluginManagerListener l) {
		m_componentsListeners.removeElement(l);
	}    
    
}
