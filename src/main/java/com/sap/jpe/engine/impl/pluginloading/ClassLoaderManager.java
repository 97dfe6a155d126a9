package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.impl.deploy.JarClassLoader;

import java.util.jar.JarFile;

/**
 * This class manages the ClassLoader that is going to be used to load
 * the plugin classes.
 */
public class ClassLoaderManager {
	
	private static ClassLoaderManager instance = null;
	private JarClassLoader m_classloader = null;
	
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
	 */
	public void newClassLoader(ClassLoader parent, JarFile[] jarfiles){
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
