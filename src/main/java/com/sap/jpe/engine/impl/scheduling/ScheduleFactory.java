/*
 * Keeps plugin schedules in the JPE_SCHEDULING table and turns each one into a ScheduleExecuter
 * registered with the server's TimeoutManager, which is looked up through JNDI. A new schedule
 * goes through a duplicate check by configuration checksum, a purge of exhausted rows, validation,
 * an insert and then registration. On startup initScheduling removes every registered
 * ScheduleExecuter and registers the stored rows again with their remaining launch counts. When an
 * analysis of finished-plugin type 2 ends, onAnalyzeDone either deletes the plugin's row or
 * registers a single next launch, and monthly schedules are always registered one launch at a time
 * this way. The only shared state is the singleton; each database step opens and closes its own
 * DBClient connection.
 */
package com.sap.jpe.engine.impl.scheduling;

import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.jpe.engine.api.common.IAnalyzerModelListener;
import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.configuration.scheduling.IScheduleConfiguration;
import com.sap.jpe.engine.api.event.IAnalyzerModelEvent;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.jpe.engine.impl.configuration.RuntimeConfiguration;
import com.sap.jpe.engine.impl.configuration.scheduling.ScheduleConfiguration;
import com.sap.jpe.engine.impl.deploy.DBClient;
import com.sap.jpe.engine.impl.deploy.StorageUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Implements IAnalyzerModelListener so the engine can report finished analyses; of the listener
 * callbacks only onAnalyzeDone does any work here.
 */
public class ScheduleFactory implements IAnalyzerModelListener {
	
	/**
	 * Column names of JPE_SCHEDULING, passed to ResultSet getters when rows are read back; some
	 * methods use the same names as literals.
	 */
	private static final String PLUGIN_NAME = "PLUGIN_NAME";

	private static final String START_TIME = "START_TIME";

	private static final String RECURRENCE_TYPE = "RECURRENCE_TYPE";

	private static final String RECURRENCE_NUMBER = "RECURRENCE_NUMBER";

	private static final String TIME_ZONE = "TIME_ZONE";

	private static final String RUNTIME_CONFIG = "RUNTIME_CONFIG";

	private static final String CHECKSUM = "CHECKSUM";
	
	/**
	 * Location tag passed with every trace call from this class.
	 */
	private static final String SUB_LOC = "impl.scheduling.ScheduleFactory";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; multiplied by 7 it gives the weekly interval of
	 * 604,800,000 ms.
	 */
	private static final long DAY_INTERVAL_IN_MILLISECONDS = 86400000;
	
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, used by converToGMT to turn a whole-hour offset into
	 * milliseconds.
	 */
	private static final long HOUR_INTERVAL_IN_MILLISECONDS = 3600000;

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ScheduleFactory SFInstance;
	
	
	/**
	 * Creates the instance lazily, so no schedule work happens until a caller first asks for it.
	 */
	public static ScheduleFactory getInstance() {
		if (SFInstance == null)
			SFInstance = new ScheduleFactory();
		return SFInstance;
	}
	
