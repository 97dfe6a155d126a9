/*
 * Stand-in for the host's tracing API (not the host's code): a Location prints the trace
 * messages whose severity reaches the threshold set by the system property "jpe.log.severity"
 * (100 debug, 200 path, 300 info, 400 warning, 500 error, 600 fatal; default 400) to System.err.
 */
package com.sap.tc.logging;

import java.text.MessageFormat;

public class Location {

    static final int THRESHOLD = Integer.getInteger("jpe.log.severity", 400).intValue();

    private final String m_name;

    Location(String name) {
        m_name = name;
    }

    public static Location getLocation(String name) {
        return new Location(name);
    }

    public boolean beLogged(int severity) {
        return severity >= THRESHOLD;
    }

    public boolean beDebug() {
        return beLogged(100);
    }

    public void debugT(String message, String[] params) {
        print(100, null, message, params, null);
    }

    public void debugT(String subLoc, String message, String[] params) {
        print(100, subLoc, message, params, null);
    }

    public void pathT(String subLoc, String message, String[] params) {
        print(200, subLoc, message, params, null);
    }

    public void infoT(String subLoc, String message, String[] params) {
        print(300, subLoc, message, params, null);
    }

    public void warningT(String subLoc, String message, String[] params) {
        print(400, subLoc, message, params, null);
    }

    public void errorT(String subLoc, String message, String[] params) {
        print(500, subLoc, message, params, null);
    }

    public void fatalT(String subLoc, String message, String[] params) {
        print(600, subLoc, message, params, null);
    }

    public void traceThrowableT(int severity, String subLoc, Throwable t) {
        print(severity, subLoc, "", null, t);
    }

    public void traceThrowableT(int severity, String subLoc, String message, Throwable t) {
        print(severity, subLoc, message, null, t);
    }

    /**
     * Prints one line "SEVERITY name[/subLoc]: message", the parameters put into the message's
     * {0}, {1} ... places, followed by the stack trace of t if there is one.
     */
    void print(int severity, String subLoc, String message, Object[] params, Throwable t) {
        if (!beLogged(severity)) {
            return;
        }
        String[] names = {"DEBUG", "PATH", "INFO", "WARNING", "ERROR", "FATAL"};
        String text = (params == null || params.length == 0) ? message : MessageFormat.format(message, params);
        System.err.println(names[Math.max(0, Math.min(5, severity / 100 - 1))] + " " + m_name
            + (subLoc == null ? "" : "/" + subLoc) + ": " + text);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
