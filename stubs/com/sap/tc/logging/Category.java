/*
 * Stand-in for the host's logging API (not the host's code): a Category logs the messages whose
 * severity reaches the threshold of the system property "jpe.log.severity" (see Location).
 */
package com.sap.tc.logging;

public class Category {

    public static final Category APPLICATIONS = new Category("/Applications");

    private final String m_name;

    private Category(String name) {
        m_name = name;
    }

    public static Category getCategory(Category parent, String name) {
        return new Category(parent.m_name + "/" + name);
    }

    public boolean beLogged(int severity) {
        return severity >= Location.THRESHOLD;
    }

    public void infoT(Location location, String message, String[] params) {
        location.print(300, m_name, message, params, null);
    }

    public void warningT(Location location, String message, String[] params) {
        location.print(400, m_name, message, params, null);
    }

    public void errorT(Location location, String message, String[] params) {
        location.print(500, m_name, message, params, null);
    }

    public void fatalT(Location location, String message, String[] params) {
        location.print(600, m_name, message, params, null);
    }
}
