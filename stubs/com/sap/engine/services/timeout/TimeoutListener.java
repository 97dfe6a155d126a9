/*
 * Stand-in for the host's timeout service API (not the host's code): a listener that the
 * TimeoutManager calls when it is due.
 */
package com.sap.engine.services.timeout;

public interface TimeoutListener {

    public void timeout();

    public boolean check();
}
