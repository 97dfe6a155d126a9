/*
 * Stand-in for the host's admin adapter API (not the host's code): the entry to the cluster's
 * administration, bound in naming as "adminadapter". host.Host binds one for a single node.
 */
package com.sap.engine.services.adminadapter.interfaces;

import java.rmi.RemoteException;

public interface RemoteAdminInterface {

    public ClusterAdministrator getClusterAdministrator() throws RemoteException;

    public ConvenienceEngineAdministrator getConvenienceEngineAdministrator() throws RemoteException;
}
