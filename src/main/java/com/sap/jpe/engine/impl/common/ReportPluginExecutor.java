package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IReportPluginExecutorListener;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.plugins.IReportPlugin;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.impl.deploy.StorageUtils;
import com.sap.jpe.engine.impl.event.ReportPluginEvent;
import com.sap.jpe.engine.impl.event.ReportPluginExecutorEvent;
import com.sap.jpe.engine.impl.results.storage.ReportResultsStorageFactory;
import com.sap.jpe.engine.impl.status.ReportPluginLRStatusFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// 
// The execution of plugins through this class. 
//
public class ReportPluginExecutor
	implements Runnable
{
	/**
	 * Sub-location tag passed with every trace call from this class.
	 */
	private static final String SUB_LOC = "impl.common.ReportPluginExecutor";
	
	/**
	 * listeners array.
	 */
	private Vector m_componentsListeners = new Vector();
 	
	/**
	 * report plugin.
	 */
	private IReportPlugin m_reportPlugin = null;
 	
	/**
	 * runtime configuration.
	 */
	private IRuntimeConfiguration m_runtimeConfig = null;
	
	/**
	 * previos plugin results
	 */
	private HashMap m_results = null;
	
	/**
	 * the plugin executor thread
	 */
	private Thread m_thread = null;

	/**
	 * true once the listeners have been told that this run finished
	 */
	private boolean m_finished = false;

	/**
	 * Listeners must be registered before createThread, otherwise they can miss the finish
	 * notification.
	 */
	protected ReportPluginExecutor(IReportPlugin reportPlugin, IRuntimeConfiguration runtimeConfig, HashMap results)
	{		
		m_reportPlugin = reportPlugin;
		m_runtimeConfig = runtimeConfig;
		m_results = results;
	}

	/** 
	 * The method adds listener to the event. 
	 */
	protected synchronized void addReportPluginExecutorListener(IReportPluginExecutorListener l) 
	{
		m_componentsListeners.addElement(l);
	}

	/**
	 * Method removes listener to the event. 
	 */
	protected synchronized void removeReportPluginExecutorListener(IReportPluginExecutorListener l) 
	{
		m_componentsListeners.removeElement(l);
	}

	/**
	 * the thread of execution!
	 */
	public void run()
	{
		// Only Exception is caught; an Error or a ThreadDeath from stopPluginThread skips
		// onErrorOccurs but still runs the finally block.
		try
		{
			if(null == m_results)
			{
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, "Now calling analyze without previous results");
				m_reportPlugin.analyze(m_runtimeConfig, new ReportPluginEvent(this));
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, "Analyze finished");
			}
			else
			{
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, "Now calling analyze with previous results");
				m_reportPlugin.analyze(m_runtimeConfig, m_results, new ReportPluginEvent(this));
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, "Analyze finished");
			}
		} 
		catch(Exception e) 
		{
			onErrorOccurs(e);
		}
		finally
		{
			/*
			 * Nofity the listeners that we are finished the thread (and in case that we went here because an exception 
			 * occurred that means we finished our work so no matter, still, notify the listener)
			 */
			notifyListenersOnFinish();
		}
	} 
	
	/*
	 * this function will run the plugin in a thread
	 */
	public void createThread()
	{
		// Each call starts a new thread, and only the last one can be stopped through
		// stopPluginThread.
		m_thread = new Thread(this);
		m_thread.start();
	}
	
	/*
	 * Stop the plugin thread immediately
	 */
	public void stopPluginThread()
	{
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Report Plugin Executor : Entering : stopPluginThread()");
		// Thread.stop throws ThreadDeath in the target thread, whose finally block in run also
		// notifies the listeners.
		m_thread.stop();
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Report Plugin Executor : Plugin: " + m_runtimeConfig.getId() + " stopped");
		ReportPluginLRStatusFactory rplrs = ReportPluginLRStatusFactory.getInstance();
		/*
		 * Store the life and run status of the plugin as 'stopped'
		 */
		rplrs.storeReportPluginLRStatus(StorageUtils.generateChecksum(m_runtimeConfig), "stopped");		
		// The finally block in run notifies too; listeners hear only the first of the two.
		notifyListenersOnFinish();
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Report Plugin Executor : Exiting : stopPlugin()");
	}
	
	
	
	/**
	 * notify the listeners that we finished doing our stuff....
	 */
	private synchronized void notifyListenersOnFinish()
	{
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering : notifyListenersOnFinish()");
		if (m_finished) return;
		m_finished = true;
		
		ReportPluginExecutorEvent e = new ReportPluginExecutorEvent(this);
		// The loop holds the executor's lock, as adding and removing a listener do.
		for (Iterator iter = m_componentsListeners.iterator(); iter.hasNext();)
		{
			((IReportPluginExecutorListener) iter.next()).onReportPluginFinish(e);
		}
		
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Exiting : notifyListenersOnFinish()");
	}

	/**
	 * The method calls when report plugin add single result to common list. 
	 */
	public void onAddResult(IReportPluginResult result)
	{
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering : onAddResult(IReportPluginResult result)");
		ReportResultsStorageFactory.getInstance().storeReportPluginResult(m_runtimeConfig, result);
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Exiting : onAddResult(IReportPluginResult result)");
	}

	/**
	 * The method calls when report plugin add single result to common list. 
	 */
	 public void onAddResult(IReportPluginResult result, IRuntimeConfiguration rc)
	{
		 JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering : onAddResult(IReportPluginResult result, IRuntimeConfiguration rc)");
		// Stores the result under the given configuration instead of the executor's own, so a
		// plugin can report results for another configuration.
		ReportResultsStorageFactory.getInstance().storeReportPluginResult(rc, result);
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Exiting : onAddResult(IReportPluginResult result, IRuntimeConfiguration rc)"); 
	}

	/**
	 * The method calls when report plugin gets row of result. 
	 */
	public void onAddRowToResultsTable(List row)
	{
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering : onAddRowToResultsTable(List row)");
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Exiting : onAddRowToResultsTable(List row)");
	}
	
	/*
	 * If there was an exception during the run of the plugin then this function will be called
	 */
	public void onErrorOccurs(Exception e)
	{
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering : onErrorOccurs");	
		// The stack trace is appended directly after the plugin ID, with no separator.
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Exception occurs during the run of plugin: " + m_runtimeConfig.getId() + Util.getStackTrace(e));
		ReportPluginLRStatusFactory rplrs = ReportPluginLRStatusFactory.getInstance();
		/*
		 * Store the life and run status of the plugin as 'error'
		 */
		rplrs.storeReportPluginLRStatus(StorageUtils.generateChecksum(m_runtimeConfig), "error");
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Exiting : onErrorOccurs");
	}
	
	public IRuntimeConfiguration getRuntimeConfig()
	{
		return m_runtimeConfig;
	}
}
