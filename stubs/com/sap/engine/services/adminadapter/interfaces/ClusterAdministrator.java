/*
 * Stand-in for the host's admin adapter API (not the host's code): administers the cluster; the
 * engine calls nothing on it.
 */
package com.sap.engine.services.adminadapter.interfaces;

public interface ClusterAdministrator {
}
