/*
 * Stores and reads the last run status of a report plug-in in the JPE_LASTRUNSTATUS table, with
 * one STATUS string kept per CHECKSUM key. A store first tries an update and inserts only when no
 * row changed, so a checksum's first store creates the row and later stores overwrite its status.
 * Each call opens its own DBClient connection and closes its statements and connection before it
 * returns. Errors from running the statements are traced, not thrown. Callers share one instance
 * that getInstance() creates lazily.
 */
package com.sap.jpe.engine.impl.status;

import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.deploy.DBClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ReportPluginLRStatusFactory {

	private static final String SUB_LOC = "impl.status.ReportPluginLRStatusFactory";

	private static final String CHECKSUM = "CHECKSUM";
	private static final String STATUS = "STATUS";

	/**
	 * Created by the first getInstance() call and returned by every later one.
	 */
	private static ReportPluginLRStatusFactory instance = null; 


	/**
	 * Private, so getInstance() is the only way to get an instance.
	 */
	private ReportPluginLRStatusFactory () {

	}


	public static ReportPluginLRStatusFactory getInstance () {
		if (instance==null) {
			instance = new ReportPluginLRStatusFactory();
		}
		return instance;

	}

	public void storeReportPluginLRStatus (long checksum , String lrs) {


		DBClient db = new DBClient(); 
		Connection conn = null;
		PreparedStatement ps = null;

		try { 

			conn = db.getConnection();
			if(JPELogger.getJPELogger().beTraced (JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC,"Going to run the SQL query: \n" + get_JPE_LASTRUNSTATUS_updateStatement()+" \nWith the following parameters: "+ lrs + ", " + checksum);

			}
			try {
				// The update binds status first and checksum second, which is the reverse of the
				// insert's column order, hence the swapped setter indexes.
				ps = db.prepareStatement (conn, get_JPE_LASTRUNSTATUS_updateStatement());
				ps.setString(1, lrs);
				ps.setLong(2, checksum);
				// An update count below 1 means no row has this checksum yet; for example, the
				// first store for checksum 42 updates 0 rows and falls through to the insert.
				if ( db.update(ps) < 1 ) {
					if(JPELogger.getJPELogger().beTraced (JPELogger.JPETraceLevel.DEBUG)) {
						JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC,"Going to run the SQL query: \n" + get_JPE_LASTRUNSTATUS_insertStatement()+" \nWith the following parameters: "+ checksum + ", " + lrs);

					}
					// The update statement is closed before ps is reassigned, because the finally
					// block closes only the statement ps refers to last.
					db.closePreparedStatement(ps);
					ps = db.prepareStatement (conn, get_JPE_LASTRUNSTATUS_insertStatement());
					ps.setLong (1,checksum);
					ps.setString(2, lrs);

					// The insert's row count is not checked.
					db.update(ps);
				}
			} catch (Exception e) {
				// Any exception from preparing, binding or running either statement is traced and
				// swallowed, so a failed store looks the same to the caller as a successful one.
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR , SUB_LOC , "Problem submitting status to JPE_LASTRUNSTATUS");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR , SUB_LOC , Util.getStackTrace(e));
			}
			finally
			{
				db.closePreparedStatement(ps) ;
			}
		}
		finally
		{
			// The connection is closed in the outer finally, so it is released even when the inner
			// block or tracing throws.
			db.closeConnection(conn);
		}
	}


	/**
	 * Returns the STATUS of the first row found for the checksum, or null when no row exists or
	 * the query throws SQLException.
	 */
	public String getReportPluginLRStatus (long checksum) {


		DBClient db = new DBClient(); 
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String lrs = null;

		try { 

			conn = db.getConnection();
			if(JPELogger.getJPELogger().beTraced (JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC,"Going to run the SQL query: \n" + get_JPE_LASTRUNSTATUS_selectStatement(checksum));

			}

			// The checksum is built into the SQL text as decimal digits, so this statement has no
			// parameters to bind.
			ps = db.prepareStatement (conn, get_JPE_LASTRUNSTATUS_selectStatement(checksum));

			try
			{
				rs = db.query(ps) ;
				if (rs.next())
				{
					// Only the first row is read; any further rows for the same checksum are
					// ignored.
					lrs = rs.getString(STATUS);
				}
			}
			catch (SQLException e)
			{
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR , SUB_LOC , "Problem getting last run status");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR , SUB_LOC , Util.getStackTrace(e));
			}
			finally
			{
				db.closeResultSet(rs);

			}
		}
		finally
		{
			db.closeConnection(conn);
			db.closePreparedStatement(ps) ;
		}
		return lrs;
	}


	private String get_JPE_LASTRUNSTATUS_insertStatement () {
		String statment = "insert into JPE_LASTRUNSTATUS(CHECKSUM,STATUS) VALUES (?, ?)";
		return statment;
	}


	private String get_JPE_LASTRUNSTATUS_selectStatement(long checksum) {
		// For checksum 42 this builds: select STATUS from JPE_LASTRUNSTATUS where CHECKSUM = 42.
		String statment = "select "+STATUS+" from JPE_LASTRUNSTATUS where "+CHECKSUM+" = "+ checksum;
		return statment;
	}


	private String get_JPE_LASTRUNSTATUS_updateStatement() {
		// JPE_LASTRUNSTATUS (CHECKSUM,STATUS); parameters: status, checksum
		String statment = "update JPE_LASTRUNSTATUS"+
		" set "+STATUS+" = ?"+
		" where "+CHECKSUM+" = ?";
		return statment;
	}



}
