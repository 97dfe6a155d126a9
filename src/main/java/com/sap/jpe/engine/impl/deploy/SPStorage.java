package com.sap.jpe.engine.impl.deploy;

import com.sap.jpe.engine.api.common.IConstants;
import com.sap.jpe.engine.api.common.deploy.IDeployment;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.pluginloading.PluginLoadingHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * Keeps plugin packages in the JPE_PLUGINS table with columns NAME, FILE, PROPERTIES and
 * UPDATE_TIME. The connection is transient, so it is not carried across serialization.
 */
public class SPStorage implements IDeployment, Serializable {
	transient DBClient dbc;
	transient Connection conn;
	static final String NAME = "NAME";
	static final String FILE = "FILE";
	static final String PROPERTIES = "PROPERTIES";
	static final String UPDATE_TIME = "UPDATE_TIME";
	private static String SUB_LOC = "impl.deploy.SPStorage";
	
	/**
	 * If getting the connection fails, the error is only logged and conn stays null. Every later
	 * query then fails inside its own try block and returns an empty or failure result.
	 */
	public SPStorage(){
		try{
			dbc = new DBClient();
			conn = dbc.getConnection();
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
	}
	
	/**
	 * Returns an empty list, never null, when the query fails.
	 */
	public List getDeployedPackages() {
		String name = null;
		List names = new ArrayList();
		String query = "select "+NAME +
							" from JPE_PLUGINS";
		try{
			PreparedStatement ps = conn.prepareStatement(query);
			try{
				ResultSet rs = ps.executeQuery();
				try{
					while(rs.next()){
						name = rs.getString(1);
						names.add(name);
					}
				}
				finally{
					rs.close();
				}
			}
			finally{
				ps.close();
			}
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		return names;
	}//getDeployedPackages

	/**
	 * Fails with false when the jar holds no plugins.xml. Otherwise the XML text is passed on
	 * under the key "XML" in the properties map.
	 */
	public boolean deployPackage(String packageName,
		byte[] binaryPackageContent) {
		//generate Map out of plugins.xml file as string to work with the other deploy function
		String xmlString = getPluginsXmlString(binaryPackageContent);
		if (xmlString == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC ,"No plugins.xml");
			return false;
		}
		Map properties = new HashMap();
		properties.put("XML", xmlString);
		
		return deployPackage(packageName, binaryPackageContent, properties);
	}//deployPackage
	
	private String getPluginsXmlString(byte[] bytes) {
		//read the plugins.xml file of the jar bytes as string
		JarFile jarFile = null;
		File tempFile = null;
		String pluginsxml = null;
		try {
			// The jar bytes have to be written to a real file so that JarFile can read the
			// plugins.xml entry from them; the file is closed and deleted at the end.
			tempFile = File.createTempFile("sptemp", "tmp");
			String file = tempFile.getAbsolutePath();
			this.writeBytesToFile(file, bytes);	
			jarFile = new JarFile(file);		
			pluginsxml = new PluginLoadingHelper().getPluginsXML(jarFile);
			if (pluginsxml == null) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC ,"Could not find plugins.xml file in: " + jarFile.getName());
			}

		} catch (IOException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC , Util.getStackTrace(e));
			return null;
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException e) {
				AnalyzerLogger.err(Util.getStackTrace(e));
			}
			if (tempFile != null) {
				tempFile.delete();
			}
		}
		return pluginsxml;
	}

	public boolean deployPackage(String packageName,
		byte[] binaryPackageContent, Map properties) {
	
		// Deploying is a delete followed by an insert under the same NAME, in one transaction, so
		// a failed insert keeps the previous version. Undeploying first also copies any existing
		// binary into the temp folder, so a redeploy keeps the previous version there.
		try{
			conn.setAutoCommit(false);
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
			return false;
		}
		undeployPackage(packageName);
		
		// The properties are copied into a HashMap because a HashMap is Serializable, and
		// objectToBytes needs that for the PROPERTIES column.
		HashMap props = new HashMap(properties);//wrapper in case someone tries to modify the properties
		
		//here we check and make sure that the caller provided the XML String from the plugins.xml
		//in properties or we generate it
		String xmlString = (String)props.get("XML");
		if (xmlString == null || xmlString.length() == 0) {
			xmlString = getPluginsXmlString(binaryPackageContent);
			props.put("XML", xmlString);
		}
		
		try{
			String UPDATE_PACKAGE_STMT = "insert into JPE_PLUGINS"+
					"("+NAME +","+FILE +", "+PROPERTIES +", "+UPDATE_TIME+") VALUES (?, ?, ?, ?)";

			PreparedStatement ps = null;
			ps = conn.prepareStatement(UPDATE_PACKAGE_STMT);
			try{
				ps.setString(1,packageName);
				ps.setBytes(2,binaryPackageContent);
				byte [] bytes = StorageUtils.objectToBytes(props);
				ps.setBytes(3,bytes);
				// UPDATE_TIME holds the deploy time in epoch milliseconds.
				ps.setLong(4, System.currentTimeMillis());
				
				ps.executeUpdate();
			}
			finally{
				ps.close();
			}
			conn.commit();
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
			try{
				conn.rollback();
			}
			catch(Exception re){
				AnalyzerLogger.err(Util.getStackTrace(re));
			}
			return false;
		}
		finally{
			try{
				conn.setAutoCommit(true);
			}
			catch(Exception e){
				AnalyzerLogger.err(Util.getStackTrace(e));
			}
		}
		return true;
	}//deployPackage


	/**
	 * If several rows share the name, the last one read wins. Returns null when there is no row or
	 * the query fails.
	 */
	public byte[] getBinaryPackageContent(String packageName) {
		byte[] bytes = null;
		String query = "select "+FILE +
							" from JPE_PLUGINS" + 
							" where "+NAME + " = ?";
		try{
			PreparedStatement ps = conn.prepareStatement(query);
			try{
				ps.setString(1, packageName);
				ResultSet rs = ps.executeQuery();
				try{
					while(rs.next()){
						bytes = rs.getBytes(1);
					}
				}
				finally{
					rs.close();
				}
			}
			finally{
				ps.close();
			}
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		return bytes;
	}//getBinaryPackageContent

	/**
	 * Returns true even when no row matched, so success means only that the delete ran without
	 * error.
	 */
	public boolean undeployPackage(String packageName) {
		boolean isSuccess = false;
		byte [] bytes = getBinaryPackageContent(packageName);
		if (bytes != null) {//get the file based on packageName and save it in the temp folder under package name
			this.writeBytesToFile(IConstants.JPE_TEMP + File.separator + packageName, bytes);
		}
		
		String query = "delete from JPE_PLUGINS" +
							" where "+NAME + " = ?";
		try{
			PreparedStatement ps = conn.prepareStatement(query);
			try{
				ps.setString(1, packageName);
				ps.executeUpdate();
			}
			finally{
				ps.close();
			}
			isSuccess = true;
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		return isSuccess;
	}

	/**
	 * Fails with false for an unknown package. When the caller leaves out "XML", it is regenerated
	 * from the stored binary.
	 */
	public boolean setPackageProperties(String packageName, Map properties) {
		Map currentProps = getPackageProperties(packageName);
		if (currentProps == null) {
			return false;
		}
		HashMap props = new HashMap(properties);//wrapper in case someone tries to modify the properties
		
		//here we check and make sure that the caller provided the XML String from the plugins.xml
		//in properties or we generate it
		String xmlString = (String)props.get("XML");
		if (xmlString == null || xmlString.length() == 0) {
			xmlString = getPluginsXmlString(getBinaryPackageContent(packageName));
			props.put("XML", xmlString);
		}
		
		byte[] bytes = StorageUtils.objectToBytes(props);
		
		try{
			String UPDATE_PACKAGE_STMT = "update JPE_PLUGINS"+
					" set "+PROPERTIES +" = ?"+ 
					" where "+NAME + " = ?";
			
			PreparedStatement ps = null;
			ps = conn.prepareStatement(UPDATE_PACKAGE_STMT);
			try{
				ps.setBytes(1,bytes);
				ps.setString(2,packageName);
				ps.executeUpdate();
			}
			finally{
				ps.close();
			}
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
			return false;
		}		
		return true;
	}//setPackageProperties

	public Map getPackageProperties(String packageName) {
		byte[] bytes = null;
		String query = "select "+PROPERTIES +
		" from JPE_PLUGINS" + 
		" where "+NAME + " = ?";
		try{
			PreparedStatement ps = conn.prepareStatement(query);
			try{
				ps.setString(1, packageName);
				ResultSet rs = ps.executeQuery();
				try{
					while(rs.next()){
						bytes = rs.getBytes(1);
					}
				}
				finally{
					rs.close();
				}
			}
			finally{
				ps.close();
			}
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		// A null here means either that no row exists or that the read failed; the two cases
		// cannot be told apart.
		if (bytes == null) {//no stored package with this name
			return null;
		}
		return (Map)StorageUtils.bytesToObject(bytes);
	}//getPackageProperties
	
	/**
	 * Returns false when the file could not be read or stored.
	 */
	protected boolean storeFile(String fileName){
		try{
			File f = new File(fileName);
			byte [] bytes = this.getBytesFromFile(f);
			return deployPackage(f.getName(), bytes);
		}
		catch(Exception e){
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		return false;
	}
	
	/**
	 * The size is cast to int, so the file must be under 2 GB. The loop repeats because a single
	 * read may return fewer bytes than asked for.
	 */
	public static byte [] getBytesFromFile (File file) throws IOException {
    InputStream is = new FileInputStream(file);
    try {

    // Get the size of the file
    long length = file.length();

    // Create the byte array to hold the data
    byte[] bytes = new byte[(int)length];

    // Read in the bytes
    int offset = 0;
    int numRead = 0;
    while (offset < bytes.length
           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) 
    	offset += numRead;

    // Ensure all the bytes have been read in
    if (offset < bytes.length) 
    	throw new IOException("Could not completely read file "+file.getName());
    return bytes;
    } finally {
    // Close the input stream, also when the read failed
    is.close();
    }
	}
	
	/**
	 * Any existing file is deleted first, and errors are logged, not thrown, so callers cannot
	 * tell that a write failed.
	 */
	public static void writeBytesToFile(String fileName, byte [] bytes) {
		try {
			File f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(fileName));
			try {
				bos.write(bytes);
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
	}
}
