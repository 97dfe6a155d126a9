/*
 * Stand-in for the host's JMX naming helper (not the host's code): builds the ObjectName
 * patterns "*:type=<key>,*" and "*:type=<key>,node=<node id>,*", with ",name=<name>" when a name
 * is given. An MBean registered as "<domain>:type=<key>,node=<node id>" matches both.
 */
package com.sap.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory {

    public static ObjectName getPatternForServerChild(String key, String name) throws MalformedObjectNameException {
        return new ObjectName("*:type=" + key + (name == null ? "" : ",name=" + name) + ",*");
    }

    public static ObjectName getPatternForServerChildPerNode(String key, String nodeID, String name)
            throws MalformedObjectNameException {
        return new ObjectName("*:type=" + key + ",node=" + nodeID + (name == null ? "" : ",name=" + name) + ",*");
    }
}
