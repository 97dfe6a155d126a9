package com.sap.jpe.engine.impl.common;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

/**
 * This class provides access to logging and tracing, it is based on the SAP logging API.
 *
 */
public class JPELogger {
	
	/** The m_category. */
	private static Category m_category = null;
	
	/** The m_location. */
	private static Location m_location = null;
	
	/**
	 * Unique singleton instance of the JPE Logger.
	 */
	private static JPELogger mm_jpeLogger = null;
	
	/**
	 * Creates the logger with the JPE category and location.
	 */
	private JPELogger() {		
		// Creating the logger also sets the static category and location that every instance
		// method uses.
		m_category = Category.getCategory(Category.APPLICATIONS, "JPE/JPEEngine");
		m_location = Location.getLocation("com.sap.jpe.engine");
	}
	
	/**
	 * Gets the unique JPE logger instance
	 * 
	 * @return JPELogger instance
	 */
	public static JPELogger getJPELogger() {
		// Lazy creation with no synchronization; two threads racing here can each construct one,
		// which just reassigns the static fields.
		if (mm_jpeLogger == null) {
			mm_jpeLogger = new JPELogger();
		}
		return mm_jpeLogger;
	}
	
	/**
	 * Logs a message with the specified message at the specified severity level.
	 * 
	 * @param severity	log message's severity level
	 * @param message	message (unparsed)
	 */
	public void log(JPELogLevel severity, String message) {
		// Each log overload checks the category level first, so internalLog runs only for levels
		// that are logged.
		if (m_category.beLogged(severity.toInt())) {
			internalLog(severity.toInt(), message, new String[]{});
		}
	}

	/**
	 * Logs a message with the specified message and parameter at the 
	 * specified severity level.
	 * 
	 * @param severity		log message's severity level
	 * @param messageFormat	message format (unparsed)
	 * @param param1		message parameter 1
	 */
	public void log(JPELogLevel severity, String messageFormat, String param1) {
		if (m_category.beLogged(severity.toInt())) {
			String[] paramsArray = new String[]{param1};
			internalLog(severity.toInt(), messageFormat, paramsArray);
		}
	}

	/**
	 * Logs a message with the specified message and parameters at the 
	 * specified severity level.
	 * 
	 * @param severity		log message's severity level
	 * @param messageFormat	message format (unparsed)
	 * @param param1		message parameter 1
	 * @param param2		message parameter 2
	 */
	public void log(JPELogLevel severity, String messageFormat, String param1, String param2) {
		if (m_category.beLogged(severity.toInt())) {
			String[] paramsArray = new String[]{param1, param2};
			internalLog(severity.toInt(), messageFormat, paramsArray);
		}
	}

	/**
	* Traces a message with no parameters with the specified trace level
	* The method does nothing, if the level is not traced.
	* 
	* @param jpeTraceLevel 	trace message's trace level
	* @param subLoc subLocation for the trace message, use [CLASSNAME].SUB_LOC as subLoc
	* @param message message (unparsed)
	*/
	public void trace(JPETraceLevel jpeTraceLevel, String subLoc, String message) {
		if (m_location.beLogged(jpeTraceLevel.toInt())) {
			internalTrace(jpeTraceLevel.toInt(), subLoc, message, new String[]{});
		}
	}
	
	/**
	* Traces a message with one parameter with the specified trace level
	* The method does nothing, if the level is not traced.
	* 
	* @param jpeTracerLevel trace message's trace level
	* @param subLoc subLocation for the trace message, use [CLASSNAME].SUB_LOC as subLoc
	* @param messageFormat message (unparsed)
	* @param param1 message parameter 1
	*/
	public void trace(JPETraceLevel jpeTracerLevel, String subLoc, String messageFormat, String param1) {
		if (m_location.beLogged(jpeTracerLevel.toInt())) {
			String[] paramsArray = new String[]{param1};
			internalTrace(jpeTracerLevel.toInt(), subLoc, messageFormat, paramsArray);	
		}
	}

	/**
	 * Trace the specified Exception at the given trace level.
	 * 
	 * @param severity	trace message's severity level
	 * @param subLoc 	subLocation for the trace message, use [CLASSNAME].SUB_LOC as subLoc
	 * @param e the exception
	 */
	public void traceThrowableT(JPETraceLevel severity, String subLoc, Throwable e) {
		m_location.traceThrowableT(severity.toInt(), subLoc, e);
	}

	/**
	 * Trace the specified Exception at the given trace level.
	 * 
	 * @param severity	trace message's severity level
	 * @param subLoc	subLocation for the trace message, use [CLASSNAME].SUB_LOC as subLoc
	 * @param message	exception message
	 * @param t			exception
	 */
	public void traceThrowableT(JPETraceLevel severity, String subLoc, Throwable t, String message) {
		m_location.traceThrowableT(severity.toInt(), subLoc, message, t);
	}

	/**
	 * Checks whether the specified severity level is logged or not.
	 * 
	 * @param severity the severity level
	 * 
	 * @return	true, if the specified severity level is logged
	 *			false, otherwise
	 */
	public boolean beLogged(JPELogLevel severity) {
		return m_category.beLogged(severity.toInt());
	}

