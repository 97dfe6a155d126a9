/*
 * Stand-in for the host's user-management API (not the host's code): the ids a search found.
 */
package com.sap.security.api;

import java.util.Iterator;

public interface ISearchResult extends Iterator {

    public int size();
}
