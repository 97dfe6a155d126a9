package com.sap.jpe.engine.impl.results.storage;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.deploy.DBClient;
import com.sap.jpe.engine.impl.deploy.StorageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class stores the reportplugin results into a table in the JPE Schema and looks up stored results.
 * 
 */
public class ReportResultsStorageFactory {

	/**
	 * Subject Locator.
	 */
	private static final String SUB_LOC = "impl.results.storage.ReportResultsStorageFactory";

	/**
	 * Singleton instance of this class
	 */
	private static ReportResultsStorageFactory instance = null;

	/**
	 * Columns of the JPE_REPORTSAVES table (RESULT is part of the JPE_REPORTRESULTS table):
	 * 
	 * CHECKSUM
	 * PLUGIN_ID
	 * DATE_INVALID
	 * RUNTIME_CONFIG
	 */
	/**
	 * Column that holds the unique identification number for the specific RuntimeConfiguration instance for the
	 * specific ReportPlugin. That means the PLUGIN_ID of the RuntimeConfiguration and all its context information is
	 * hashed to a number.
	 */
	private static final String CHECKSUM = "CHECKSUM";
	/**
	 * The column contains the PluginID of the RuntimeConfiguration instance.
	 */
	private static final String PLUGIN_ID = "PLUGIN_ID";
	/**
	 * Column that holds the XML of the stored RuntimeConfiguration instance
	 */
	private static final String RUNTIME_CONFIG = "RUNTIME_CONFIG";
	/**
	 * Timestamp column that holds the time when the stored ReportPluginResult instance becomes invalid
	 */
	private static final String DATE_INVALID = "DATE_INVALID";

	/**
	 * Column that holds the serialized ReportPluginResult instance
	 */
	private static final String RESULT = "RESULT";

	/**
	 * Singleton default constructor
	 */
	private ReportResultsStorageFactory() {
		// nothing to do
	}

	/**
	 * Singleton accessor method
	 * 
	 * @return instance of this class
	 */
	public static ReportResultsStorageFactory getInstance() {
		// Lazy creation without synchronization; two threads that get here together can each
		// create an instance. The object holds no state, so either instance works the same.
		if (instance == null) {
			instance = new ReportResultsStorageFactory();

		}
		return instance;
	}

	/**
	 * Returns a ReportPluginResult from a persistent store. If the result does not exist or there is a problem looking up
	 * the result a null is returned.
	 * 
	 * @param rc
	 *            The RuntimeConfiguration whose result we want to lookup.
	 * @return The ReportPluginResult matching the RuntimeConfiguration. If the result does not exist or there is a
	 *         problem looking up the result a null is returned.
	 */
	public IReportPluginResult getReportPluginResult(IRuntimeConfiguration rc) {

		if (rc == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
					"Attempted to lookup a result with a null RuntimeConfiguration");
			return null;
		}
		// Every lookup uses the checksum of rc as the key, so two configurations with equal
		// checksums resolve to the same stored row.
		long checksum = StorageUtils.generateChecksum(rc);

