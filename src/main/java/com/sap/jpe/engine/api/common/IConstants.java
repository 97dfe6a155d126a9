package com.sap.jpe.engine.api.common;

import java.io.File;

/**
 * The folders of the engine. They all lie under one home folder, which the system property
 * "jpe.home" sets; without it the home is "jpe" in the system temp folder.
 */
public interface IConstants {

    /**
     * Evaluated once, when the interface is initialized; setting jpe.home later does not move any
     * folder. With java.io.tmpdir "/tmp", the home is "/tmp/jpe".
     */
    public static final String JPE_HOME = System.getProperty("jpe.home",
            System.getProperty("java.io.tmpdir") + File.separator + "jpe");

    /** Backups of undeployed packages and temporary analysis files. */
    public static final String JPE_TEMP = JPE_HOME + File.separator + "temp";

    /** The log files written in offline mode. */
    public static final String JPE_LOGS = JPE_HOME + File.separator + "logs";

    /** The plug-in packages: ".jar" files to deploy and deployed ".bak" files. */
    public static final String JPE_PLUGINS = JPE_HOME + File.separator + "plugins";
}