	/**
	 * Returns 0 on success, -4 when a row with the same configuration checksum exists, -5 when the
	 * insert fails, and otherwise the negative code from checkForValidSchduleValues (-1 bad
	 * recurrence type, -2 negative recurrence count, -3 start not in the future).
	 */
	public int scheduleNewPlugin(IRuntimeConfiguration rc, IScheduleConfiguration sc) {

		int checkResult = 0 ;

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger()
					.trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, "Entering: scheduleNewPlugin(IRuntimeConfiguration rc,IScheduleConfiguration sc)");
		}

		// A duplicate is found through the checksum of rc, not through any field of sc, so the
		// same runtime configuration cannot be scheduled twice, even with other times.
		if (! isScheduledAlready(rc)) {
				
			
			// drop schedules without remaining launches
			deleteInvalidScheduledPlugins();
			
			getTimeoutManager();

			// An invalid schedule is neither stored nor registered, so it can be given again.
			checkResult = checkForValidSchduleValues(sc);
			if (checkResult < 0) {
				return checkResult;
			}

			// keep plugin data in DB; a schedule that could not be stored is not registered (-5)
			if (!saveNewScheduleInDB(rc,sc)) {
				return -5;
			}

			// Type 2 uses the monthly path; validation has already limited the type to 0 through
			// 3, so the else branch covers types 0, 1 and 3.
			if ( sc.getRecurrenceType() == 2) {
		
			
			

				// Validation runs again just before the monthly registration; a negative result
				// returns at once, and at that point the row has already been stored.
				checkResult  = checkForValidSchduleValues(sc);
								
													
				if (checkResult < 0 ) {
					return checkResult;
				}
				
				scheduleMonthly(sc,rc);
				
			} else {

				// The recomputed result becomes the value this method returns for the non-monthly
				// types.
				checkResult = checkForValidSchduleValues(sc);
											
				scheduleAllButMonthly( sc, rc);
				
				
			}
			
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
				JPELogger
						.getJPELogger()
						.trace(
								JPELogger.JPETraceLevel.PATH,
								SUB_LOC,
								"Exiting: scheduleNewPlugin(IRuntimeConfiguration rc,IScheduleConfiguration sc)");
			}
	
			
			// Reaching this line means the schedule is stored and registered, so the value is
			// normally 0.
			return checkResult ;
			
		} else {
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger
						.getJPELogger()
						.trace(
								JPELogger.JPETraceLevel.DEBUG,
								SUB_LOC,
								"The new plugin is already registered for scheduling");
			}
			// Nothing is stored or registered for a configuration that already has a row.
			return -4;
			
		}
		
	}
	

    /**
     * Registers a schedule that already has a row, with no validation and no insert;
     * initScheduling and onAnalyzeDone use it to re-register stored rows.
     */
    private void scheduleSavedPlugin (IRuntimeConfiguration rc, IScheduleConfiguration sc) {
    	
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
			   "Entering scheduleSavedPlugin (IRuntimeConfiguration rc,IScheduleConfiguration sc) \n");
		}

		
		getTimeoutManager();

		

		
		// The same type split as in scheduleNewPlugin: type 2 goes to scheduleMonthly, all other
		// types to the fixed-interval registration.
		if ( sc.getRecurrenceType() == 2) {
			scheduleMonthly (sc , rc );						
		} else {
			scheduleAllButMonthly (sc , rc );
		}
			   
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					   "Exiting scheduleSavedPlugin (IRuntimeConfiguration rc,IScheduleConfiguration sc) \n");
			}
				   
		
		
    }

    /**
     * Registers one ScheduleExecuter with a fixed repeat interval for the daily, weekly and yearly
     * types; the first delay comes from the time-zone-shifted start time minus the current time.
     */
    private void scheduleAllButMonthly (IScheduleConfiguration sc  , IRuntimeConfiguration rc ) {
    	

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					   "Entering scheduleAllButMonthly(IScheduleConfiguration sc, IRuntimeConfiguration rc) \n");
		}

					long startTimeinMilsec = 0;

					long repeatInterval = 0;

					long timeToWaitTillFirstLaunch = 0;

		
					// The stored start time is shifted by the schedule's hour offset before the
					// delay is worked out; with an offset of 2, a start 1 hour from now becomes 3
					// hours from now.
					Date startTime = converToGMT(sc.getScheduledStartDateAndTime(), sc.getTimeZone());
					
					
					
					startTimeinMilsec = startTime.getTime();

					TimeoutManager timeManager = getTimeoutManager();

					ScheduleExecuter se = new ScheduleExecuter(rc);

	                // Milliseconds until the first run, measured against this call's clock; in the
	                // example above the wait is 10,800,000 ms, and a start already past gives a
	                // negative value.
	                timeToWaitTillFirstLaunch = startTimeinMilsec - GregorianCalendar.getInstance().getTimeInMillis();
	                
					
					// Type 0 gives 86,400,000 ms, type 1 gives 604,800,000 ms, and type 3 gives
					// 365 days; any other type leaves the interval at 0.
					switch (sc.getRecurrenceType()) {
						case 0:
								repeatInterval = ScheduleFactory.DAY_INTERVAL_IN_MILLISECONDS;
									break;
						case 1:
								repeatInterval = ScheduleFactory.DAY_INTERVAL_IN_MILLISECONDS*7;
									break;
						case 3:
									// 365 × 86,400,000 = 31,536,000,000 ms, a fixed 365-day year.
									repeatInterval = 31536000000L;
									break;
						default:
									break;
					}

					// The registration values are written to the trace only when DEBUG tracing is
					// on.
					if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
						this.saveRegistrationToFile( startTimeinMilsec,timeToWaitTillFirstLaunch,repeatInterval,sc.getRecurrenceNumber() );
					}

					// The executer receives the first delay, the interval and the schedule's
					// recurrence count exactly as computed above.
					timeManager.registerTimeoutListener(se,
							timeToWaitTillFirstLaunch, repeatInterval,
							sc.getRecurrenceNumber());

					
					if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
						JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
								   "Exiting scheduleAllButMonthly(IScheduleConfiguration sc, IRuntimeConfiguration rc) \n");
					}
					
		
		
    }

    /**
     * Inserts one row holding the schedule fields, the configuration as XML and its checksum;
     * returns true only when the insert reports at least one updated row and nothing threw.
     */
    private boolean saveNewScheduleInDB (IRuntimeConfiguration rc ,IScheduleConfiguration sc) {

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
				"Entering saveNewScheduleInDB(IRuntimeConfiguration rc ,IScheduleConfiguration sc) \n");
		}



		// Each call uses its own DBClient and connection, and the finally blocks close both.
		DBClient db = new DBClient();
			
		
		Connection conn = null;
			
		PreparedStatement ps = null;
			
		ResultSet rs = null;
			
		String sqlValueQuery = new String();
		
		boolean successValue = true;
		
		
        try {
					
			conn = db.getConnection();

			// Inserting the new plugin in the JPE_SCHEDULING table
			
			ps = db.prepareStatement(conn,getJPE_SCHEDULING_SavePluginSQLStatement(sc));
								
			try {	
				
				// The start time is stored without the time-zone shift, which is kept separately
				// in the fourth column; converToGMT applies it again at every registration.
				ps.setLong(1,sc.getScheduledStartDateAndTime().getTime());
				ps.setInt(2,sc.getRecurrenceType());
				ps.setInt(3,sc.getRecurrenceNumber());
				ps.setInt(4, sc.getTimeZone());
				// initScheduling rebuilds a RuntimeConfiguration from this XML when it reads the
				// rows back.
				ps.setString(5,rc.toXML());
				// The checksum is the key that isScheduledAlready, onAnalyzeDone and
				// deletePluginFromDB use to find or delete this row.
				ps.setLong(6,StorageUtils.generateChecksum(rc));
				
				// An update count below 1 or any exception makes the method report false. The
				// caller then registers nothing.
				if ( db.update(ps) < 1 )
						successValue = false;
				
					
			} catch (Exception e) {
						
				successValue = false;
									
				JPELogger
				.getJPELogger()
				.trace(
						JPELogger.JPETraceLevel.ERROR,
						SUB_LOC,
						"Problem setting value to SQL statement in JPE_SCHEDULING");
										
				JPELogger
						.getJPELogger()
						.trace(
								JPELogger.JPETraceLevel.ERROR,
								SUB_LOC,
								Util.getStackTrace(e));
        } finally {
			// The inner finally closes the statement even when setting the parameters fails; the
			// outer finally then closes the connection.
			db.closePreparedStatement(ps);	
			}
			
        } finally {			
				db.closeConnection(conn);						
				db.closePreparedStatement(ps);
        }
        
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
				"Exiting saveNewScheduleInDB(IRuntimeConfiguration rc ,IScheduleConfiguration sc) \n");
		}

		return successValue;
	}

    
    
    
    
    /**
     * Returns the start time unchanged when it lies in the future; otherwise rollLaunchTime moves
     * it forward, and that may return 0 when no launches remain.
     */
    private long getNextLaunchTime(long startTime, int recurrenceType, int recurrenceNumber) {
	
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
				"Entering getNextLaunchTime(long startTime,int recurrenceType, int recurrenceNumber) \n");
		}
	
		long nextLaunchTime = startTime;

		long now = GregorianCalendar.getInstance().getTimeInMillis();

		
		// The comparison is strict, so a start time equal to now is returned as it is, without
		// rolling.
		if (startTime < now)
		   nextLaunchTime = rollLaunchTime(startTime, recurrenceType, recurrenceNumber );
		   	
		
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					   "Exiting getNextLaunchTime(long startTime,int recurrenceType, int recurrenceNumber) \n");
		}

		return nextLaunchTime;
			
    }

    

    /**
     * Steps a past start time forward one interval per cycle until it passes now, and returns 0
     * when that takes more cycles than the recurrence count allows. Example, daily with start 36
     * hours ago: cycle 1 reaches 12 hours ago and cycle 2 reaches 12 hours ahead; with a count of
     * 2 or more it returns that time, and with a count of 1 it returns 0.
     */
    private long rollLaunchTime (long startTime, int recurrenceType, int recurrenceNumber) {
    	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering rollLaunchTime(long startTime,int recurrenceType, int recurrenceNumber) \n");
		}
    	
    	int cycle = 0; 
    	
        long nextLaunch = startTime; 
        
        long now = GregorianCalendar.getInstance().getTimeInMillis();

        
        // Both limits apply: stepping stops once a launch lies after now, or once the cycle count
        // exceeds recurrenceNumber.
        while (nextLaunch <= now && cycle <= recurrenceNumber) {
        	cycle ++;
        	
        	switch (recurrenceType) {
        	case 0: nextLaunch = nextLaunch + ScheduleFactory.DAY_INTERVAL_IN_MILLISECONDS;
        		break;
        	case 1: nextLaunch = nextLaunch + ScheduleFactory.DAY_INTERVAL_IN_MILLISECONDS*7;
        		break;
        	// A monthly step is recomputed from the original start time each time, not added to
        	// nextLaunch, and getNextMonthDate already lands at or after the present month step.
        	case 2: nextLaunch = getNextMonthDate(new Date(startTime));
        		break;
        	case 3: nextLaunch = nextLaunch + 31536000000L;
        		break;
        	}

        }
    	
        
        // A return of 0 tells the caller the schedule is exhausted; deleteInvalidScheduledPlugins
        // and onAnalyzeDone delete the row when they see it.
        if (cycle <= recurrenceNumber) {
			
        	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
						"Exiting rollLaunchTime(long startTime,int recurrenceType, int recurrenceNumber) \n");
			}
        	
        	
    		return nextLaunch;	
    	} else {
    		
	
        	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
						"Exiting rollLaunchTime(long startTime,int recurrenceType, int recurrenceNumber) \n");
			}
        	
    		return 0;
    		
    	}
		
    }
    
    /**
     * Counts the launch times from the stored start time up to now, with no limit from the
     * recurrence count. Example, daily with start 36 hours ago: steps land 12 hours ago and then
     * 12 hours ahead, so 2 is returned.
     */
    private int getMissedLaunchTimes(Date startTime, int recurrenceType) {

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getMissedLaunchTimes(Date startTime,int recurrenceType) \n");
		}
    	long nextLaunch = startTime.getTime(); 
		long now = GregorianCalendar.getInstance().getTimeInMillis();
        int missedLaunchTimes = 0;
        
        
        // The condition is <=, so a launch falling exactly on now counts as missed.
        while (nextLaunch <= now ) {
        	
        	
        	switch (recurrenceType) {
        	case 0: nextLaunch = nextLaunch + ScheduleFactory.DAY_INTERVAL_IN_MILLISECONDS;
        	missedLaunchTimes ++ ;
        		break;
        	case 1: nextLaunch = nextLaunch + ScheduleFactory.DAY_INTERVAL_IN_MILLISECONDS*7;
        	missedLaunchTimes ++ ;
        		break;
        	// Each monthly step is recomputed from startTime, so one step usually reaches a date
        	// after now and the count is then 1.
        	case 2: nextLaunch = getNextMonthDate(startTime);
        	missedLaunchTimes ++ ;
        		break;
        	case 3: nextLaunch = nextLaunch + 31536000000L;
        	missedLaunchTimes ++ ;
        		break;
        	}

        }
        
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getMissedLaunchTimes(Date startTime,int recurrenceType) \n");
		}

    	return missedLaunchTimes;
    	
    }

    
    /**
     * Adds the hour offset to the instant without any calendar or daylight-saving rules; an offset
     * of 2 adds 7,200,000 ms and an offset of -5 subtracts 18,000,000 ms.
     */
    private Date converToGMT (Date date, int timeZone) {
      	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering and exiting converToGMT(Date date, int timeZone) \n");
		}    	
    	// timeZone is multiplied by a long constant, so the product is computed in long
    	// arithmetic.
    	return (new Date( date.getTime() + timeZone * HOUR_INTERVAL_IN_MILLISECONDS));
    }

    
    /**
     * Returns the first monthly recurrence of date that is not before now: the month count from
     * getMonthDifference is added to date in a GMT calendar.
     */
    private long getNextMonthDate(Date date) {
    	
	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getNextMonthDate(Date date) \n");
		}
	
        GregorianCalendar dateTime = new GregorianCalendar(
				TimeZone.getTimeZone("GMT"));

        // This count is the number of whole-month steps from date that are needed to reach or pass
        // the current time, and 0 when date is not in the past.
        int timesRunSoFar = this.getMonthDifference(date);

        GregorianCalendar startDate = new GregorianCalendar(
				TimeZone.getTimeZone("GMT"));

        GregorianCalendar nextDate = new GregorianCalendar(
				TimeZone.getTimeZone("GMT"));

        startDate.setTime(date);

        // Each result is computed from the original date, so a day clamped in one month does not
        // carry forward: 31 January plus one month gives 28 or 29 February, but plus three months
        // gives 30 April.
        nextDate.setTime(date);
        // Calendar.add carries into the year, so December plus one month is January of the next
        // year.
        nextDate.add(Calendar.MONTH, timesRunSoFar);

    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getNextMonthDate(Date date) \n");
		}
        return nextDate.getTimeInMillis();
    }

    

    /**
     * Rebuilds the timeout registrations from the table; returns false if the connection, the
     * query or any row fails, and in that case the rows handled before the failure stay
     * registered.
     */
    public boolean initScheduling() {
    	
    	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering initScheduling() \n");
		}
    	
    	 // Every ScheduleExecuter is unregistered first, so running this again does not leave two
    	 // listeners for one row.
    	 deleteRegisteredPluginsFromTimeoutQueue ();

    	DBClient db = new DBClient();
		
		
		Connection conn = null;
		
		PreparedStatement ps = null;
		
		ResultSet rs = null;
		
		// One ScheduleConfiguration is reused for every row; each field is set again before
		// scheduleSavedPlugin reads it.
		ScheduleConfiguration sc = new ScheduleConfiguration();
									

		// Exhausted rows are deleted before the table is read, so the loop below mostly sees rows
		// that still have launches left.
		deleteInvalidScheduledPlugins();
 
		try {
						
			conn = db.getConnection();
	
			// get the plugin data from JPE_SCHEDULING table 
				
			ps = db.prepareStatement(conn,getJPE_SCHEDULING_allRecords());
								
					try {	

						
						rs = db.query(ps);
		
						while (rs.next()) {
							
							// The start given to the registration is the next launch time, not the
							// stored first start; it is still unshifted, and scheduleSavedPlugin
							// applies the time-zone offset.
							sc.setScheduledStartDateAndTime( new Date(getNextLaunchTime(rs.getLong(START_TIME) , rs.getInt(RECURRENCE_TYPE), rs.getInt(RECURRENCE_NUMBER))));
							sc.setRecurrenceType(rs.getInt(RECURRENCE_TYPE));
							sc.setRecurrenceNumber(rs.getInt(RECURRENCE_NUMBER));
							sc.setTimeZone(rs.getInt(TIME_ZONE));
							// Missed launches are counted from the stored start time, so the launches
							// already passed are not registered again.
							sc.setRecurrenceNumber(sc.getRecurrenceNumber() - this.getMissedLaunchTimes(new Date(rs.getLong(START_TIME)),sc.getRecurrenceType() ));
							// The runtime configuration comes back from the XML written by
							// saveNewScheduleInDB, so its checksum should match the row's key.
							RuntimeConfiguration rConf 	= new RuntimeConfiguration(rs.getString("RUNTIME_CONFIG"));	
							
							scheduleSavedPlugin(rConf,sc);
							
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
						if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
							JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
								"Exiting initScheduling() \n");
						}
				
						
					
						return false;	
					}
					
					finally {
						db.closePreparedStatement(ps);	
					}
					
		} catch (Exception e) {
			
			e.printStackTrace();
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting initScheduling() \n");
			}
			return false;
			
		} finally {
					
					db.closeConnection(conn);
							
         }
      
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting initScheduling() \n");
		}
			
		return true;
	}
	
    /**
     * Deletes every row whose rollLaunchTime result is 0. A row with a future start keeps a
     * nonzero result unless its recurrence count is negative. Failures are only printed.
     */
    private void deleteInvalidScheduledPlugins () {

       	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering deleteInvalidScheduledPlugins() \n");
		}
			
    	DBClient db = new DBClient();
		
		
		Connection conn = null;
		
		PreparedStatement ps = null;
		PreparedStatement psDelete = null;
		
		ResultSet rs = null;
		
		ScheduleConfiguration sc = new ScheduleConfiguration();
				
 
		try {
						
			conn = db.getConnection();
	
			// get the plugin data from JPE_SCHEDULING table 
				
			ps = db.prepareStatement(conn,getJPE_SCHEDULING_allRecords());
								
					try {	

						
						rs = db.query(ps);
		
						while (rs.next()) {
							
							// The delete matches on the checksum of the configuration rebuilt from
							// the row, so it removes every row that shares that checksum.
							if (this.rollLaunchTime(rs.getLong("START_TIME"), rs.getInt("RECURRENCE_TYPE"), rs.getInt("RECURRENCE_NUMBER") )  == 0 )
								deletePluginFromDB(new RuntimeConfiguration(rs.getString("RUNTIME_CONFIG")));
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
						
					}
					
					finally {
						db.closePreparedStatement(ps);	
					}
					
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
					
					db.closeConnection(conn);
							
         }
      
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting deleteInvalidScheduledPlugins  \n");
		}

    }
    
    
    /**
     * Looks up the TimeoutManager under the JNDI name "timeout"; any exception is logged and null
     * is returned.
     */
    private TimeoutManager getTimeoutManager () {
    	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getTimeoutManager() \n");
		}

		Hashtable env = new Hashtable();
		
		Context ctx = null;
		
		TimeoutManager timeManager = null;

        ClassLoader savedLoader =
            Thread.currentThread().getContextClassLoader();
    		
		
		try {
			// The thread's context class loader is switched to this class's loader for the lookup,
			// and the finally block restores the caller's loader even when the lookup throws.
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			// The "domain" = "true" entry is passed in the InitialContext environment.
			env.put("domain", "true");

			ctx = new InitialContext(env);

			timeManager =  (TimeoutManager) ctx.lookup("timeout");			

			
		} catch (NamingException e) {
			AnalyzerLogger.err("Problem while creating InitialContext: \n"
					+ Util.getStackTrace(e));
		} catch (Exception e) {
			AnalyzerLogger.err("Exception while creating InitialContext: \n"
					+ Util.getStackTrace(e));
		} finally {			
        	Thread.currentThread().setContextClassLoader(savedLoader);
        }
        
   	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getTimeoutManager() \n");
		}         
        
      return timeManager;   	
        
    }

