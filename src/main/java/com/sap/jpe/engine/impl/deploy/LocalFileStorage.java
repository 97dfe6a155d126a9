package com.sap.jpe.engine.impl.deploy;

import com.sap.jpe.engine.api.common.IConstants;
import com.sap.jpe.engine.api.common.deploy.IDeployment;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps plugin jars in a local deploy directory in step with the plugin packages stored in the
 * database. A ".jar" file there is not yet deployed and a ".bak" file is deployed.
 */
public class LocalFileStorage{
	private static String SUB_LOC = "impl.deploy.LocalFileStorage";
	private static String BACKUP_PATH = IConstants.JPE_TEMP;
	private static String DEPLOY_PATH = IConstants.JPE_PLUGINS;

	static {//if the above directories do not exists, create them
		Util.createDirectoryIfNotExists(DEPLOY_PATH);
		Util.createDirectoryIfNotExists(BACKUP_PATH);
	}

	private SPStorage storage;

	public LocalFileStorage() {
		storage = null;
		// Only the exact value "true" (any case) counts as offline. In offline mode storage stays
		// null, so the methods that use storage must return early before touching it.
		if (System.getProperty("supportplatform.offline") == null || !System.getProperty("supportplatform.offline").equalsIgnoreCase("true")) {
			storage = new SPStorage();
		}
	}

	public IDeployment getDeployManager() {
		return storage;
	}

	/**
	 * Returns every entry in the deploy directory, both .jar and .bak files and any
	 * subdirectories. Returns an empty list rather than null when the directory cannot be listed.
	 */
	public List listLocalFiles() {
		File [] files = new File(DEPLOY_PATH).listFiles();
		if (files == null){
			AnalyzerLogger.err("The directory " + DEPLOY_PATH + "does not exists");
			return new ArrayList();
		}
		return new ArrayList(Arrays.asList(files));
	}

	/**
	 * Deployed files are the ones that already carry the ".bak" marker suffix.
	 */
	public List listLocalDeployedFiles() {
		File [] files = new File(DEPLOY_PATH).listFiles(new FileFilter() {
																									public boolean accept(File f) {
																										return f.getName().endsWith(".bak");
																									}
																								}
																							 );
		if (files == null){
			AnalyzerLogger.err("The directory " + DEPLOY_PATH + "does not exists");
			return new ArrayList();
		}
		return new ArrayList(Arrays.asList(files));
	}

