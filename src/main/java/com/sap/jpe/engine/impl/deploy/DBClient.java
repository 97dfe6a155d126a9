/*
 * Wraps the steps of JDBC access: getConnection opens a connection from the DataSource that
 * ContextHelper supplies, prepareStatement and the query and update methods run SQL on it, and the
 * close methods release result sets, statements and connections. Every step catches SQLException
 * and logs it to JPELogger or AnalyzerLogger instead of throwing, returning null or -1 where a
 * result is expected. Each method accepts the null that a failed earlier step returns, so a chain
 * fails quietly and callers must check the final result. Callers close in reverse order: result
 * set, statement, connection.
 */
package com.sap.jpe.engine.impl.deploy;

import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.helpers.ContextHelper;
import com.sap.sql.DatabaseServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.sql.DataSource;

public class DBClient { 
	
	//init trace location, constant
	static final private String SUB_LOC = "impl.deploy.DBClient";
	
	/**
	 * @return db connection
	 */
	public Connection getConnection() {
		
		// Stays null when the DataSource fails to connect; the message and stack trace are traced
		// at ERROR level.
		Connection conn = null;
		
		try{			
			ContextHelper ctx = new ContextHelper();
			DataSource dataSource = ctx.getJDBC();
			conn = dataSource.getConnection();
			
		}
		catch(SQLException e) {

			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem getting DB connection");
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
		}
		
		return conn;		
	}
	/**
	 * @param conn
	 *
	 * Close connection
	 */
	public void closeConnection(Connection conn) {
					
		// A null connection is ignored, so this can run in a finally block even when getConnection
		// failed.
		if(conn != null) {
			
			try {
				conn.close();	
			} catch(SQLException e){
				AnalyzerLogger.err(Util.getStackTrace(e));
			}						
		}				
	}
	/**
	 * @param conn
	 * @param sql
	 * @return PreparedStatement
	 */
	public PreparedStatement prepareStatement(Connection conn, String sql) {		
		
		PreparedStatement ps = null;
		
		// A null connection or SQL string returns null without any trace, unlike a failing
		// prepare, which is logged.
		if((conn!=null) && (sql!=null)) {

			try{
				ps = conn.prepareStatement(sql);
			}
			catch(SQLException e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem getting PreparedStatement with sql: "+sql);
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
			}							
		}
		return ps;
	}
	
	/**
	 * @param ps
	 * 
	 * Close PreparedStatement
	 */
	public void closePreparedStatement(PreparedStatement ps) {
			
		if(ps != null) {
			
			try {
				ps.close();	
			} catch(SQLException e){
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem closing PreparedStatement");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
			}						
		}		
	}
	
	/**
	 * @param rs
	 * 
	 * Close ResultSet
	 */
	public void closeResultSet(ResultSet rs) {		
		
		if(rs != null) {
			
			try {
				rs.close();	
			} catch(SQLException e){
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem closing ResultSet");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
			}						
		}				
	}
	
	/**
	 * @param ps - PreparedStatement
	 * 
	 */
	public ResultSet query(PreparedStatement ps) {		
		
		ResultSet resultSet = null;
		
		// A null statement, as left by a failed prepareStatement, yields a null result set without
		// executing anything.
		if(ps!=null) {
			
			try {
				resultSet = ps.executeQuery();
			}
			catch(SQLException e) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem executing query");
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
			}	
		}
		
		return resultSet;		
	}
	
	/**
	 * @param query - Executes query on connection
	 * 
	 */
	public ResultSet query(Connection conn, String query) {		
		
		ResultSet resultSet = null;
		
		// The Statement created here is not returned; it closes when the caller closes the ResultSet,
		// or here when the query fails.
		if((conn!=null) && (query!=null)) {
			
			Statement statement = null;
			try {
				statement = conn.createStatement();
				statement.closeOnCompletion();
				resultSet = statement.executeQuery(query);
			}
			catch(SQLException e) {
				AnalyzerLogger.err(Util.getStackTrace(e));
				try {
					// The statement is null when createStatement itself failed, so there is
					// nothing to close.
					if (statement != null) {
						statement.close();
					}
				} catch(SQLException ce) {
					AnalyzerLogger.err(Util.getStackTrace(ce));
				}
			}	
		}
		
		return resultSet;					
	}
	
	/**
	 * @param ps
	 * 
	 * Executes update on PreparedStatement
	 */	
	public int update(PreparedStatement ps) {
		
		// -1 marks failure or a null statement, kept apart from a successful update that changed 0
		// rows.
		int result = -1;
		
		if(ps != null) {
			
			try {
				result = ps.executeUpdate();
			}
			catch(SQLException e){
				AnalyzerLogger.err(Util.getStackTrace(e));
			}						
		}
		
		return result;
	}
	
	/**
	 * @return long
	 */	
	public long getDBTime(Connection conn) {
		
		long timestamp = -1;
		
		if(conn!=null) {
			
			try {
				java.sql.Timestamp sqlTimestamp = DatabaseServices.getUTCTimestamp(conn);
				// Converted to epoch milliseconds; -1 remains on a null connection or
				// SQLException.
				timestamp = sqlTimestamp.getTime();
			}
			catch(SQLException e){
				AnalyzerLogger.err(Util.getStackTrace(e));
			}						
		}
		
		return timestamp;
	}
	
	/**
	 * @return Timestamp
	 */	
	public Timestamp getDBTimestamp(Connection conn) {
		
		Timestamp timestamp = null;
		
		if(conn != null) {
			
			try {
				// The same value that getDBTime converts to milliseconds, returned as the
				// Timestamp itself; null on a null connection or SQLException.
				timestamp = DatabaseServices.getUTCTimestamp(conn);
			}
			catch(SQLException e){
				AnalyzerLogger.err(Util.getStackTrace(e));
			}						
		}
		
		return timestamp;
		
	}

}
