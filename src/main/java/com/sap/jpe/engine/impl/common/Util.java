package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IConstants;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class has some utility methods which are used in
 * different places of the Analyzer.
 */


public class Util implements Serializable {

	/**
	 * This static member keeps the location of the Temp Directory
	 * which will be used to the Analysis
	 */
	public static File ANALYZER_TEMP_DIR = null;

	
	/**
	 * This method returns the Analyzer Temp directory
	 * @return File - the Analyzer Temp directory.
	 */
	public static File getAnalyzerTempDir() {
		// The directory is created once per JVM and reused afterwards. Its name is the creation
		// time to the second under IConstants.JPE_TEMP. The result of mkdirs is not checked.
		if (ANALYZER_TEMP_DIR == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			String stringDateFormat = sdf.format(new Date());
			ANALYZER_TEMP_DIR = new File(IConstants.JPE_TEMP + File.separator + stringDateFormat);

			//create the dir:
			ANALYZER_TEMP_DIR.mkdirs();
		}

		return ANALYZER_TEMP_DIR;
	}
	
	/**
	 * This method returns the path for the output std log file
	 * It has a dynamic implementation to store the logs of current
	 * run.
	 * @return String - the path of the output log file
	 */
	public static String getStdOutLogPath() {
            
            // A missing log directory is created. A failure is only logged, and the path is still
            // returned.
            File f = new File(IConstants.JPE_LOGS);
            if(!f.exists()) {
                try {
                    if (!f.mkdirs()) AnalyzerLogger.err("Could not create log dir: " + IConstants.JPE_LOGS);
                } catch (Exception e) {
                	AnalyzerLogger.err("Could not create log dir: " + IConstants.JPE_LOGS + " \n" + getStackTrace(e));
                }
            }
            
            // Calls in the same second return the same file name. For example, two calls at
            // 10:15:03 both give ..._10-15-03_output.log.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
  
            String stringDateFormat = sdf.format(new Date());
		
             String stdout = IConstants.JPE_LOGS + File.separator + stringDateFormat+"_output.log";
		
            return stdout;		
	}
	
	/**
	 * This method returns the path for the errors std log file
	 * It has a dynamic implementation to store the logs of current
	 * run.
	 * @return String - the path of the error log file
	 */
	public static String getStdErrLogPath()
	{
            // The outcome of mkdirs is not checked here, and the path is returned regardless.
            File f = new File(IConstants.JPE_LOGS);
            if(!f.exists())
            {
                f.mkdirs();
            }
            // This is computed separately from the output log, so the two names can differ by a
            // second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            
            String stringDateFormat = sdf.format(new Date());
		
            String stderr = IConstants.JPE_LOGS + File.separator+ stringDateFormat+"_error.log";
		
            return stderr;		
	}
	
	/**
	 * This method creates a directory if it does not exists.
	 */
	public static void createDirectoryIfNotExists(String path) {
		File dir = new File(path);
		// An existing directory is left as is. An existing plain file at the path makes mkdirs do
		// nothing.
		if (dir.isDirectory()) {
			return;
		}
		dir.mkdirs();
	}
	
	/**
	 * This method converts the stack trace of a thrown exception to a String object.
	 * @param aThrowable - the thrown exception.
	 * @return String - the stack trace of the thrown exception. 
	 */
    public static String getStackTrace(Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The throwable must not be null. The trace includes the causes that printStackTrace
        // writes.
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }
	
}