//  save a new plugin in DB

    private String getJPE_SCHEDULING_SavePluginSQLStatement (IScheduleConfiguration sc) {
    	
       	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getJPE_SCHEDULING_SavePluginSQLStatement (IScheduleConfiguration sc) \n");
		}

		String sqlStatement = new String();
		
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
					"Going to run the SQL query: INSERT * INTO JPE_SCHEDULING  (START_TIME,RECURRENCE_TYPE,RECURRENCE_NUMBER,TIME_ZONE,RUNTIME_CONFIG,CHECKSUM) \n");
		}
				
		// The six placeholders follow the column order, which the setter indexes in
		// saveNewScheduleInDB must match.
		sqlStatement = "INSERT INTO JPE_SCHEDULING (START_TIME,RECURRENCE_TYPE,RECURRENCE_NUMBER,TIME_ZONE,RUNTIME_CONFIG,CHECKSUM) VALUES (?, ?, ?, ?, ?, ?)";			
				
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getJPE_SCHEDULING_SavePluginSQLStatement (IScheduleConfiguration sc) \n");
		}

		return sqlStatement;
    	
    }

    //    get data of all plugins from JPE_SCHEDULING

    private String getJPE_SCHEDULING_allRecords () {
    	
       	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getJPE_SCHEDULING_allRecords () \n");
		}

		String sqlStatement = new String();
		
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
					"Going to run the SQL query: SELECT * FROM JPE_SCHEDULING \n");
		}
				
		// Every column of every row is returned; callers read the columns by name, so the order of
		// the columns does not matter.
		sqlStatement = "SELECT * FROM JPE_SCHEDULING";			
				
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getJPE_SCHEDULING_allRecords () \n");
		}

		return sqlStatement;
    	
    }

    //    get the schedule data of a specific plugin from JPE_SCHEDULING

    private String getJPE_SCHEDULING_specificPlugin (IRuntimeConfiguration rc) {
    	
       	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getJPE_SCHEDULING_specificPlugin (IRuntimeConfiguration rc) \n");
		}			
    	
    	
		String sqlStatement = new String();
		
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
					"Going to run the SQL query: SELECT * FROM JPE_SCHEDULING WHERE CHECKSUM=" + StorageUtils.generateChecksum(rc) + " \n");
		}
				
		// The checksum is written into the SQL as a literal instead of bound as a parameter;
		// isScheduledAlready and onAnalyzeDone use this query.
		sqlStatement = "SELECT * FROM JPE_SCHEDULING WHERE CHECKSUM=" +  StorageUtils.generateChecksum(rc);			
				
		
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getJPE_SCHEDULING_specificPlugin (IRuntimeConfiguration rc) \n");
		}			

		return sqlStatement;
    	
    }

