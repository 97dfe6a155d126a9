/*
 * Stand-in for the host's timeout service (not the host's code), bound in naming as "timeout".
 * A registered listener's timeout() is called on a timer thread after the delay and then, if the
 * repeat interval is above 0, count more times, one interval apart.
 */
package com.sap.engine.services.timeout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeoutManager {

    private final Timer m_timer = new Timer("timeout", true);
    private final Map m_tasks = new HashMap();

    public synchronized void registerTimeoutListener(final TimeoutListener listener, long delay,
            long repeatInterval, final long count) {
        TimerTask task = new TimerTask() {
            private long runs = 0;

            public void run() {
                runs++;
                if (repeatInterval <= 0 || runs > count) {
                    unregisterTimeoutListener(listener);
                }
                try {
                    listener.timeout();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        unregisterTimeoutListener(listener);
        m_tasks.put(listener, task);
        if (repeatInterval > 0) {
            m_timer.schedule(task, Math.max(0, delay), repeatInterval);
        } else {
            m_timer.schedule(task, Math.max(0, delay));
        }
    }

    public synchronized TimeoutListener[] listRegisteredTimeoutListeners() {
        return (TimeoutListener[]) new ArrayList(m_tasks.keySet()).toArray(new TimeoutListener[0]);
    }

    public synchronized void unregisterTimeoutListener(TimeoutListener listener) {
        TimerTask task = (TimerTask) m_tasks.remove(listener);
        if (task != null) {
            task.cancel();
        }
    }
}
