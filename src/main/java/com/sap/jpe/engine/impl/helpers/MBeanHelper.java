/*
 * Static helpers that build JMX ObjectName patterns for server child MBeans through
 * ObjectNameFactory, either across the server or for one given node. Both log any failure and
 * return null instead of throwing, so callers must check the result before querying with it.
 */
package com.sap.jpe.engine.impl.helpers;

import com.sap.jmx.ObjectNameFactory;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class MBeanHelper
{
    /*
     * method: getMBeanPattern
     */
    public static ObjectName getMBeanPattern(String key)
    {
        ObjectName name = null;

        try {
            // The second argument is always passed as null, in this method and in the per-node
            // variant.
            name = ObjectNameFactory.getPatternForServerChild(key, null);
        }
        catch (MalformedObjectNameException e)
        {
            AnalyzerLogger.err("Problem while getting pattern " + key + ": \n" + Util.getStackTrace(e));
        }
        catch (Exception e)
        {
            AnalyzerLogger.err("Exception while getting pattern " + key + ":\n " + Util.getStackTrace(e));
        }

        // Null whenever the factory threw, whether MalformedObjectNameException or any other
        // exception.
        return name;
    }

    /*
     * method: getMBeanPatternNode
     */
    public static ObjectName getMBeanPatternNode(String key, String nodeID)
    {
        ObjectName name = null;

        try
        {
            // nodeID is passed through unchanged, so a malformed value surfaces only as a logged
            // error and a null return.
            name = ObjectNameFactory.getPatternForServerChildPerNode(key, nodeID, null);
        }
        catch (MalformedObjectNameException e)
        {
            AnalyzerLogger.err("Problem while getting pattern " + key + " on node " + nodeID + ": \n" + Util.getStackTrace(e));
        }
        catch (Exception e)
        {
            AnalyzerLogger.err("Exception while getting pattern " + key + " on node " + nodeID + ": \n" + Util.getStackTrace(e));
        }

        return name;
    }
}
