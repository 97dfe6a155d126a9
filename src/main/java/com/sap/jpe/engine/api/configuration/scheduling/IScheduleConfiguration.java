package com.sap.jpe.engine.api.configuration.scheduling;

import java.sql.Date;

/**
 * When a report plug-in runs by schedule.
 */
public interface IScheduleConfiguration {

    /**
     * With recurrence type 1 and number 3, the run happens four times, a week apart, starting at
     * this time.
     */
    public Date getScheduledStartDateAndTime();

    /**
     * @return 0 daily, 1 weekly, 2 monthly, 3 yearly
     */
    public int getRecurrenceType();

    /**
     * @return how many times the run recurs after the first
     */
    public int getRecurrenceNumber();

    /**
     * @return the hours added to the start time
     */
    public int getTimeZone();

    public int getNodeID();
}
