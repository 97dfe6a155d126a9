package com.sap.jpe.engine.impl.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * This class is in charge of printing messages to the console,
 * or to the JPE trace when not running offline.
 * </p>
 */
public class AnalyzerLogger {

    /** The out. */
    private static PrintStream _out = null;
    
    /** The err. */
    private static PrintStream _err = null;
    
    /** The sdf. */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd - HH:mm:ss  ");
    
    /** The debug. */
    private static boolean _debug = false;

    /** Whether messages go to the output streams instead of the JPE trace. */
	public static boolean offline = false;	
    
    /**
     * Prints a standard out message
     * @param message The message.
     */
    public static void out(String message) {
        // When online, messages go to the JPE trace only at DEBUG level; when offline, they go to
        // the set stream, or to System.out if none is set.
        if (!offline) {
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(
					JPELogger.JPETraceLevel.DEBUG,
					null,
					message);
			}
		} else {
            if (_out == null) {
                System.out.println(message);
            } else {
                _out.println(message);
            }         
        }
    }
    /**
     * Prints a standard out message to the console prepending a given
     * date.
     * @param message The message.
     * @param date The date prefix.
     */
    public static void out(String message, String date) {
        out(date + message);
    }

    /**
     * Prints a standard error output message.
     * @param message The message.
     */
    public static void err(String message) {
		// Errors are traced at ERROR level when online; when offline they go to the set stream, or
		// to System.err if none is set.
		if (!offline) {
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
				JPELogger.getJPELogger().trace(
					JPELogger.JPETraceLevel.ERROR,
					null,
					message);
			}
		} else {
	        if (_err == null) {
	            System.err.println(message);
	        } else {
	            _err.println(message);
	        }
		}
    }

    /**
     * Prints a standard error output message to the console prepending a given
     * date.
     * @param message The message.
     * @param date The date prefix.
     */
    public static void err(String message, String date) {
        err(date + message);
    }
    /**
     * Prints a debug message - remember that debug needs to be enabled first!
     * @param message The debug message.
     */
    public static void debug(String message) {
        // Debug messages then follow the same online/offline routing as out.
        if (_debug) {
            out(message);
        }
    }
    
    /**
     * Enables and disables the debug mode.
     * @param debug true, enables it, false disables it.
     */
    public static void setDebug(boolean debug){
        _debug = debug;
    }
    /**
     * Sets the standard out output stream.
     * @param out the standard output stream to set.
     */
    public static void setOut(PrintStream out){
        _out = out;
    }
    /**
     * Sets the standard error output stream.
     * @param err the standard error output stream to set.
     */
    public static void setErr(PrintStream err) {
        _err = err;
    }
    
    /**
     * Returns the standard out output stream.
     * @return the PrintStream set.
     */
    public static PrintStream getOut(){
        return _out;
    }
    
    /**
     * Returns the standard error output stream.
     * @return the PrintStream set.
     */
    public static PrintStream getErr() {
        return _err;
    }

    /**
     * Creates a time stamp.
     * @return The time stamp.
     */
    public String createTimeStamp() {
        // SimpleDateFormat is not thread-safe, and this shared static instance is used with no
        // locking.
        return sdf.format(new Date());
    }
    
    /**
     * Setups the loggers.
     * This is a convenience function.
     */
    public static void setupLogging(){
        // Offline is turned on first, so all later out/err calls go to the files even if opening
        // them fails. In that case they fall back to the console.
        try {
			// switch to offline mode: messages go to the log files
			offline = true;
			
			// setting up the standard output
				System.out.println("\n************* Console log location ************\n"+Util.getStdOutLogPath());         
                System.out.println("\n************* Error log location ************\n"+Util.getStdErrLogPath());         
                // FileOutputStream overwrites any existing log file at this path.
                PrintStream stdout = new PrintStream(new FileOutputStream(Util.getStdOutLogPath()));
                setOut( stdout);
                PrintStream stderr = new PrintStream(new FileOutputStream(Util.getStdErrLogPath()));
                setErr( stderr);
        } catch (FileNotFoundException e) {
           e.printStackTrace();
        }     
    }
    
    /**
     * Sets up the loggers and enables possibly debugging.
     * This is a convenience function.
     * @param debug Whether to enable debugging messages.
     */
    public static void setupLogging(boolean debug){
      // Debug is set before setup, so the confirmation line below goes to the new log file.
      _debug = debug;
      setupLogging();
      if (debug){
        AnalyzerLogger.out("Debug mode is enabled");
      }
    }
}