		return getReportPluginResult(checksum);
	}

	/**
	 * Queries the table for the date that the result is invalid
	 * 
	 * @param rc
	 *            The RuntimeConfiguration whose result we want to lookup.
	 * @return The date that the result is invalid. Result date could be in the past, but this does not mean that the
	 *         result does not exist. If there is a problem the method returns null. If there is no result for the given
	 *         RuntimeConfiguration it also returns null.
	 */
	public Timestamp getDateInvalid(IRuntimeConfiguration rc) {

		if (rc == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
					"Attempted to lookup the date_invalid of a result with a null RuntimeConfiguration");
			return null;
		}
		long checksum = StorageUtils.generateChecksum(rc);

		return getDateInvalid(checksum);

	}

	/**
	 * Stores the result into two tables:
	 * 
	 * JPE_REPORTRESULTS JPE_REPORTSAVES
	 * 
	 * Methods returns 1 in case of success. In case of problem in either storing in JPE_REPORTRESULTS or
	 * JPE_REPORTSAVES the method returns -1. Additionaly the method returns -1 if a null value is supplied for rc.
	 * 
	 * @param rc
	 *            The IRuntimeConfiguration that corresponds to the result that the user wants to store.
	 * @param result
	 *            The result that the wants to store
	 * @return in case of success the method returns 1. In case of problem in either storing in JPE_REPORTRESULTS or
	 *         JPE_REPORTSAVES the method returns -1. Additionaly the method returns -1 if a null value is supplied for
	 *         rc.
	 */
	public int storeReportPluginResult(IRuntimeConfiguration rc, IReportPluginResult result) {

		if (rc == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
					"Attempted to store a result with a null RuntimeConfiguration");
			return -1;
		}

		// the return value. -1 in case of failure, 1 in case of success.
		int returnvalue = 1;

		// All four values are read from rc before any database work begins.
		long checksum = StorageUtils.generateChecksum(rc);
		String pluginID = rc.getId();
		long validity = rc.getValidityPeriod();
		String rcXML = rc.toXML();

		returnvalue = storeReportSaves(checksum, pluginID, validity, rcXML);

		// The result is inserted only after the save row succeeds. If the result insert fails, the
		// save row is removed again and the method returns -1.
		if (returnvalue == 1) {
			returnvalue = storeReportResult(checksum, result);
			if (returnvalue != 1) {
				removeReportResults(checksum, "JPE_REPORTSAVES");
			}
		}

		return returnvalue;

	}

	/**
	 * Removes results from both JPE_REPORTRESULTS and JPE_REPORTSAVES table. All the rows in both tables that have the
	 * same CHECKSUM value as the key/checksum generated based on the rc are deleted. If for some reason the remove fails
	 * the function returnes -1. Similarly if rc is null the function returns -1.
	 * 
	 * @param rc
	 *            The IRuntimeConfiguration that corresponds to the result that the user wants to remove.
	 * @return -1 in case of failure, null rc or when a table has no matching row, 1 for success.
	 */
	public int removeReportPluginResult(IRuntimeConfiguration rc) {

		if (rc == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
					"Attempted to remove a result with a null RuntimeConfiguration");
			return -1;
		}

		// the return value. -1 in case of failure, 1 in case of success.
		int returnvalue = 1;

		long checksum = StorageUtils.generateChecksum(rc);

		// Results are deleted before saves. The saves are deleted also when JPE_REPORTRESULTS has
		// no matching row; the method then returns -1.
		returnvalue = removeReportResults(checksum, "JPE_REPORTRESULTS");

		if (removeReportResults(checksum, "JPE_REPORTSAVES") != 1) {
			returnvalue = -1;
		}

		return returnvalue;
	}

	/**
	 * Returns true if there is a matching result corresponding to the supplied RuntimeConfiguration. The result is valid
	 * when its date_invalid value is further into the future than current databaseTime. Additionally this function
	 * returns false when any of the following conditions is met:
	 * 
	 * 1) The result does not exist for the supplied IRuntimeConfiguration 2) The supplied IRuntimeConfiguration is null
	 * 3) There is an error looking up the date_invalid value
	 * 
	 * @param rc
	 *            The RuntimeConfiguration whose result we want to check.
	 * @return true if the stored result is still valid, false otherwise
	 */
	public boolean isResultValid(IRuntimeConfiguration rc) {

		if (rc == null) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
					"Attempted to remove a result with a null RuntimeConfiguration");
			return false;
		}

		// Both the expiry and the current time come from the database clock, so the server's local
		// time does not affect the check.
		Timestamp expirationDate = getDateInvalid(rc);
		Timestamp currentDate = getCurrentTimestamp();
		// An expiry exactly equal to the current time counts as invalid, and so does a missing
		// row.
		if (expirationDate != null && expirationDate.after(currentDate)) {
			return true;
		}

		return false;
	}

	/**
	 * Queries the table and returnes the corresponding IReportPluginResult matching the PK
	 * 
	 * 
	 * @param checksum
	 *            The pk that uniquely identifies the desired result
	 * @return The desired result. If there is a problem the method returns null. If there is no result for the given
	 *         RuntimeConfiguration it also returns null.
	 */
	private IReportPluginResult getReportPluginResult(long checksum) {

		DBClient db = new DBClient();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		IReportPluginResult result = null;

		try {
			conn = db.getConnection();
			// The trace shows the DATE_INVALID query, not the RESULT query that actually runs
			// below.
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(
						JPELogger.JPETraceLevel.DEBUG,
						SUB_LOC,
						"Going to run the SQL query: \n"
								+ get_JPE_REPORTRESULTS_DATEINVALID_selectStatement(checksum));
			}
			// The checksum is put into the SQL text directly. It is a long, so only digits and a
			// sign can appear there.
			ps = db.prepareStatement(conn, get_JPE_REPORTRESULTS_selectStatement(checksum));
			try {
				rs = db.query(ps);
				// Only the first matching row is used; any further rows with the same checksum are
				// ignored.
				if (rs.next()) {
					byte[] bytes = rs.getBytes("RESULT");
					// The stored bytes are deserialized and cast. Anything that is not an
					// IReportPluginResult fails with ClassCastException rather than returning
					// null.
					result = (IReportPluginResult) StorageUtils.bytesToObject(bytes);
				}
			} catch (SQLException e) {
				// The message mentions date_invalid although this method reads RESULT.
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem getting date_invalid");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
				// nothing to do return null at the end of the method
			} finally {
				db.closeResultSet(rs);
			}
		} finally {
			// The connection is closed before the statement, which is the reverse of the order in
			// which they were opened.
			db.closeConnection(conn);
			db.closePreparedStatement(ps);
		}

		return result;
	}

	/**
	 * Queries the table for the date that the result is invalid
	 * 
	 * 
	 * @param checksum
	 *            The pk that uniquely identifies the desired result
	 * @return The date that the result is invalid. Result date could be in the past, but this does not mean that the
	 *         result does not exist. If there is a problem the method returns null. If there is no result for the given
	 *         RuntimeConfiguration it also returns null.
	 */
	private Timestamp getDateInvalid(long checksum) {

		DBClient db = new DBClient();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		Timestamp date_invalid = null;

		try {
			conn = db.getConnection();
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(
						JPELogger.JPETraceLevel.DEBUG,
						SUB_LOC,
						"Going to run the SQL query: \n"
								+ get_JPE_REPORTRESULTS_DATEINVALID_selectStatement(checksum));
			}
			ps = db.prepareStatement(conn, get_JPE_REPORTRESULTS_DATEINVALID_selectStatement(checksum));
			try {
				rs = db.query(ps);
				if (rs.next()) {
					// Reads by column name. A row whose DATE_INVALID is SQL NULL also gives null,
					// which callers treat like a missing row.
					date_invalid = rs.getTimestamp(DATE_INVALID);
				}
			} catch (SQLException e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem getting date_invalid");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
				// nothing to do return null at the end of the method
			} finally {
				db.closeResultSet(rs);
			}
		} finally {
			db.closeConnection(conn);
			db.closePreparedStatement(ps);
		}

		return date_invalid;

	}

	/**
	 * Removes any data found in the supplied table that are corresponding to the supplied primary key
	 * 
	 * @param checksum
	 *            The primary key that identifies the data we want to delete.
	 * @param table
	 *            The table from which we want to delete the data.
	 * @return In case of success the method returns 1, and -1 in case of failure or when no row was deleted.
	 */
	private int removeReportResults(long checksum, String table) {

		DBClient db = new DBClient();
		Connection conn = null;
		PreparedStatement ps = null;

		int returnvalue = 1;

		try {
			conn = db.getConnection();
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC,
						"Going to run the SQL query: \n" + get_JPE_REPORTRESULTS_deleteStatement(checksum, table));
			}
			ps = db.prepareStatement(conn, get_JPE_REPORTRESULTS_deleteStatement(checksum, table));
			// A delete that matches zero rows is reported as failure.
			if (db.update(ps) < 1) {
				returnvalue = -1;
			}
		} finally {
			db.closeConnection(conn);
			db.closePreparedStatement(ps);
		}

		return returnvalue;

	}

	/**
	 * Returns the current timestamp on the JPE Database
	 * 
	 * @return current database time
	 */
	private Timestamp getCurrentTimestamp() {
		DBClient db = new DBClient();
		Timestamp currentTimestamp = null;
		Connection conn = null;

		try {
			conn = db.getConnection();
			// Database time in ms since the epoch; isResultValid compares this value against the
			// stored expiry.
			long currenttime = db.getDBTime(conn);
			currentTimestamp = new Timestamp(currenttime);
		} finally {
			db.closeConnection(conn);
		}

		return currentTimestamp;
	}

	/**
	 * Inserts a row in the JPE_REPORTSAVES table containing Report Plugin Save information
	 * 
	 * @param checksum
	 *            key of the row
	 * @param pluginID
	 *            id of the plugin
	 * @param validity
	 *            validity period in ms, added to the current database time
	 * @param rcXML
	 *            XML of the RuntimeConfiguration
	 * @return 1 in case of success, -1 in case of failure
	 */
	private int storeReportSaves(long checksum, String pluginID, long validity, String rcXML) {

		DBClient db = new DBClient();
		Connection conn = null;
		PreparedStatement ps = null;

		int returnvalue = 1;

		try {
			conn = db.getConnection();

			// getting current time in ms from the 1st of January 1970 GMT
			long currenttime = db.getDBTime(conn);
			// computing the time when the result becomes invalid in ms from the 1st of January 1970 GMT
			long timeinvalid = currenttime + validity;
			// converting long to Timestamp
			Timestamp date_invalid = new Timestamp(timeinvalid);

			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(
						JPELogger.JPETraceLevel.DEBUG,
						SUB_LOC,
						"Going to run the SQL query: \n" + get_JPE_REPORTSAVES_insertStatement()
								+ " \nWith the following parameters: " + checksum + ", " + pluginID + ", "
								+ date_invalid + ", " + rcXML);
			}
			try {
				// The SQL is parameterized. Placeholder order must match the column order in
				// get_JPE_REPORTSAVES_insertStatement.
				ps = db.prepareStatement(conn, get_JPE_REPORTSAVES_insertStatement());
				ps.setLong(1, checksum);
				ps.setString(2, pluginID);
				ps.setTimestamp(3, date_invalid);
				ps.setString(4, rcXML);
				// If the checksum already exists, the outcome depends on the table's constraints.
				// Either an SQLException or a second row results in -1 or a duplicate.
				if (db.update(ps) < 1) {
					returnvalue = -1;
				}
			} catch (SQLException e) {
				returnvalue = -1;
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
						"Problem storing ResultSave");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
						Util.getStackTrace(e));
			} finally {
				db.closePreparedStatement(ps);
			}
		} finally {
			db.closeConnection(conn);
		}

		return returnvalue;

	}

	/**
	 * Inserts a row in the JPE_REPORTRESULTS table containing the result obejct with the correct checksum
	 * 
	 * @param checksum
	 *            key of the row
	 * @param result
	 *            the result to serialize and store
	 * @return 1 in case of success, -1 in case of failure
	 */
	private int storeReportResult(long checksum, IReportPluginResult result) {

		DBClient db = new DBClient();
		Connection conn = null;
		PreparedStatement ps = null;

		int returnvalue = 1;

		try {
			conn = db.getConnection();
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(
						JPELogger.JPETraceLevel.DEBUG,
						SUB_LOC,
						"Going to run the SQL query: \n" + get_JPE_REPORTRESULTS_insertStatement()
								+ " \nWith the following parameters: " + checksum + ", " + result.toString());
			}
			try {
				ps = db.prepareStatement(conn, get_JPE_REPORTRESULTS_insertStatement());
				ps.setLong(1, checksum);
				byte[] resultObjectBytes = StorageUtils.objectToBytes(result);
				ps.setBytes(2, resultObjectBytes);
				if (db.update(ps) < 1) {
					returnvalue = -1;
				}
			} catch (Exception e) {
				returnvalue = -1;
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
						"Problem submitting result to JPE_REPORTRESULTS");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC,
						Util.getStackTrace(e));				
			}finally{
				db.closePreparedStatement(ps);
			}
			
		} finally {
			db.closeConnection(conn);
		}

		return returnvalue;

	}

	// private methods to return the correct query

	/**
	 * Builds insert statement for the JPE_REPORTRESULTS table
	 * 
	 * @return insert query
	 */
	private String get_JPE_REPORTRESULTS_insertStatement() {
		String statment = "insert into JPE_REPORTRESULTS(" + CHECKSUM + "," + RESULT + ") VALUES (?, ?)";
		return statment;
	}

	/**
	 * Builds insert statement for the JPE_REPORTSAVES table
	 * 
	 * @return insert query
	 */
	private String get_JPE_REPORTSAVES_insertStatement() {
		String statment = "insert into JPE_REPORTSAVES(" + CHECKSUM + "," + PLUGIN_ID + "," + DATE_INVALID + ","
				+ RUNTIME_CONFIG + ") VALUES (?, ?, ?, ?)";
		return statment;
	}

	/**
	 * Builds delete query for the requested table
	 * 
	 * @param checksum
	 *            key of the rows to delete
	 * @param table
	 *            table to delete from
	 * @return delete query
	 */
	private String get_JPE_REPORTRESULTS_deleteStatement(long checksum, String table) {
		// The table name is put into the SQL unescaped. Both callers pass fixed table names.
		String statment = "delete from " + table + " where " + CHECKSUM + " = " + checksum;
		return statment;
	}

	/**
	 * Builds select statement to return the DATEINVALID for the corresponding checksum
	 * 
	 * @param checksum
	 *            key of the row
	 * @return select query
	 */
	private String get_JPE_REPORTRESULTS_DATEINVALID_selectStatement(long checksum) {
		String statment = "select " + DATE_INVALID + " from JPE_REPORTSAVES where " + CHECKSUM + " = " + checksum;
		return statment;
	}

	/**
	 * Builds select statement to return the result for the corresponding checksum
	 * 
	 * @param checksum
	 *            key of the row
	 * @return select query
	 */
	private String get_JPE_REPORTRESULTS_selectStatement(long checksum) {
		// Selects all columns; the caller reads only RESULT.
		String statment = "select * from JPE_REPORTRESULTS where " + CHECKSUM + " = " + checksum;
		return statment;
	}

}
