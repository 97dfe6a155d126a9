package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.impl.helpers.ContextHelper;
import com.sap.jpe.engine.impl.helpers.MBeanHelper;

import java.rmi.RemoteException;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Starts the engine inside its host: creates the analyzer model, which syncs the plug-ins folder
 * with the database and starts scheduling, loads the additional jars and the plug-ins, and
 * registers the model in the host's JMX server, where ScheduleExecuter finds it.
 */
public class EngineStarter {

    private static final String SUB_LOC = "impl.common.EngineStarter";

    /** The key under which the model is registered; ScheduleExecuter looks for it. */
    public static final String MODEL_MBEAN_KEY = "SAP_JPEModelMBean";

    /**
     * Set while a model is registered, and null otherwise.
     */
    private static ObjectName mm_modelName = null;

    /**
     * Starts the engine; the naming context must hold the host's services.
     * @return the running model
     */
    public static synchronized IAnalyzerModel start() throws JMException, RemoteException {
        // start and stop both hold the class lock, so two starts cannot run at the same time.
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering: start()");
        // Unregisters a model from an earlier start; registering the same name twice would throw
        // InstanceAlreadyExistsException.
        stop();
        AnalyzerModel model = new AnalyzerModel();
        model.loadAdditionalJars();
        model.loadPlugins();

        // The model is registered under the name that the host's pattern for this node matches.
        ContextHelper ctx = new ContextHelper();
        int nodeID = ctx.getConvenienceAdmin(ctx.getAdminInterface()).getProviderClusterNodeID();
        ObjectName pattern = MBeanHelper.getMBeanPatternNode(MODEL_MBEAN_KEY, String.valueOf(nodeID));
        // Keeps the key properties of the pattern but uses the domain "com.sap.jpe";
        // getKeyPropertyList does not include the domain.
        mm_modelName = new ObjectName("com.sap.jpe", pattern.getKeyPropertyList());
        // StandardMBean exposes the model through IAnalyzerModel, so AnalyzerModel needs no MBean
        // interface of its own.
        ctx.getMBeanServer().registerMBean(new StandardMBean(model, IAnalyzerModel.class), mm_modelName);
        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Exiting: start(), model registered as " + mm_modelName);
        return model;
    }

    /**
     * Unregisters the running model, if there is one.
     */
    public static synchronized void stop() throws JMException {
        // Does nothing when no model is registered, so start can always call it first.
        if (mm_modelName != null) {
            new ContextHelper().getMBeanServer().unregisterMBean(mm_modelName);
            // Cleared only after a successful unregister; if unregisterMBean throws, the name is
            // kept.
            mm_modelName = null;
        }
    }
}