	/**
	 * Undeployed files are the ones still ending in ".jar". A name like "a.jar.bak" does not
	 * match, so a file that has been marked deployed is never picked up again.
	 */
	public List listLocalUndeployedFiles() {
		File [] files = new File(DEPLOY_PATH).listFiles(new FileFilter() {
																									public boolean accept(File f) {
																										return f.getName().endsWith(".jar");
																									}
																								}
																							 );
		if (files == null){
			AnalyzerLogger.err("The directory " + DEPLOY_PATH + "does not exists");
			return new ArrayList();
		} else if (files.length <= 0) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO ,SUB_LOC , "Found no .jar files in: " + DEPLOY_PATH);
		} else {
			for (int i = 0; i < files.length; i++) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO ,SUB_LOC , "Found file: " + files[i].getAbsolutePath());			
			}
		}	
		return new ArrayList(Arrays.asList(files));
	}

	/**
	 * Deploys to the DB the files in the deploy directory. If overwrite is true, this will overwrite the deployed packages
	 * in the DB, otherwise, if packages with same name already exists, these won't be overritten. The files from the deploy
	 * directory are renamed with a ".bak" suffix to mark them as deployed.
	 * @param overwrite
	 */
	public void deployUndeployedFilesToDB(boolean overwrite) {
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH ,SUB_LOC , "Entering: deployUndeployedFilesToDB(boolean overwrite)");
		if (System.getProperty("supportplatform.offline") != null && System.getProperty("supportplatform.offline").equalsIgnoreCase("true")) {
			return;
		}

		List undeployed = listLocalUndeployedFiles();
		if (undeployed.size() == 0) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG ,SUB_LOC , "There are no undeployed plugin files found");
			return;
		}

		List deployCandidates = undeployed;//if overwrite is true, we take all files for deployment
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG ,SUB_LOC , "overwrite is set to: " + overwrite);
		if (overwrite == false) {//in case of not overwrite, we only take those files that are not yet deployed to the DB
			deployCandidates = new ArrayList();
			// Matching here is by exact file name, for example "x.jar" against the stored NAME
			// "x.jar". storeFile stores packages under the file name, so this match holds.
			List storedFiles = storage.getDeployedPackages();
			for (int i = 0; i < undeployed.size(); i++) {
				File f = (File) undeployed.get(i);
				String name = f.getName();
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG ,SUB_LOC , "Deploy to DB plugin file: " + f.getAbsolutePath());
				boolean found = false;
				for (int j = 0; j < storedFiles.size(); j++) {//search if this is a plugin that is already deployed
					if (name.compareTo((String)storedFiles.get(j)) == 0) {
						found = true;
					}
				}
				if (!found) {//if not found in the deployed ones, then add it to deployment list
					deployCandidates.add(f);
				} else {//if found in deployed ones, mark the local file as deployed (.bak)
					// The file already exists in the database, so only the local marker is set.
					// Any older .bak of the same name is replaced so the rename can succeed.
					File renamedFile = new File(DEPLOY_PATH + File.separator + f.getName() + ".bak");
					if (renamedFile.exists()) {//in case the .bak file already exists, delete it (overwrite it)
						renamedFile.delete();
					}
					f.renameTo(renamedFile);
				}
			}
		}

		// A failed deploy is logged and skipped, and the loop goes on with the remaining files.
		for (int i = 0; i < deployCandidates.size(); i++) {
			File f = (File) deployCandidates.get(i);
			try {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG ,SUB_LOC , "About to deploy to DB file: " + f.getCanonicalPath());
				deploySingleFile(f);
			} catch (IOException e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC , Util.getStackTrace(e));
			}
		}
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH ,SUB_LOC , "Exiting: deployUndeployedFilesToDB(boolean overwrite)");
	}

	/**
	 * This method removes all local files that are deployed but also were later undeployed from DB.
	 *	We are using SPStorage.getDeployedPackages to fetch all plugins deployed in DB.
	 *	This method has only effect on the deployed local files (.bak), not on the undeployed ones.
	 */
	public void removeUndeployedFiles() {
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH ,SUB_LOC , "Entering: removeUndeployedFiles()");
		if (System.getProperty("supportplatform.offline") != null && System.getProperty("supportplatform.offline").equalsIgnoreCase("true")) {
			return;
		}

		List localFiles = fileListToStringList(listLocalDeployedFiles());
		List storedFiles = storage.getDeployedPackages();

		for (int i = 0; i < localFiles.size(); i++) {//for each local file
			String localName = (String)localFiles.get(i);
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG ,SUB_LOC , "Working on local file: " + localName);
			boolean found = false;
			String storedName = "tmp";
			for (int j = 0; j < storedFiles.size(); j++) {//search for the deployed version of it
				storedName = (String)storedFiles.get(j);
				// This is a substring match, so a stored name "a.jar" also keeps "ba.jar.bak".
				// Only a .bak file with no stored name inside it is removed.
				if (localName.indexOf(storedName) >= 0) {
					JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO ,SUB_LOC , "Found local file: '" + localName + "' and stored file '" + storedName + "'");
					found = true;
				}
			}
			if (found == false) {
				//if not found, then we must delete the local file
				File f = new File(DEPLOY_PATH + File.separator + localName);
				// Drops the 4 characters of ".bak", so "x.jar.bak" becomes "x.jar" in the backup
				// directory.
				localName = localName.substring(0, localName.length()-4);// remove the ".bak" from the name of the file
				File dest = new File(BACKUP_PATH + File.separator + localName);
				dest.delete();
				// The file is moved to the backup directory rather than dropped, and any older
				// backup of the same name is replaced first. After a successful rename, the later
				// delete finds nothing to remove.
				f.renameTo(dest);
				try {
					JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO ,SUB_LOC ,"Deleting file: " + f.getCanonicalPath());
				} catch (IOException e) {
					AnalyzerLogger.err(Util.getStackTrace(e));
				}
				f.delete();
			}
		}
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH ,SUB_LOC , "Exiting: removeUndeployedFiles()");
	}

	/**
	 * The stored package name is the bare file name, for example "x.jar". The local file is
	 * renamed to "x.jar.bak" only after storeFile stored it; otherwise it stays to be tried again.
	 */
	private void deploySingleFile(File f){
		String filePath = f.getAbsolutePath();
		if (!storage.storeFile(filePath)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC , "Could not store: " + filePath);
			return;
		}
		File renamedFile = new File(DEPLOY_PATH + File.separator + f.getName() + ".bak");
		if (renamedFile.exists()) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO ,SUB_LOC , "Deleting: " + renamedFile);
			try {
				boolean success = renamedFile.delete();
				if (!success) {
					JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC , "Could not delete: " + renamedFile);
				}		
			} catch (Exception e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC , "Exception while deleting: " + renamedFile);
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR ,SUB_LOC , Util.getStackTrace(e));
			}
		}
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO ,SUB_LOC , "Renaming " + f.getName() + " to " + renamedFile);
		f.renameTo(renamedFile);
	}

	/**
	 * Writes stored packages into the deploy directory as ".bak" files, so the next
	 * deployUndeployedFilesToDB run does not upload them again.
	 */
	public void deployAllFromDBToLocal(boolean overwrite) {
		AnalyzerLogger.debug("Entering: deployAllFromDBToLocal(boolean overwrite)");
		if (System.getProperty("supportplatform.offline") != null && System.getProperty("supportplatform.offline").equalsIgnoreCase("true")) {
			return;
		}

		List localFiles = fileListToStringList(listLocalDeployedFiles());
		List storedFiles = storage.getDeployedPackages();
		for (int i = 0; i < storedFiles.size(); i++) {
			String packageName = (String) storedFiles.get(i);
			if (overwrite) {//if we work in overwrite mode, we will simply get the binaries and write them to the needed path
				byte [] bytes = storage.getBinaryPackageContent(packageName);
				String fileName = LocalFileStorage.DEPLOY_PATH + File.separator + packageName + ".bak";
				SPStorage.writeBytesToFile(fileName, bytes);
			} else {//if we work in nonoverwrite mode, then we must check if a local deployed (.bak) file already exists
				boolean found = false;
				for (int j = 0; j < localFiles.size(); j++) {
					// This is a prefix match, so a local "x.jar.bak" counts as present for the
					// package "x.jar". In overwrite mode no check is made and every package is
					// rewritten.
					if (((String)localFiles.get(j)).startsWith(packageName)) {
						found = true;
					}
				}
				if (!found) {//if the file was not found, then we retrieve the binaries from the DB and write them on the above computed path (notice that the files ends with .bak)
					byte [] bytes = storage.getBinaryPackageContent(packageName);
					SPStorage.writeBytesToFile(LocalFileStorage.DEPLOY_PATH + File.separator + packageName + ".bak", bytes);					
				}
			}
		}
		AnalyzerLogger.debug("Exiting: deployAllFromDBToLocal(boolean overwrite)");
	}

	/**
	 * Returns a list of plain file names without paths. The result keeps the input list's class
	 * when that class can be created with its no-argument constructor; otherwise an ArrayList is
	 * used.
	 */
	public static List fileListToStringList(List files) {
		List fileNames = new ArrayList();
		if(files.getClass() != ArrayList.class)
		try {
			fileNames = (List)files.getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < files.size(); i++) {
			File f = (File)files.get(i);
			fileNames.add(f.getName());
		}
		return fileNames;
	}
}