//  delete the scheduling of a plugin from JPE_SCHEDULING

    private String getJPE_SCHEDULING_deletePlugin (IRuntimeConfiguration rc) {
    	
       	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getJPE_SCHEDULING_deletePlugin (IRuntimeConfiguration rc) \n");
		}			
    	
    	
		String sqlStatement = new String();
		
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
					"Going to run the SQL query: DELETE FROM JPE_SCHEDULING WHERE CHECKSUM=" + StorageUtils.generateChecksum(rc) + " \n");
		}
				
		// Every row with this checksum is removed, not only the first one.
		sqlStatement = "DELETE FROM JPE_SCHEDULING WHERE CHECKSUM=" +  StorageUtils.generateChecksum(rc);			
				
		
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getJPE_SCHEDULING_deletePlugin (IRuntimeConfiguration rc) \n");
		}			

		return sqlStatement;
    	
    }

    // returns 0 for valid values, otherwise a negative error code

    private int checkForValidSchduleValues (IScheduleConfiguration sc) {
    	
       	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering checkForValidSchduleValues(IScheduleConfiguration sc) \n");
		}			

       	// The checks run in a fixed order and the first failure decides the code: a start in the
       	// past with type 7 returns -3, not -1.
       	int result = 0;
       	
       	
       	Date now = new Date(GregorianCalendar.getInstance().getTime().getTime()); 
       	
       	// after() is strict, so a start equal to the current millisecond is rejected with -3.
       	if ( sc.getScheduledStartDateAndTime().after(now) ) {
       		if ( sc.getRecurrenceNumber() >= 0  ) {
       			// Only types 0 through 3 are accepted, matching the cases handled in
       			// scheduleAllButMonthly and rollLaunchTime.
       			if ( sc.getRecurrenceType() >= 0  && sc.getRecurrenceType() <= 3) {
               		result = 0;
       			} else {
               		result = -1;
       			}
       		} else {
           		result = -2;
       		}
       	} else {
       		result = -3;
       	}
       	 		
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting checkForValidSchduleValues(IScheduleConfiguration sc) \n");
		}			

       	
    	return result;
      	
    }
    
    
    // returns the difference in months between given date and present date
    
    private int getMonthDifference (Date originalDate) {
    	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering getMonthDifference(Date originalDate) \n");
		}
    	
    	int numOfMonths = 0;

    	
    			
         // These calendars use the default time zone, while getNextMonthDate adds the resulting
         // count in GMT.
         GregorianCalendar startDate  = new GregorianCalendar();
         
         startDate.setTime(originalDate);
         
         GregorianCalendar now = new GregorianCalendar();
         
         // The loop counts month steps until the start date is no longer before now, so the
         // launch it leads to lies ahead. Example: starting on 15 January, on 20 April the loop
         // counts 4.
         while ( startDate.before(now) ){
        	 numOfMonths ++;
        	 startDate.add(Calendar.MONTH, 1 );
         }
         
         
     	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting getMonthDifference(Date originalDate) \n");
		}
         
         return numOfMonths;
        

    }

    
    /**
     * Writes the registration values to the trace at DEBUG level with the start time formatted in
     * GMT; no file is opened in this method.
     */
    private void saveRegistrationToFile (long startTime, long timeToWaitTillFirstLaunch, 
			long repeatInterval, int recurrenceNumber ) {

    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering saveRegistrationToFile (long startTime,long timeToWaitTillFirstLaunch," +
					"long repeatInterval,int recurrenceNumber) \n");
		}
    	
    	
    	Date date = new Date (startTime);
    	// The default date-time format is forced to GMT, so the logged start time matches the
    	// shifted instant given to the timeout manager.
    	DateFormat df = DateFormat.getDateTimeInstance();
    	df.setTimeZone(TimeZone.getTimeZone("GMT"));

        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
				"Plugin's registered values in Timeout queue: " +
				"Next Starting Time: "+ df.format(date)  +", Time to wait till first launch:" +
				timeToWaitTillFirstLaunch  + ", " +
				"Reapeat Interval: " + repeatInterval +
				", Recurrence level: " +  recurrenceNumber +"\n");
    	
    	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting saveRegistrationToFile (long startTime,long timeToWaitTillFirstLaunch," +
					"long repeatInterval,int recurrenceNumber) \n");
		}
    	
    }

    /**
     * Produces the same DEBUG trace as saveRegistrationToFile, with the message labelled as a
     * saved plugin's values and the first starting time.
     */
    private void saveSavedRegistrationToFile (long startTime, long timeToWaitTillFirstLaunch, 
			long repeatInterval, int recurrenceNumber ) {

    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering saveSavedRegistrationToFile (long startTime,long timeToWaitTillFirstLaunch," +
					"long repeatInterval,int recurrenceNumber) \n");
		}
    	
    	
    	Date date = new Date (startTime);
    	DateFormat df = DateFormat.getDateTimeInstance();
    	df.setTimeZone(TimeZone.getTimeZone("GMT"));

        JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
				"Saved plugin's registered values: " +
				"First Starting Time: "+ df.format(date)  +", Time to wait till first launch:" +
				timeToWaitTillFirstLaunch  + ", " +
				"Reapeat Interval: " + repeatInterval +
				", Recurrence level: " +  recurrenceNumber +"\n");
    	
    	
    	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting saveSavedRegistrationToFile (long startTime,long timeToWaitTillFirstLaunch," +
					"long repeatInterval,int recurrenceNumber) \n");
		}
    	
    }


    /**
     * Unregisters every ScheduleExecuter known to the timeout manager, whichever plugin it belongs
     * to; other listener types are left alone.
     */
    private void deleteRegisteredPluginsFromTimeoutQueue () {
      	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering deleteRegisteredPluginsFromTimeoutQueue() \n");
		}
    	
    	
		TimeoutManager timeManager = getTimeoutManager(); 
		
		TimeoutListener[] tolArray = timeManager.listRegisteredTimeoutListeners();
		
		
		for ( int i=0 ; i < tolArray.length ; i++) {

				
				// The class names are compared exactly, so a subclass of ScheduleExecuter is not
				// matched and is not removed.
				if (tolArray[i].getClass().toString().equals(ScheduleExecuter.class.toString())) {
					timeManager.unregisterTimeoutListener(tolArray[i]);
					
					if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.DEBUG))
						JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG, SUB_LOC, 
								"Removed SE from timeout queue \n");
					
					
				}
			
		}
		
		
      	if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting deleteRegisteredPluginsFromTimeoutQueue() \n");
		}
		
    }
    
    /**
     * 
     * is called when an analyser plugin finished
     */
	public void onAnalyzeDone(IAnalyzerModelEvent e) {

	
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering onAnalyzeDone(AnalyzerModelEvent e) \n");
		}
		
		// Only finished-plugin type 2 is handled; every other event type only produces the entry
		// and exit traces.
		if ( e.getFinishedPluginType() == 2  ) {
			
			IRuntimeConfiguration rc = e.getRuntimeConfiguration();  			
	    	DBClient db = new DBClient();
			
			Connection conn = null;
			
			PreparedStatement ps = null;
			PreparedStatement psDelete = null;
			
			ResultSet rs = null;
			
			ScheduleConfiguration sc = new ScheduleConfiguration();
										
	 
			try {
							
				conn = db.getConnection();
		
				// get the plugin data from JPE_SCHEDULING table 
					
				ps = db.prepareStatement(conn,getJPE_SCHEDULING_specificPlugin(rc));
									
						try {	

							
							rs = db.query(ps);
			
							while (rs.next()) {
								
								// When no launches remain, the plugin's row is deleted on the same
								// connection that holds the open query.
								if (this.rollLaunchTime(rs.getLong("START_TIME"), rs.getInt("RECURRENCE_TYPE"), rs.getInt("RECURRENCE_NUMBER") )  == 0 ) {
									psDelete = db.prepareStatement(conn,getJPE_SCHEDULING_deletePlugin(rc));
									db.update(psDelete);
									db.closePreparedStatement(psDelete);
									
								} else {
									// Otherwise the next launch time is registered as one more
									// single launch with no further recurrences; the row itself is
									// left unchanged.
									sc.setScheduledStartDateAndTime( new Date(getNextLaunchTime(rs.getLong(START_TIME) , rs.getInt(RECURRENCE_TYPE), rs.getInt(RECURRENCE_NUMBER))));
									sc.setRecurrenceType(rs.getInt(RECURRENCE_TYPE));
									// A count of 0 is passed, so each completed analysis arranges
									// at most one further run.
									sc.setRecurrenceNumber(0);
									sc.setTimeZone(rs.getInt(TIME_ZONE));
									scheduleSavedPlugin (rc, sc );
								
								}
								
							}
							
						} catch (Exception ex) {
							
							ex.printStackTrace();
							
						}
						
						finally {
							db.closePreparedStatement(ps);	
						}
						
			} catch (Exception ex) {
				
				ex.printStackTrace();
				
			} finally {
						
						db.closeConnection(conn);
								
	         }
    	
		}
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting onAnalyzeDone(AnalyzerModelEvent e) \n");
		}
		
		
	}

	/**
	 * The remaining listener callbacks need no scheduling work and do nothing.
	 */
	public void onAnalyzeStart() {
	}

	public void onFixDone() {
	}

	public void onFixStart() {
	}
	
	
	
	/**
	 * Registers a single launch at the next monthly date after the shifted start time; no repeat
	 * interval is used.
	 */
	private void scheduleMonthly (IScheduleConfiguration sc , IRuntimeConfiguration rc ) {
		
	

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering scheduleMonthly(IScheduleConfiguration sc, IRuntimeConfiguration rc) \n");
		}
		
		long startTimeinMilsec = 0;

		long repeatInterval = 0;

		long timeToWaitTillFirstLaunch = 0;

		Date startTime = converToGMT(sc.getScheduledStartDateAndTime(), sc.getTimeZone());
		
		
		
		// Example: a start on 15 January at 10:00, read on 20 April, gives 15 May at 10:00 in GMT.
		startTimeinMilsec = getNextMonthDate(startTime);

		TimeoutManager timeManager = getTimeoutManager();

		ScheduleExecuter se = new ScheduleExecuter(rc);
		
           // The wait is the monthly date minus the current time; it is positive because
           // getNextMonthDate returns a date not before now.
           timeToWaitTillFirstLaunch = startTimeinMilsec - GregorianCalendar.getInstance().getTimeInMillis();
           

           // Unlike scheduleAllButMonthly, the registration values here are traced without first
           // checking for DEBUG tracing.
           saveRegistrationToFile( startTimeinMilsec,timeToWaitTillFirstLaunch,0,sc.getRecurrenceNumber()  );
           
           // Months differ in length, so a monthly launch has no repeat interval; onAnalyzeDone
           // registers the next launch when this one has run.
           timeManager.registerTimeoutListener(se,
				timeToWaitTillFirstLaunch, 0, sc.getRecurrenceNumber());
           
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting scheduleMonthly(IScheduleConfiguration sc, IRuntimeConfiguration rc) \n");
		}

		
	}
	
	/**
	 * Returns true as soon as one row has the configuration's checksum; a failure while connecting
	 * or querying is printed, and the method then returns false.
	 */
	private boolean isScheduledAlready (IRuntimeConfiguration rc) {
    	

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering isScheduledAlready(IRuntimeConfiguration rc) \n");
		}

		
    	DBClient db = new DBClient();
		
		
		Connection conn = null;
		
		PreparedStatement ps = null;
		
		ResultSet rs = null;
		
        
       try {
					
			conn = db.getConnection();

			// get the plugin data from JPE_SCHEDULING table 
			
			ps = db.prepareStatement(conn,getJPE_SCHEDULING_specificPlugin(rc));
								
				try {	

					
					rs = db.query(ps);

					if ( rs.next() ) {
						if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
							JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
									"Exiting isScheduledAlready(IRuntimeConfiguration rc) \n");
						}
	
						// The early return still passes through both finally blocks, so the
						// statement and the connection are closed.
						return true;
					} 
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
				finally {
					db.closePreparedStatement(ps);	
				}
				
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {		
			db.closeConnection(conn);
         }
       
       if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting isScheduledAlready(IRuntimeConfiguration rc) \n");
		}
       
		return false;
    	
		
	}
	
	/**
	 * Deletes all rows with the configuration's checksum; failures are printed and not reported to
	 * the caller.
	 */
	private void deletePluginFromDB(IRuntimeConfiguration rc) {
    	
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Entering deletePluginFromDB(IRuntimeConfiguration rc) \n");
		}

		
		DBClient db = new DBClient();
			
		
		Connection conn = null;
			
		PreparedStatement ps = null;
			
		ResultSet rs = null;
			
		ScheduleConfiguration sc = new ScheduleConfiguration();
		
        
        try {
					
			conn = db.getConnection();

			ps = db.prepareStatement(conn, getJPE_SCHEDULING_deletePlugin(rc));
								
			try {	
				
				db.update(ps);		
					
			} catch (Exception e) {
								
				e.printStackTrace();
										
									
        } finally {
			db.closePreparedStatement(ps);	
			}
			
        } catch (Exception e) {			
			e.printStackTrace();												
          } finally {						
				db.closeConnection(conn);
        }
        
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.PATH)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.PATH, SUB_LOC, 
					"Exiting deletePluginFromDB(IRuntimeConfiguration rc)  \n");
		}
		
		
	}


	/**
	 * Adding or removing plugins does not affect any stored schedule.
	 */
	public void onPluginAdded(IPluginManager e) {
	}

	public void onPluginRemove(IPluginManager e) {
	}
	
}
