/*
 * Runs report plugins and tracks one run per runtime configuration, keyed by the configuration's
 * checksum. analyze clears any stored result, loads the plugin class by name through
 * ClassLoaderManager, wraps a new instance in a ReportPluginExecutor, records it in the executor
 * map and starts its thread. The map entry is what marks a configuration as running;
 * onReportPluginFinish removes it and then informs the registered manager listeners. Status
 * queries combine that map with the stored result and the last-run status held by the storage and
 * status factories.
 */
package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IReportPluginExecutorListener;
import com.sap.jpe.engine.api.common.IReportPluginManagerListener;
import com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.event.IReportPluginExecutorEvent;
import com.sap.jpe.engine.api.plugins.IReportPlugin;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.api.status.IReportPluginStatus;
import com.sap.jpe.engine.impl.deploy.StorageUtils;
import com.sap.jpe.engine.impl.event.ReportPluginExecutorEvent;
import com.sap.jpe.engine.impl.event.ReportPluginManagerEvent;
import com.sap.jpe.engine.impl.pluginloading.ClassLoaderManager;
import com.sap.jpe.engine.impl.results.storage.ReportResultsStorageFactory;
import com.sap.jpe.engine.impl.status.ReportPluginLRStatusFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The manager also listens to every executor it starts, so finish events of all its runs come back
 * to this one instance.
 */
