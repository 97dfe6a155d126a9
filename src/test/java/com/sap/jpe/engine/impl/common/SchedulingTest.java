/*
 * Tests scheduled report runs. Schedules are created through the model and through
 * ScheduleFactory. The tests check the JPE_SCHEDULING rows that match each configuration's
 * checksum and the listeners registered with the timeout service. Each test starts from
 * startWithReports, so the table and the listener list begin empty. The last test writes rows
 * directly and starts the engine again without a reset, to check which stored schedules the start
 * registers again.
 */
package com.sap.jpe.engine.impl.common;

import static com.sap.jpe.engine.impl.common.EngineFixture.*;
import static com.sap.jpe.engine.impl.common.ReportPluginsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.impl.configuration.RuntimeConfiguration;
import com.sap.jpe.engine.impl.configuration.scheduling.ScheduleConfiguration;
import com.sap.jpe.engine.impl.deploy.DBClient;
import com.sap.jpe.engine.impl.deploy.StorageUtils;
import com.sap.jpe.engine.impl.scheduling.ScheduleFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Scheduled report runs through the timeout service.
 */
class SchedulingTest {

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    static final long DAY = 86400000L;

    IAnalyzerModel model;
    TimeoutManager timeouts;

    @BeforeEach
    void startEngine() throws Exception {
        model = startWithReports();
        timeouts = (TimeoutManager) new InitialContext().lookup("timeout");
        done.clear();
    }

    /**
     * Counts the stored schedule rows whose checksum matches the configuration, found the same way
     * the engine computes it.
     */
    static int scheduled(IRuntimeConfiguration rc) throws Exception {
        try (Connection conn = new DBClient().getConnection();
                PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM JPE_SCHEDULING WHERE CHECKSUM = ?")) {
            ps.setLong(1, StorageUtils.generateChecksum(rc));
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * A date ms milliseconds from now. A negative value gives a date in the past.
     */
    static Date in(long ms) {
        return new Date(System.currentTimeMillis() + ms);
    }

    @Test
    void aDueScheduleRunsThePluginThenRollsOrEnds() throws Exception {
        RuntimeConfiguration once = rc("Table", "once");
        RuntimeConfiguration twice = rc("Table", "twice");
        once.setValidityPeriod(60000);
        // Both schedules come due in 1.5 s and differ only in their second value. The test expects
        // the schedule with 0 to be removed after its run and the one with 1 to stay stored.
        model.schedulePlugin(once, new ScheduleConfiguration(in(1500), 0, 0, 0));
        model.schedulePlugin(twice, new ScheduleConfiguration(in(1500), 1, 0, 0));
        assertEquals(1, scheduled(once));
        // One timeout listener is registered for each schedule.
        assertEquals(2, timeouts.listRegisteredTimeoutListeners().length);
        assertNull(model.getValidResult(once));

        // Both runs report done. The result of once is then readable because its validity period
        // is 60 s.
        assertTrue(await(() -> done.size() == 2));
        assertEquals("two arguments", model.getValidResult(once).getResultsHeader().getTitle());
        assertEquals(0, scheduled(once));
        assertEquals(1, scheduled(twice));
    }

    @Test
    void scheduleValuesAreChecked() throws Exception {
        ScheduleFactory factory = ScheduleFactory.getInstance();
        assertEquals(0, factory.scheduleNewPlugin(rc("Table", "a"), new ScheduleConfiguration(in(DAY), 0, 1, 0)));
        // Each refusal has its own code. Scheduling "a" a second time gives -4, a start in the
        // past gives -3, a negative second value gives -2, and a third value of 4 gives -1.
        assertEquals(-4, factory.scheduleNewPlugin(rc("Table", "a"), new ScheduleConfiguration(in(DAY), 0, 1, 0)));
        assertEquals(-3, factory.scheduleNewPlugin(rc("Table", "b"), new ScheduleConfiguration(in(-DAY), 0, 1, 0)));
        assertEquals(-2, factory.scheduleNewPlugin(rc("Table", "c"), new ScheduleConfiguration(in(DAY), -1, 1, 0)));
        assertEquals(-1, factory.scheduleNewPlugin(rc("Table", "d"), new ScheduleConfiguration(in(DAY), 0, 4, 0)));
        // a refused schedule is not stored, so it can be given again
        assertEquals(0, scheduled(rc("Table", "d")));
        assertEquals(0, factory.scheduleNewPlugin(rc("Table", "d"), new ScheduleConfiguration(in(DAY), 0, 1, 0)));
    }

    @Test
    void theNextStartRegistersTheStoredSchedulesAndDropsUsedUpOnes() throws Exception {
        model.schedulePlugin(rc("Table", "future"), new ScheduleConfiguration(in(DAY), 0, 0, 0));
        // started two and a half days ago, daily: two recurrences are used up, three are not
        RuntimeConfiguration usedUp = rc("Table", "used up");
        RuntimeConfiguration left = rc("Table", "left");
        // monthly, started a month and eleven months and an hour ago: the next launches lie ahead
        RuntimeConfiguration month = rc("Table", "month");
        RuntimeConfiguration year = rc("Table", "year");
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // The extra hour puts the start strictly more than a month ago.
        monthAgo.add(Calendar.HOUR, -1);
        Calendar yearAgo = (Calendar) monthAgo.clone();
        // Ten more months back makes it eleven months and one hour ago.
        yearAgo.add(Calendar.MONTH, -10);
        try (Connection conn = new DBClient().getConnection()) {
            // Each row holds the configuration, the recurrence number, the recurrence type and the
            // start time in milliseconds. The setters below store them in that order.
            for (Object[] row : new Object[][] {{usedUp, 2, 0, System.currentTimeMillis() - DAY * 5 / 2},
                    {left, 3, 0, System.currentTimeMillis() - DAY * 5 / 2}, {month, 24, 2, monthAgo.getTimeInMillis()},
                    {year, 24, 2, yearAgo.getTimeInMillis()}}) {
                PreparedStatement ps = conn.prepareStatement("INSERT INTO JPE_SCHEDULING "
                    + "(START_TIME,RECURRENCE_TYPE,RECURRENCE_NUMBER,TIME_ZONE,RUNTIME_CONFIG,CHECKSUM) VALUES (?, ?, ?, 0, ?, ?)");
                ps.setLong(1, (Long) row[3]);
                ps.setInt(2, (Integer) row[2]);
                ps.setInt(3, (Integer) row[1]);
                ps.setString(4, ((IRuntimeConfiguration) row[0]).toXML());
                ps.setLong(5, StorageUtils.generateChecksum((IRuntimeConfiguration) row[0]));
                ps.executeUpdate();
            }
        }
        timeouts.unregisterTimeoutListener(timeouts.listRegisteredTimeoutListeners()[0]);

        // start without reset keeps the rows. The four expected listeners belong to future, left,
        // month and year, since the used-up schedule is deleted.
        start();
        assertEquals(0, scheduled(usedUp));
        assertEquals(1, scheduled(left));
        assertEquals(1, scheduled(month));
        assertEquals(1, scheduled(year));
        assertEquals(4, timeouts.listRegisteredTimeoutListeners().length);
    }
}
