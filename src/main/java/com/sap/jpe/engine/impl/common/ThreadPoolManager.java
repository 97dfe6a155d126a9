package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.ISupportPluginManagerListener;
import com.sap.jpe.engine.api.event.ISupportPluginManagerEvent;
import com.sap.jpe.engine.api.results.supportresults.IResult;

import java.util.Vector;

/**
 * This class implements a simple Analyzer Thread Manager, which can run 
 * N simultaneously checks as the number that was set to maximumSimultaneouslyChecks
 */

public class ThreadPoolManager implements ISupportPluginManagerListener {
    
    /**
     * This Vector will contain the running threads 
     * Each thread is represented with the String id of it's 
     * corresponding Analyzer Component
     */
    private Vector mm_runningThreads = new Vector();
    
    /**
     * This vector will contain a list of Analyzers which are waiting in the waiting
     * list to be executed.
     */
    
    private Vector mm_waitingList = new Vector();
    /**
     * This member contains the maximum simultaneous checks that will run.
     * The default value can be overridden
     */ 
    private int mm_maximumSimultaneouslyChecks = 10;
    
    /**
     * This 3 values are the priorities
     */ 
    public static int NORM_PRIORITY = 5;
    public static int MIN_PRIORITY = 1;
    public static int MAX_PRIORITY = 10;
    
    
    private int mm_priority = NORM_PRIORITY;

    public ThreadPoolManager(int maximumSimultaneouslyChecks) {
        super();
        mm_maximumSimultaneouslyChecks = maximumSimultaneouslyChecks;
    }

    public ThreadPoolManager(int maximumSimultaneouslyChecks, int priority) {
        super();
        mm_maximumSimultaneouslyChecks = maximumSimultaneouslyChecks;
        mm_priority = priority;
    }

    public ThreadPoolManager() {
        super();
    }

    public void setPriority(int newPriority) {
        mm_priority = newPriority;
    }

    public int getPriority() {
        return mm_priority;
    }
    
    public void setMaximumSimultaneouslyChecks(int number ) {
        mm_maximumSimultaneouslyChecks = number ;
    }

    /**
     * An empty pool always starts the manager, even when the maximum is 0 or less. Otherwise the
     * manager is queued once the maximum is reached.
     */
    public synchronized void add(PluginManager manager) {
        //If the number of running threads is 0 then start the 
        //required thread immidiatly
        if (mm_runningThreads.isEmpty()) startThread(manager);
        else {
            //Else check if the maximum simultaneously checks was used
            //and place the required thread in the waiting list
            if (mm_runningThreads.size()<mm_maximumSimultaneouslyChecks) startThread(manager); 
            else mm_waitingList.add(manager);
        }
    }

    /**
     * Running threads are tracked by plugin ID, so managers sharing an ID share one entry. A
     * manager must have plugin type 1, because a thread is only created for that type.
     */
    private void startThread(PluginManager manager) {
        Thread thread = null;
        //Add the thread to the running threads vector
        mm_runningThreads.add(manager.getPluginID());
        // The manager is run directly as the Runnable. The pool must be registered as its
        // listener, or onAnalyzerDone never frees the slot.
        if (manager.getPluginType()==1) thread = new Thread((SupportPluginManager)manager); 
        thread.setPriority(mm_priority);
        thread.start();
    }

    /**
     * Starts waiting managers until the maximum of running checks is reached
     * or the waiting list is empty
     */
    synchronized private void startThreadsFromWaitingList() {
    	
    	int listSize = mm_waitingList.size();
    	int vectorSize = mm_runningThreads.size();
    	
        // This starts min(free slots, waiting count) managers. For example, with 8 running, a
        // maximum of 10 and 5 waiting, it starts 2 and leaves 3 queued.
        for (int i=mm_runningThreads.size();(i<mm_maximumSimultaneouslyChecks) && (i<vectorSize+listSize);i++) {
            PluginManager  manager = (PluginManager)mm_waitingList.get(0);
            mm_waitingList.remove(0);
            startThread(manager);
        }
    }

	public synchronized void onAnalyzerDone(ISupportPluginManagerEvent e) {
        String name = e.getPluginManager().getPluginID();
        // This removes the first entry equal to the ID, freeing one slot.
        mm_runningThreads.remove(name);
        if (!mm_waitingList.isEmpty()) startThreadsFromWaitingList(); 
    }

	public void onPluginCleared(ISupportPluginManagerEvent e) {
	}

	public void onBeforeAnalyzerStart(ISupportPluginManagerEvent e) {
	}

	public void onFixAllDone(ISupportPluginManagerEvent e) {
	}

	public void onBeforeFixAllStart(ISupportPluginManagerEvent e) {
	}

	public void onFixComponentDone(ISupportPluginManagerEvent e,IResult data) {
	}

	public void onBeforeFixComponentStart(ISupportPluginManagerEvent e, IResult data) {
	}

	public void onMessageAdded(String status) {
	}

	public void onResultAdded(ISupportPluginManagerEvent e,IResult data) {
	}

	public void onResultChanged(ISupportPluginManagerEvent e,IResult data) {
	}

	public void onReloadResults(ISupportPluginManagerEvent e) {
	}
	}
