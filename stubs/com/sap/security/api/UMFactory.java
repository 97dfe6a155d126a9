/*
 * Stand-in for the host's user management (not the host's code). Its users are the names that the
 * system property "jpe.users" lists, separated by commas; a user's unique id, unique name and
 * display name are that name.
 */
package com.sap.security.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UMFactory {

    public static IUserFactory getUserFactory() {
        final List users = new ArrayList();
        for (String name : System.getProperty("jpe.users", "").split(",")) {
            if (name.trim().length() > 0) {
                users.add(name.trim());
            }
        }
        return new IUserFactory() {
            public ISearchResult getUniqueIDs() {
                final Iterator it = users.iterator();
                return new ISearchResult() {
                    public int size() {
                        return users.size();
                    }

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        return it.next();
                    }
                };
            }

            public IUser getUserByUniqueName(String uniqueName) throws UMException {
                if (!users.contains(uniqueName)) {
                    throw new UMException("No such user: " + uniqueName);
                }
                return () -> uniqueName;
            }
        };
    }
}
