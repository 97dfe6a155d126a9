/*
 * Stand-in for the host's user-management API (not the host's code): a user.
 */
package com.sap.security.api;

public interface IUser {

    public String getDisplayName();
}
