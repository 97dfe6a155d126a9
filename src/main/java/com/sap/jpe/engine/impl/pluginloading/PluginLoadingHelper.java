/*
 * Reads XML text out of a plugin jar archive: either the descriptor at dist/JPE-INF/plugins.xml or
 * a per-class configuration file under dist/JPE-INF/xml/. Both lookups find the jar entry, pull
 * its bytes through getFileBytes and turn them into a String using the platform default charset.
 * Failures are not thrown. A missing entry or an IOException is logged as an error, and the method
 * returns null. The File-based methods open and close the archive themselves, while the JarFile
 * overload of getPluginsXML leaves closing to its caller.
 */
package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Helper to read plugins.xml and plugin configuration files
 * from a plugin archive.
 *
 */
public class PluginLoadingHelper
{
	/**
	 * Location tag passed to every trace call in this class.
	 */
	private static final String SUB_LOC ="pluginloading.PluginLoadingHelper";

	public PluginLoadingHelper()
	{
	}

	/**
	 * Opens the archive, delegates to the JarFile overload and closes it. An unreadable or
	 * non-jar file is logged and yields null, so callers must handle null.
	 */
	public String getPluginsXML(File pluginFile)
	{
		try (java.util.jar.JarFile pluginJarFile = new java.util.jar.JarFile(pluginFile))
		{
			return getPluginsXML(pluginJarFile);	
		}
		catch(IOException e)
		{
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    				SUB_LOC ,
    				"Cannot open dist/JPE-INF/plugins.xml file from: " + pluginFile.toString());
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    				SUB_LOC ,
    				Util.getStackTrace(e));
		}
		// Reached only through the catch, meaning opening or closing the archive failed; read
		// errors are already caught inside the JarFile overload, which returns null itself.
		return null;
	}
	
	/**
	 * Does not close pluginJarFile, so the caller can keep using it; returns null when the entry
	 * is absent or reading it fails.
	 */
	public String getPluginsXML(JarFile pluginJarFile)
	{
		String xml = null;
		try
		{
			JarEntry pluginsXMLJarEntry = pluginJarFile.getJarEntry("dist/JPE-INF/plugins.xml");
			if (pluginsXMLJarEntry == null) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
		    				SUB_LOC,
		    				"dist/JPE-INF/plugins.xml is not found in: " + pluginJarFile.getName());
		    	return null;
	    	}
			
			byte[] bytes;
			bytes = getFileBytes(pluginJarFile, pluginsXMLJarEntry);
			
			xml = new String(bytes);
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,
    				SUB_LOC ,
    				"got plugins.xml from " + pluginJarFile.getName());

		}
		catch(IOException e)
		{
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    				SUB_LOC ,
    				"Cannot open dist/JPE-INF/plugins.xml file from: " + pluginJarFile.toString());
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    				SUB_LOC ,
    				Util.getStackTrace(e));
		}
		return xml;
	}
	/**
	 * Copies the whole entry into memory in 1024-byte chunks until read returns -1. The output
	 * buffer starts at the entry's recorded size, so a known size avoids regrowth. An IOException
	 * propagates to the caller after the input stream is closed.
	 */
	private byte[] getFileBytes(JarFile jar, JarEntry entry) throws IOException
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream((int)entry.getSize()); 
		
		byte[] buf = new byte[1024];
		int count;
		BufferedInputStream in = new BufferedInputStream( jar.getInputStream(entry));
		try {
			while ((count = in.read(buf)) > -1) { 
				stream.write(buf, 0, count); 
			} 
		} finally {
			// closed also when read fails
			in.close(); 
		}
		stream.close(); 
		
		return stream.toByteArray(); 
	}
	
	public String getPluginConfig(File pluginFile, String classname)
	{
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,
				SUB_LOC ,
				"Entering: getPluginConfig(File pluginFile, String classname)");
		
		String xml = null;
		JarFile pluginJarFile = null;
		try
		{
			pluginJarFile = new JarFile(pluginFile);
			
			// Example: "com.acme.MyPlugin" splits into com, acme and MyPlugin, and each pass
			// overwrites classname. After the loop it is "MyPlugin.xml", so the lookup path
			// becomes dist/JPE-INF/xml/MyPlugin.xml; a name without dots such as "Foo" gives
			// "Foo.xml".
			StringTokenizer st = new StringTokenizer(classname, ".");	
			while(st.hasMoreTokens())
			{
			// the config file is named after the last dotted segment of the class name
			classname = st.nextToken() + ".xml";
			}
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,
    				SUB_LOC ,
    				"Looking for: " + classname);
			
    		JarEntry pluginsXMLJarEntry = pluginJarFile.getJarEntry("dist/JPE-INF/xml/" + classname);
    		if (pluginsXMLJarEntry == null) {
    			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    					SUB_LOC ,
    					"dist/JPE-INF/xml/" + classname + " is not found in: " + pluginJarFile.getName());

    			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,
    					SUB_LOC ,
    					"Exiting: getPluginConfig(File pluginFile, String classname)");
    			
    	    	return null;
    		}
    		
    		byte[] bytes;

			bytes = getFileBytes(pluginJarFile, pluginsXMLJarEntry);
			
			xml = new String(bytes);
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,
    				SUB_LOC ,
					"Found dist/JPE-INF/xml/" + classname + " from " + pluginJarFile.getName());

    		
		}
		catch(IOException e)
		{
			// If the JarFile constructor failed, pluginJarFile is still null and classname is
			// still the unsplit class name, so the message names the File and the original name.
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    				SUB_LOC ,
					"Cannot open dist/JPE-INF/xml/" + classname + " from: "
					+ (pluginJarFile != null ? pluginJarFile.toString() : pluginFile.toString()));
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,
    				SUB_LOC ,
    				Util.getStackTrace(e));
		}
		finally
		{
			// the archive is closed on every return path
			try
			{
				// A failure to close is only logged; xml keeps whatever was read before.
				if (pluginJarFile != null)
					pluginJarFile.close();
			}
			catch(IOException e)
			{
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
			}
		}
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH,
					SUB_LOC ,
					"Exiting: getPluginConfig(File pluginFile, String classname)");
	
			// Non-null only when the entry was found and read completely.
			return xml;
	
	}
}
