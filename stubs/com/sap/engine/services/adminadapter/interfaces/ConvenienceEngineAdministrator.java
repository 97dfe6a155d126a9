/*
 * Stand-in for the host's admin adapter API (not the host's code): facts about this node.
 */
package com.sap.engine.services.adminadapter.interfaces;

import java.rmi.RemoteException;

public interface ConvenienceEngineAdministrator {

    /**
     * @return the id of the cluster node that provides the admin adapter
     */
    public int getProviderClusterNodeID() throws RemoteException;
}