public class ReportPluginManager extends PluginManager implements
		IReportPluginExecutorListener {

	/**
	 * Passed as the sub-location of every trace call made by this class.
	 */
	private static String SUB_LOC = "impl.common.ReportPluginManager";

	/**
	 * Maps the Long checksum key of a runtime configuration to its live ReportPluginExecutor; an
	 * entry exists only while that run is in progress. Runs finish on their own threads, so the map
	 * is synchronized.
	 */
	private Map m_pluginExecutorMap;
	private HashMap m_pluginExecutorThreadMap;
	private IPluginConfiguration m_pluginConfig = null;
	private boolean m_refLoaded = false;
	private boolean m_libLoaded = false;
	private boolean m_pluginLoaded = false;

	private Vector m_componentListeners;

	/**
	 * The unique id of the plugin configuration is passed to the base manager as the plugin id,
	 * and the configuration itself is kept for getPluginConfig.
	 */
	public ReportPluginManager(IPluginConfiguration pluginConfig,
			String pluginClassName, String pluginVersion) {
		super(pluginClassName, pluginConfig.getUniqueId(), pluginVersion);

		m_pluginExecutorMap = Collections.synchronizedMap(new HashMap());
		m_pluginExecutorThreadMap = new HashMap();

		m_componentListeners = new Vector();

		m_pluginConfig = pluginConfig;
		// 2 = report plugin
		setPluginType(2);
	}

	protected IPluginConfiguration getPluginConfig() {
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,
			SUB_LOC, "getPluginConfig()");
		return m_pluginConfig;
	}

	/**
	 * The stored result is removed before the new run starts, so until the run stores a new one,
	 * getStatus reports 0 (running, no result) rather than an old result.
	 */
	protected void analyze(IRuntimeConfiguration rc, HashMap results) {
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Entering : analyze(IRuntimeConfiguration rc, IResults rw)");

		// delete old result if any
		ReportResultsStorageFactory.getInstance().removeReportPluginResult(rc);

		// @ToDo implement loading of libraries.
		loadLibraries();

		// load the references
		loadReferences();

		// create a plugin executor and start analyze
		// if cannot create plugin return
		ReportPluginExecutor rpe = addPluginExecutor(rc, results);
		// A null executor means the plugin class could not be loaded or instantiated; the failure
		// has already been logged and no run is started.
		if (rpe != null) {
			// The listener is added before createThread, so the executor already knows this
			// manager when its thread starts.
			rpe.addReportPluginExecutorListener(this);
			rpe.createThread();
		}

		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Exiting : analyze(IRuntimeConfiguration rc, IResults rw)");
	}

	/*
	 * @ToDo implement loading of a library.
	 */
	private void loadLibraries() {
	}

	/*
	 * @ToDo implement loading of a reference.
	 */
	private void loadReferences() {
	}

	/*
	 * @ToDo: only the class is told to the class loaded and it's used in reflection.
	 */
	private void loadPluginClass() {
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Entering : loadPluginClass()");

		// The class is loaded once per manager; the flag is set even after a
		// ClassNotFoundException, so later calls do not try again.
		if (!m_pluginLoaded) {
			try {
				ClassLoaderManager.getInstance().loadClass(getPluginClassName());
			} catch (ClassNotFoundException e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
					SUB_LOC,
						"Error loading plugin class: " + getPluginClassName());
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
					SUB_LOC, Util.getStackTrace(e));
			}
			m_pluginLoaded = true;
		}

		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Exiting : loadPluginClass()");
	}

	/**
	 * Returns null when any of the three caught exceptions occurs, and the map is then left
	 * unchanged.
	 */
	private ReportPluginExecutor addPluginExecutor(IRuntimeConfiguration rc,
			HashMap results) {
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Entering : addPluginExecutor(IRuntimeConfiguration rc, IResults rw)");

		ReportPluginExecutor rpe = null;
		try {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,
				SUB_LOC, "Loading class: " + getPluginClassName());
			// The class is resolved by name on every call, and each run gets a fresh plugin
			// instance.
			Class cls = ClassLoaderManager.getInstance().loadClass(
					getPluginClassName());
			// newInstance needs an accessible no-argument constructor; otherwise it raises the
			// InstantiationException or IllegalAccessException caught below.
			IReportPlugin rp = (IReportPlugin) cls.newInstance();
			rpe = new ReportPluginExecutor(rp, rc, results);
			// A second run for a configuration with the same checksum replaces the earlier entry,
			// so only the newest executor counts as running and can be stopped.
			m_pluginExecutorMap.put(encodeRuntimeConfigToKey(rc), rpe);
		} catch (InstantiationException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
				SUB_LOC, "InstantiationException");
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
				SUB_LOC, Util.getStackTrace(e));
		} catch (IllegalAccessException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
				SUB_LOC, "IllegalAccessException");
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
				SUB_LOC, Util.getStackTrace(e));
		} catch (ClassNotFoundException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
				SUB_LOC, "ClassNotFoundException");
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
				SUB_LOC, Util.getStackTrace(e));
		}
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Exiting : addPluginExecutor(IRuntimeConfiguration rc, IResults rw)");

		// Holds the executor only when it was created and put in the map.
		return rpe;
	}

	/*
	 * @about compute the actual status of the plugin.
	 */
	protected int getStatus(IRuntimeConfiguration rc) {
		// is the plugin running?
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Entering : getStatus(IRuntimeConfiguration rc)");
		// Codes: running with no result 0, running with a result 1, idle with no result 2, idle
		// with a valid result 3, idle with an invalid result 4. For example, a finished run whose
		// stored result fails the validity check gives 4.
		if (!isPluginRunning(rc)) {
			// the plugin is not running
			// check if there is any result
			if (ReportResultsStorageFactory.getInstance().getReportPluginResult(
					rc) == null) {
				JPELogger
						.getJPELogger()
						.trace(
								JPELogger.JPETraceLevel.DEBUG,
								SUB_LOC,
								"Report Plugin Manager : The Report Plugin is not running, there are no results");
				return 2;
			} else {
				if (isResultValid(rc)) {
					JPELogger
							.getJPELogger()
							.trace(
									JPELogger.JPETraceLevel.DEBUG,
									SUB_LOC,
									"Report Plugin Manager : The Report Plugin is not running, there are valid results");
					return 3;
				} else {
					JPELogger
							.getJPELogger()
							.trace(
									JPELogger.JPETraceLevel.DEBUG,
									SUB_LOC,
									"Report Plugin Manager : The Report Plugin is not running, there are invalid results");
					return 4;
				}
			}
		} else {
			// the plugin is running
			// check if there is any result presented previously
			if (ReportResultsStorageFactory.getInstance().getReportPluginResult(
					rc) == null) {
				JPELogger
						.getJPELogger()
						.trace(
								JPELogger.JPETraceLevel.DEBUG,
								SUB_LOC,
								"Report Plugin Manager : The Report Plugin is running, there are no results");
				return 0;
			} else {
				JPELogger
						.getJPELogger()
						.trace(
								JPELogger.JPETraceLevel.DEBUG,
								SUB_LOC,
								"Report Plugin Manager : The Report Plugin is running, there are valid results");
				// While running, validity is not checked; any stored result gives 1.
				return 1;
			}

		}
	}

	/**
	 * Builds a string status rather than the numeric code of getStatus, starting from the defaults
	 * "idle", "no result" and "ok" set by ReportPluginStatus.
	 */
	protected IReportPluginStatus getReportPluginStatus(IRuntimeConfiguration rc) {
		// is the plugin running?
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Entering : getStatus(IRuntimeConfiguration rc)");
		// The fields are set one by one with no lock, so a run that finishes during this call can
		// give a run status and a result status read at different moments.
		ReportPluginStatus status = new ReportPluginStatus();
		if (isPluginRunning(rc)) {
			status.setRunStatus("running");
		}
		if (ReportResultsStorageFactory.getInstance().getReportPluginResult(
				rc) != null) {
			if (isResultValid(rc)) {
				status.setResultStatus("valid result");
			} else {
				status.setResultStatus("no valid result");
			}
		}
		// The last-run status is looked up by the same checksum used as the executor map key; a
		// null keeps the default "ok".
		String lrstatus = ReportPluginLRStatusFactory.getInstance().getReportPluginLRStatus(
				StorageUtils.generateChecksum(rc));
		if( lrstatus != null) {
			status.setLastRunStatus(lrstatus);
		}
		return status;
	}

	/**
	 * A null configuration counts as having no valid result, and the storage factory is not
	 * called.
	 */
	private boolean isResultValid(IRuntimeConfiguration rc) {
		if (rc != null) {
			return (ReportResultsStorageFactory.getInstance()
					.isResultValid(rc));
		} else {
			return false;
		}
	}

	/*
	 * @about checks if the plugin is still running
	 */
	protected boolean isPluginRunning(IRuntimeConfiguration rc) {
		// Running means an executor entry exists for the checksum, so a run counts as running from
		// the moment its executor is added until its finish event removes it.
		ReportPluginExecutor rpe = (ReportPluginExecutor) m_pluginExecutorMap
				.get(encodeRuntimeConfigToKey(rc));
		if (rpe == null) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * @about returns the result of a valid run
	 */
	protected IReportPluginResult getValidResult(IRuntimeConfiguration rc) {
		// Returns null both for a null configuration and for a stored result that is missing or
		// not valid.
		if( rc != null) {
			if(ReportResultsStorageFactory.getInstance().isResultValid(rc)) {
				return ReportResultsStorageFactory.getInstance().getReportPluginResult(rc);
			}
		}
		return null;
	}

	/*
	 * @about stops the operation of the executor belonging to the provided
	 *        runtime configuration.
	 */
	public void stop(IRuntimeConfiguration rc) {
		JPELogger.getJPELogger().trace(
				JPELogger.JPETraceLevel.PATH,
				SUB_LOC,
				"Report Plugin Manager : Entering: stop(IRuntimeConfiguration rc)");
		// Only signals the executor; the map entry stays until onReportPluginFinish removes it, so
		// isPluginRunning stays true until the thread reports back.
		ReportPluginExecutor rpe = (ReportPluginExecutor) m_pluginExecutorMap
				.get(encodeRuntimeConfigToKey(rc));
		if (rpe != null) {
			rpe.stopPluginThread();
		}
		JPELogger.getJPELogger().trace(
				JPELogger.JPETraceLevel.PATH,
				SUB_LOC,
				"Report Plugin Manager : Exiting: stop(IRuntimeConfiguration rc)");
	}

	/**
	 * Wrapping the checksum in a Long gives a map key compared by value, so two configurations
	 * with the same checksum share one entry.
	 */
	private Long encodeRuntimeConfigToKey(IRuntimeConfiguration rc) {
		return new Long(StorageUtils.generateChecksum(rc));
	}

	public void onReportPluginFinish(IReportPluginExecutorEvent e) {
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Entering : onReportPluginFinish(ReportPluginExecutorEvent e)");
		// The key is recomputed from the configuration carried by the event, so it must give the
		// same checksum as when the executor was added.
		IRuntimeConfiguration rc = e.getRuntimeConfig();
		Long key = encodeRuntimeConfigToKey(rc);
		// Removing the executor before notifying lets listeners already see the plugin as not
		// running. Only the finished executor is removed, not a newer run of the same key.
		m_pluginExecutorMap.remove(key, ((ReportPluginExecutorEvent) e).getSource());
		notifyOnReportPluginFinish(rc);
		JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.PATH,
						SUB_LOC,
						"Report Plugin Manager : Exiting : onReportPluginFinish(ReportPluginExecutorEvent e)");
	}

	/**
	 * Listener add and remove are synchronized on this manager; notification iterates over a copy
	 * of the listeners, while a run's finish callback arrives.
	 */
	public synchronized void addListener(IReportPluginManagerListener l) {
		m_componentListeners.addElement(l);
	}

	public synchronized void removeListener(IReportPluginManagerListener l) {
		m_componentListeners.removeElement(l);
	}

	/**
	 * Each listener gets the same event, with this manager as source and the finished
	 * configuration.
	 */
	private void notifyOnReportPluginFinish(IRuntimeConfiguration rc) {
		ReportPluginManagerEvent e = new ReportPluginManagerEvent(this, rc);
		// The snapshot taken by toArray lets listeners be added or removed during notification
		// without changing the current round.
		Object[] listeners = m_componentListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			IReportPluginManagerListener l = (IReportPluginManagerListener) listeners[i];
			l.onReportPluginFinish(e);
		}
	}

}
