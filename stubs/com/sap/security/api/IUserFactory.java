/*
 * Stand-in for the host's user-management API (not the host's code): finds users.
 */
package com.sap.security.api;

public interface IUserFactory {

    public ISearchResult getUniqueIDs() throws UMException;

    /**
     * @throws UMException when there is no such user
     */
    public IUser getUserByUniqueName(String uniqueName) throws UMException;
}
