/*
 * Stand-in for the host's user-management API (not the host's code): a failed user lookup.
 */
package com.sap.security.api;

public class UMException extends Exception {

    public UMException(String message) {
        super(message);
    }
}
