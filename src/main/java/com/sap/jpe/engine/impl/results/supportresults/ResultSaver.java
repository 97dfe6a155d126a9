package com.sap.jpe.engine.impl.results.supportresults;

import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.results.supportresults.IResult;
import com.sap.jpe.engine.api.results.supportresults.IResultSaver;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.SupportPluginManager;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.deploy.DBClient;
import com.sap.jpe.engine.impl.deploy.SPStorage;
import com.sap.jpe.engine.impl.deploy.StorageUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * This class contains the methods to be invoked whenever a 
 * SP plug-in has to be saved or restored. The plug-in meta
 * data is kept in the JPE_SUPPORTSAVES table and the results
 * themselves in the JPE_SUPPORTRESULTS table.
 * Every time a plug-in instance is being saved, the current time is stored
 * both as save date and as save index. So, all different saves of one and
 * the same plug-in within different time moments are kept separately. 
 * 
 * The results of a save are stored in the {@link ResultSaver#TBL_SP_RESULTS}
 * table under the save index and are restored by querying this table with
 * that index. The save dates of a plug-in are read from the
 * {@link ResultSaver#TBL_SP_PLUG_IN_SAVES} table by the raw plug-in name.
 */
public class ResultSaver implements IResultSaver, Serializable {

	private static final String TBL_SP_PLUG_IN_SAVES = "JPE_SUPPORTSAVES";
	private static final String NAME = "PNAME";
	private static final String NICK_NAME = "NICK_NAME";
	private static final String SAVE_DATE = "SAVE_DATE";
	private static final String VERSION = "VERSION";
	private static final String SP_PLUG_IN_SAVES_INDEX = "PINDEX";
	private static final String COL_NAMES = "COL_NAMES";

	private static final String TBL_SP_RESULTS = "JPE_SUPPORTRESULTS";
	private static final String SP_RESULTS_INDEX = "PINDEX";
	private static final String RESULT_OBJECT = "RESULT_OBJECT";

	
	/**
	 * Saving of support analyzer plugin results.
	 * @param pluginManager support analyzer plugin
	 * @param pluginName raw name of the plugin
	 * @param nickName comfortable name of the plugin
	 * @return false when nothing was saved; a failed save leaves nothing behind
	 */
	public boolean savePluginResults(IPluginManager pluginManager, String pluginName, String nickName) {
		// only plug-ins of type 1 are saved
		if (pluginManager.getPluginType() != 1)
			return false;
		
		// One millisecond timestamp serves as save date, save index and result index, so two saves
		// of one plug-in in the same millisecond share an index.
		long saveTime = (new Date()).getTime();
		String version = pluginManager.getPluginVersion();
		long saveIndex = saveTime;
		// The cast requires the manager to be a SupportPluginManager, otherwise a
		// ClassCastException leaves this method unhandled.
		byte[] colNamesBytes = StorageUtils.objectToBytes(((SupportPluginManager)pluginManager).getColumnNames());
		long resultIndex = saveIndex;

		byte[] resultBytes = null;

		String insertStatement = getSP_PLUG_IN_SAVES_InsertStatment();
		String insertStatementToResults = getSP_RESULTS_insertStatment();
		
		
		PreparedStatement ps = null;
		PreparedStatement psResults = null;
		Connection conn = null;
		ResultSet rs = null;

		// Save plug-in meta data
		try {
			// The connection is opened inside the try, but a null return would raise a
			// NullPointerException at prepareStatement, which the SQLException handler does not
			// catch.
			conn = getConnection();
			// the metadata row and the result rows are one transaction
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(insertStatement);
			
			ps.setString(1, pluginName); 
			ps.setString(2, nickName); 
			ps.setLong(3, saveTime); 
			ps.setString(4, version);
			ps.setLong(5, saveIndex);
			ps.setBytes(6, colNamesBytes);
			
			// The metadata row is written before any result rows; a later failure rolls both back.
			ps.executeUpdate();
			
			// ps stays non-null after this close and is closed again in the finally block.
			ps.close();
							
			// get a new connection if none is available
			if( conn == null){
				conn = getConnection();
			}  
			
			// Every result must be Serializable for the cast below; each is stored as its own row
			// under resultIndex.
			Vector results = ( (SupportPluginManager) pluginManager).getResultsVector();
			int nResults = results.size();
			IResult currResult; 
			
			for (int i = 0; i < nResults; i++){
				currResult =(IResult) results.elementAt(i);
				
				// serialize result objects
				resultBytes = StorageUtils.objectToBytes((Serializable)currResult);
				// A new statement is prepared for each result and closed after it ran; the last one
				// is closed again in finally, which does no harm.
				psResults = conn.prepareStatement(insertStatementToResults);
				
				psResults.setLong(1, resultIndex);
				psResults.setBytes(2, resultBytes);
				// run insert statement for the concrete result object
				psResults.execute();
				psResults.close();
			}
			conn.commit();
			
		} catch (SQLException sqle) {
			// SQL errors are logged, the save is rolled back and the caller is told.
			AnalyzerLogger.err("Exception while saving results: \n" + sqle.getMessage());
			AnalyzerLogger.err("Exception while saving results: \n" + Util.getStackTrace(sqle));
			try {
				conn.rollback();
			} catch (SQLException re) {
				AnalyzerLogger.err(Util.getStackTrace(re));
			}
			return false;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (psResults != null){
					psResults.close();
				}

				if (conn != null) {
					// The connection is closed before the result set; rs is never assigned in this
					// method.
					conn.setAutoCommit(true);
					conn.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqle) { 
				AnalyzerLogger.err(sqle.getMessage());
				sqle.printStackTrace();
			}

		}
		return true;
	}
	
	/**
	 * This method returns all save dates of a plug-ins found with a raw name pluginName
	 * @param pluginName
	 * @return results
	 */
	public Vector getPluginDatesByName(String pluginName) {
		Vector result = new Vector();
		
		PreparedStatement ps = null;
		Connection conn = null;
		ResultSet rs = null;
		
		Date saveDate = null;
		
		// will be used when querying the JPE_SUPPORTSAVES table 
		// for the save dates of the plugin with particular name    
		String querySP_PLUG_IN_SAVES = getSP_PLUG_IN_SAVES_restoreStatment();
		
		
		
		// Opened outside the try, so a null connection fails with a NullPointerException that is
		// not caught here.
		conn = getConnection();
		try {
			ps = conn.prepareStatement(querySP_PLUG_IN_SAVES);
			// The name is compared exactly, so "_" and "%" in it match only themselves.
			ps.setString(1, pluginName);
			
			rs = ps.executeQuery();
			
			while (rs.next()){
				// Each entry is a two-element vector: the save date first, then the nick name.
				Vector identifier = new Vector();
				// * retrieve the save date                	
				saveDate = new Date( rs.getLong(SAVE_DATE));
				
				// * also retrieve the nick name,  
				//   in order to store it into the identifier vector
				String nickName = rs.getString(NICK_NAME); 
				
				identifier.add(saveDate);
				identifier.add(nickName);
				
				result.add(identifier);
			}
		} catch (SQLException sqle) {
			AnalyzerLogger.err(sqle.getMessage());
			sqle.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				
				if (conn != null) {
					conn.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqle) {
				AnalyzerLogger.err(sqle.getMessage());
				sqle.printStackTrace();
			}

		}
				
		// On an SQL error this returns whatever rows were read before the failure, possibly an
		// empty vector.
		return result;
	}
	
	/**
	 * Plugin deletion from the DB by using index.
	 * @param index for the particular plugin 
	 * @return success of the operation
	 */
	public boolean deletePluginFromDB(long index) {
		boolean result = true;
		
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		Connection conn = null;
		
		conn = getConnection();
		
		try {
			 // The saves row is removed first; if the results delete then fails, orphaned result
			 // rows remain and false is returned.
			 ps1 = conn.prepareStatement(getSP_PLUG_IN_SAVES_deleteStatment(index));
			 ps1.executeUpdate();
			
			// get a new connection if none is available
			if (conn == null)
				conn = getConnection();
			
			// The index is concatenated into the SQL text; being a long, it cannot carry quotes.
			ps2 = conn.prepareStatement(getSP_RESULTS_deleteStatment(index));
			ps2.executeUpdate();
			 
		} catch (SQLException sqle) {
			result = false;
			AnalyzerLogger.err(sqle.getMessage());
			sqle.printStackTrace();
		} finally {
			try {
				if (ps1 != null) {
					ps1.close();
				}
				if (ps2 != null) {
					ps2.close();
				}

				if (conn != null) {
					conn.close();
				}
			} catch (SQLException sqle) {
				AnalyzerLogger.err(sqle.getMessage());
				sqle.printStackTrace();
			}

		}
		
		return result;
	}
	
	/**
	 * Deletes all saved versions of the plug-in with the given raw name
	 * from the DB, together with their results.
	 * @param pluginName raw plugin name
	 * @return success of the operation
	 */
	public boolean deletePluginFromDB(String pluginName) {
		boolean result = true;
		
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		Connection conn = null;
		long index = 0;

		// will be used when querying the JPE_SUPPORTSAVES table 
		// for the save dates that correspond to a plug-in with particular name    
		String querySP_PLUG_IN_SAVES = getSP_PLUG_IN_SAVES_restoreStatment();
		
		
		conn = getConnection();
		
		try {
			//delete the results of all the versions of the plugin with name specified by pluginName     
			 ps1 = conn.prepareStatement(querySP_PLUG_IN_SAVES);
			 ps1.setString(1, pluginName);
			 rs = ps1.executeQuery();
			
			 // The result rows are deleted by SAVE_DATE, which works only because saves store the
			 // same value as date and index.
			 while (rs.next()){
				 // retrieve the save date, which is also the save index
				 index = rs.getLong(SAVE_DATE);
				 
				 // delete the results saved under this index
				 ps2 = conn.prepareStatement(getSP_RESULTS_deleteStatment(index));
				 ps2.executeUpdate();
				 ps2.close();
			}
			 
			// now delete all the info for a plug-in with raw name pluginName
			// from the table 
			ps2 = conn.prepareStatement(getSP_PLUG_IN_SAVES_deleteStatment());
			ps2.setString(1, pluginName);
			ps2.executeUpdate();
			 
		} catch (SQLException sqle) {
			result = false;
			AnalyzerLogger.err(sqle.getMessage());
			sqle.printStackTrace();
		} finally {
			try {
				if (ps1 != null) {
					ps1.close();
				}
				if (ps2 != null) {
					ps2.close();
				}

				if (conn != null) {
					conn.close();
				}
			} catch (SQLException sqle) {
				AnalyzerLogger.err(sqle.getMessage());
				sqle.printStackTrace();
			}

		}
		
		return result;
	}
	
	/**
	 * Method for restoring of support analyzer plugin results,
	 * by using resultIndex.
	 * @param resultIndex save index for the plugin version to be restored
	 * @return vector of restored results
	 */
	public Vector restorePluginResults(long resultIndex) {
		Vector pluginRes = new Vector();
		
		PreparedStatement ps = null;
		Connection conn = null;
		ResultSet rs = null;
		
		conn = getConnection();
		

		try {
			ps = conn.prepareStatement(getSP_RESULTS_restoreStatment(resultIndex));
			rs = ps.executeQuery();

			SPStorage msps = new SPStorage();
			while (rs.next()){
				// Each row is deserialized back to the object stored by savePluginResults; an
				// unknown index yields an empty vector.
				pluginRes.add(StorageUtils.bytesToObject( (rs.getBytes(RESULT_OBJECT)) ));
			}
			
		} catch (SQLException sqle) {
			AnalyzerLogger.err(sqle.getMessage());
			sqle.printStackTrace();
		} finally {
			// ps, result set and conn
			try {
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqle) {
				AnalyzerLogger.err(sqle.getMessage());
				sqle.printStackTrace();
			}

		}
		return pluginRes;
	}

	// ************************************************************
	// *******       access to and from the DB           **********
	// ************************************************************

	/** The result saver uses the public methods of the DBClient 
	 *  to manage the access to the DB.
	 * @return java.sql.Connection
	 */
	public Connection getConnection() {
		DBClient dbc = null;
		Connection conn = null;
		
		dbc = new DBClient();
		// Every call creates a fresh DBClient, and the caller owns and must close the returned
		// connection.
		conn = dbc.getConnection();
		return conn;
	}
	
	/**
	 * Generate the insert statement that is to be used for 
	 * inserting meta data of the saved plug-in in the
	 * plug-in saves table: TBL_SP_PLUG_IN_SAVES
	 * @return the corresponding insert statement
	 */
	private String getSP_PLUG_IN_SAVES_InsertStatment() {

		String statment = "insert into " + TBL_SP_PLUG_IN_SAVES + "(" + NAME + "," + NICK_NAME + 
				", "+ SAVE_DATE + ", " + VERSION +", " + SP_PLUG_IN_SAVES_INDEX + ", " + COL_NAMES + ") VALUES (?, ?, ?, ?, ?, ?)";
		return (statment);
	}
	
	/**
	 * This method returns statement to select the index values of the plug-ins
	 * with the given name from the plug-in saves table
	 * @return the corresponding select statement
	 */
	private String getCurrentINDEX_valueStatmentFromSP_PLUG_IN_SAVES(String key) {
		// The key is concatenated inside quotes, so a key containing a quote changes the
		// statement.
		String statment = "select " + SP_PLUG_IN_SAVES_INDEX + " from  " + TBL_SP_PLUG_IN_SAVES + " where " + NAME + " LIKE '" + key + "'";
		return (statment);
	}
	
	/**
	 * Generate the insert statement that is to be used for 
	 * inserting results of the saved plug-in in the
	 * plug-in results table: TBL_SP_RESULTS
	 * @return the corresponding insert statement
	 */
	private String getSP_RESULTS_insertStatment() {
	
		String statment = "insert into " + TBL_SP_RESULTS + "(" + SP_RESULTS_INDEX + "," +  RESULT_OBJECT + ") VALUES (?, ?)";
		return (statment);
	}
	
	/**
	 * select statement that is to be used for selecting 
	 * meta data of the plug-ins with particular name
	 * from the plug-in saves table: TBL_SP_PLUG_IN_SAVES;
	 * the name is bound as the only parameter
	 * @return the corresponding select statement
	 */
	private String getSP_PLUG_IN_SAVES_restoreStatment() {
	
		// SAVE_DATE and NICK_NAME are read from this select by column name, so the table must keep
		// those columns.
		String statment = "select * from " + TBL_SP_PLUG_IN_SAVES + " where " + NAME + " = ?";
		return (statment);
	}
	
	/**
	 * select statement that is to be used for selecting 
	 * results of the plug-ins with particular save index
	 * from the plug-in results table: TBL_SP_RESULTS
	 * @param index - save index of the plug-in version to be restored
	 * @return the corresponding select statement
	 */
	private String getSP_RESULTS_restoreStatment(long index) {
	
		String statment = "select * from " + TBL_SP_RESULTS + " where " + SP_RESULTS_INDEX + " = " + index;
		return (statment);
	}
	
	/**
	 * delete statement that is to be used for deleting 
	 * results of the plug-ins with particular version
	 * from the plug-in results table: TBL_SP_RESULTS 
	 * @param index of the plugin to be deleted
	 * @return the corresponding statement 
	 */
	private String getSP_RESULTS_deleteStatment(long index) {
		
		String statment = "delete from " + TBL_SP_RESULTS + " where " + SP_RESULTS_INDEX + " = " + index;
		return (statment);
	}
	
	/**
	 * delete statement that is to be used for deleting 
	 * meta data of a plug-in with particular save index
	 * from the plug-in saves table: TBL_SP_PLUG_IN_SAVES
	 * @param index of the plug-in to be deleted
	 * @return the corresponding statement 
	 */
	private String getSP_PLUG_IN_SAVES_deleteStatment(long index) {

		String statment = "delete from " + TBL_SP_PLUG_IN_SAVES + " where " + SP_PLUG_IN_SAVES_INDEX + " = " + index;
		return (statment);
	}

	/**
	 * delete statement that is to be used for deleting 
	 * meta data of a plug-in with a particular name across all versions
	 * from the plug-in saves table: TBL_SP_PLUG_IN_SAVES;
	 * the name is bound as the only parameter
	 * @return the corresponding statement 
	 */
	private String getSP_PLUG_IN_SAVES_deleteStatment() {

		String statment = "delete from " + TBL_SP_PLUG_IN_SAVES + " where " + NAME + " = ?";
		return (statment);
	}

}
