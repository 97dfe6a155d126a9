package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.deploy.JarClassLoader;

import java.io.IOException;
import java.util.jar.JarFile;

/**
 * This class manages the ClassLoader that is going to be used to load
 * the plugin classes.
 */
public class ClassLoaderManager {
	
	private static ClassLoaderManager instance = null;
	private JarClassLoader m_classloader = null;
	private JarFile[] m_jarfiles = null;
	
	private ClassLoaderManager() {
		
	}
	
	/**
	 * Synchronized so concurrent first calls create only one manager.
	 */
	public static synchronized ClassLoaderManager getInstance(){
		if (instance == null){
			instance = new ClassLoaderManager();
		}
		return instance;
	}
	
	/**
	 * Null until newClassLoader has run; loadClass, findClass and addJarFile throw
	 * NullPointerException before then.
	 */
	public ClassLoader getClassLoader(){
		return m_classloader;
	}
	
	/**
	 * Replaces any earlier loader; classes already loaded through it stay bound to the old one.
	 * The archives opened for the earlier loader are closed: a loader reads them by name only.
	 */
	public void newClassLoader(ClassLoader parent, JarFile[] jarfiles){
		for (int i = 0; m_jarfiles != null && i < m_jarfiles.length; i++) {
			try {
				if (m_jarfiles[i] != null)
					m_jarfiles[i].close();
			} catch (IOException e) {
				AnalyzerLogger.err(Util.getStackTrace(e));
			}
		}
		m_jarfiles = jarfiles;
		m_classloader = new JarClassLoader(parent, jarfiles);
	}
	
	public Class loadClass(String classname) throws ClassNotFoundException{
		return m_classloader.loadClass(classname);
	}

	
	public Class findClass(String classname) throws ClassNotFoundException{
		return m_classloader.findClass(classname);
	}
	
	public void addJarFile(JarFile jarfile){
		m_classloader.addJar(jarfile);
	}


}