	/**
	 * Checks whether the specified trace level is traced or not.
	 * 
	 * @param severity the trace level
	 * 
	 * @return	true, if the specified severity level is traced
	 *			false, otherwise
	 */
	public boolean beTraced(JPETraceLevel severity) {
		return m_location.beLogged(severity.toInt());
	}

	/**
	 * Logs a message to the SAP log.
	 * 
	 * @param severity		log message's severity level
	 * @param messageFormat	message format (unparsed)
	 * @param paramsArray	list of message parameters
	 */
	protected void internalLog(int severity, String messageFormat, String[] paramsArray) {
		// The numbers match the JPELogLevel constants, e.g. WARNING is 400 and goes to warningT.
		// DEBUG (100), PATH (200) and any other value fall to default.
		switch (severity) {
			case 300:	// Severity.INFO
				m_category.infoT(m_location, messageFormat, paramsArray);
			break;
			case 400:	// Severity.WARNING
				m_category.warningT(m_location, messageFormat, paramsArray);
			break;
			case 500:	// Severity.ERROR
				m_category.errorT(m_location, messageFormat, paramsArray);
			break;
			case 600:	// Severity.FATAL
				m_category.fatalT(m_location, messageFormat, paramsArray);
			break;
			default:	// Severity.DEBUG
				// In this branch the debug call uses the location with no sub-location.
				if (m_location.beDebug()) {
				    m_location.debugT(messageFormat, paramsArray);
		        }
			break;
		}
	}

	/**
	 * Traces a message at the specified trace level.
	 * 
	 * @param severity		trace message's severity level
	 * @param subLoc 		message's subLocation
	 * @param messageFormat	message format (unparsed)
	 * @param paramsArray	list of message parameters
	 */
	protected void internalTrace(int severity, String subLoc, String messageFormat, String[] paramsArray) {
		// Unlike internalLog, 100 and 200 have their own branches; only values outside 100 to 600
		// reach default, which drops subLoc.
		switch (severity) {
			case 100:	// Severity.DEBUG
				m_location.debugT(subLoc, messageFormat, paramsArray);
			break;
			case 200: 	// Severity.PATH
				m_location.pathT(subLoc, messageFormat, paramsArray);
			break;
			case 300:	// Severity.INFO
				m_location.infoT(subLoc, messageFormat, paramsArray);
			break;
			case 400:	// Severity.WARNING
				m_location.warningT(subLoc, messageFormat, paramsArray);
			break;
			case 500:	// Severity.ERROR
				m_location.errorT(subLoc, messageFormat, paramsArray);
			break;
			case 600:	// Severity.FATAL
				m_location.fatalT(subLoc, messageFormat, paramsArray);
			break;
			default:	// Severity.DEBUG
				if (m_location.beDebug()) {
				    m_location.debugT(messageFormat, paramsArray);
		        }
			break;
		}
	}

	/**
	 * Log severity levels class.
	 */
	public static class JPELogLevel {
		
		/** The Constant DEBUG. */
		public static final JPELogLevel DEBUG = new JPELogLevel(100);		
		
		/** The Constant PATH. */
		public static final JPELogLevel PATH = new JPELogLevel(200);
		
		/** The Constant INFO. */
		public static final JPELogLevel INFO = new JPELogLevel(300);
		
		/** The Constant WARNING. */
		public static final JPELogLevel WARNING = new JPELogLevel(400);
		
		/** The Constant ERROR. */
		public static final JPELogLevel ERROR = new JPELogLevel(500);
		
		/** The Constant FATAL. */
		public static final JPELogLevel FATAL = new JPELogLevel(600);
	
		/** The severity. */
		private final int severity;
		
		/**
		 * Instantiates a new JPELogLevel.
		 * 
		 * @param severity the severity level.
		 */
		private JPELogLevel(int severity) {
			this.severity = severity;
		}
		
		/**
		 * Converts the current severity level to an equivalent integer severity.
		 * 
		 * @return	The integer severity equivalent
		 */
		public int toInt() {
			return severity;
		}
	}

	/**
	 * Trace severity levels class.
	 */
	public static class JPETraceLevel {
		
		/** The Constant DEBUG. */
		public static final JPETraceLevel DEBUG = new JPETraceLevel(100);		
		
		/** The Constant PATH. */
		public static final JPETraceLevel PATH = new JPETraceLevel(200);
		
		/** The Constant INFO. */
		public static final JPETraceLevel INFO = new JPETraceLevel(300);
		
		/** The Constant WARNING. */
		public static final JPETraceLevel WARNING = new JPETraceLevel(400);
		
		/** The Constant ERROR. */
		public static final JPETraceLevel ERROR = new JPETraceLevel(500);
		
		/** The Constant FATAL. */
		public static final JPETraceLevel FATAL = new JPETraceLevel(600);
		
		/** The severity. */
		private final int severity;
		
		/**
		 * Instantiates a new JPETraceLevel.
		 * 
		 * @param severity the severity level.
		 */
		private JPETraceLevel(int severity) {
			this.severity = severity;
		}
		
		/**
		 * Converts the current trace level to an equivalent integer severity.
		 * 
		 * @return	The integer severity equivalent
		 */
		public int toInt() {
			return severity;
		}
	}
}
