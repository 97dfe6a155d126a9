/*
 * Runs a scheduled report plug-in when a timeout event arrives: timeout() obtains an analyzer
 * model and calls executeReportPlugin with the runtime configuration and result map given at
 * construction. The model is found in a chain of lookups: a JNDI lookup of "adminadapter" yields
 * the engine administrator, and that gives the provider cluster node ID. The ID goes into an MBean
 * name pattern, and a JMX proxy typed as IAnalyzerModel forwards calls to the first matching
 * MBean. When a lookup step fails, the failure is traced and the timeout ends without running
 * anything.
 */
package com.sap.jpe.engine.impl.scheduling;

import com.sap.engine.services.adminadapter.interfaces.ConvenienceEngineAdministrator;
import com.sap.engine.services.adminadapter.interfaces.RemoteAdminInterface;
import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.exception.PluginNotDeployedException;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.helpers.ContextHelper;
import com.sap.jpe.engine.impl.helpers.MBeanHelper;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ScheduleExecuter implements TimeoutListener
{
	private static String SUB_LOC = "imple.scheduling.ScheduleExecutor";
	private IRuntimeConfiguration rc;
	/**
	 * Handed unchanged to executeReportPlugin on each timeout; stays null when the one-argument
	 * constructor is used.
	 */
	private HashMap m_results;

	public ScheduleExecuter(IRuntimeConfiguration rcfg)
	{
		super();
		this.rc = rcfg;
		this.m_results = null;
	}

	public ScheduleExecuter(IRuntimeConfiguration rcfg, HashMap rpResult)
	{
		super();
		this.rc = rcfg;
		this.m_results = rpResult;
	}

	/**
	 * 
	 * @see com.sap.engine.services.timeout.TimeoutListener#timeout()
	 */
	public void timeout()
	{
		/*
		 * Received time out event. get access to MBean Server. 
		 */
		IAnalyzerModel am= this.getAnalyzerModel();
		// null when the model could not be reached; the reason is already traced
		if (am == null) {
			return;
		}
		try {
			// Only PluginNotDeployedException is caught here, and it is traced at PATH level
			// rather than ERROR; any other exception from the plug-in run reaches the caller of
			// timeout().
			am.executeReportPlugin(rc, this.m_results);
		} catch (PluginNotDeployedException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,SUB_LOC,"Scheduled plug-in cannot run. \n" +Util.getStackTrace(e));
		} 
 
	}

	/**
	 * @see com.sap.engine.services.timeout.TimeoutListener#check()
	 */
	public boolean check()
	{
		// Returns the constant false on every call; timeout() does not consult it.
		return false;
	}


	/**
	 * No model is cached, so every timeout repeats the whole lookup chain and builds a fresh
	 * proxy.
	 */
	private IAnalyzerModel getAnalyzerModel()
	{
		// Each lookup step that fails is traced and ends the lookup with null.
		int clusterID = 0;
		InitialContext ctx = null;
		try {
			ctx=new InitialContext();
		} catch (NamingException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,"No naming context. \n" +Util.getStackTrace(e));
			return null;
		}
		Object object=null;
		try {
			object=ctx.lookup("adminadapter");
		} catch (NamingException e1) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,"No admin adapter. \n" +Util.getStackTrace(e1));
			return null;
		} finally {
			// The context is closed in finally whether or not the lookup succeeded; a failure to
			// close is only traced, so a successful lookup still goes on.
			try {
				ctx.close();
			} catch (NamingException e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,Util.getStackTrace(e));
			}
		}
		// The bound object must implement RemoteAdminInterface, otherwise this cast throws
		// ClassCastException.
		RemoteAdminInterface adminInterface=(RemoteAdminInterface)object;
		ConvenienceEngineAdministrator convenienceEngineAdministrator=null;
		try {
			convenienceEngineAdministrator = adminInterface.getConvenienceEngineAdministrator();
		} catch (RemoteException e2) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,"No engine administrator. \n" +Util.getStackTrace(e2));
			return null;
		}
		try {
			clusterID= convenienceEngineAdministrator.getProviderClusterNodeID();
		} catch (RemoteException e3) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,"No provider node ID. \n" +Util.getStackTrace(e3));
			return null;
		}
	   
		ContextHelper contextHelper = new ContextHelper();
		MBeanServer mBeanServer = contextHelper.getMBeanServer();
		// The node ID is passed as its decimal string, so node ID 5 becomes "5" in the name
		// pattern.
		ObjectName mBeanPatternNode = MBeanHelper.getMBeanPatternNode("SAP_JPEModelMBean", String.valueOf(clusterID));
		
		Set mBeanNames = mBeanServer.queryNames(mBeanPatternNode,null);
		// Takes whichever name the Set iterator yields first; if several names match, the choice
		// follows the Set's iteration order.
		ObjectName mBeanNameNode=(ObjectName)mBeanNames.iterator().next();
		
		// The false argument builds a plain proxy that is not a NotificationBroadcaster; each
		// IAnalyzerModel call becomes an MBean server invocation on mBeanNameNode.
		IAnalyzerModel iAnalyzerModel = (IAnalyzerModel) MBeanServerInvocationHandler.newProxyInstance(mBeanServer, mBeanNameNode,IAnalyzerModel.class,false);

		return iAnalyzerModel;
	}

}
