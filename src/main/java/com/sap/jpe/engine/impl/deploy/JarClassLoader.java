package com.sap.jpe.engine.impl.deploy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Loads plug-in classes and resources from the plug-in archives. The archives end in ".bak";
 * URLClassLoader reads any URL that does not end in "/" as a jar.
 */
public class JarClassLoader extends URLClassLoader {

    /**
     * Null slots, left by archives that could not be opened, are skipped.
     */
    public JarClassLoader(ClassLoader parent, JarFile[] jarfiles) {
        // Starts with no URLs, so that null slots can be skipped when the archives are added one
        // by one.
        super(new URL[0], parent);
        // A null array gives a loader with no archives.
        for (int i = 0; jarfiles != null && i < jarfiles.length; i++) {
            if (jarfiles[i] != null) {
                addJar(jarfiles[i]);
            }
        }
    }

    public void addJar(JarFile jarfile) {
        try {
            // Builds the URL from the archive's file path; it does not end in "/", so it is read
            // as a jar.
            addURL(new File(jarfile.getName()).toURI().toURL());
        } catch (MalformedURLException e) {
            // Rethrown unchecked, with the archive's name as the message.
            throw new IllegalArgumentException(jarfile.getName(), e);
        }
    }

    /**
     * Looks in the archives only, not in the parent.
     */
    public Class findClass(String name) throws ClassNotFoundException {
        // Widens the protected findClass to public, so callers can search only the archives and
        // skip the parent.
        return super.findClass(name);
    }
}
