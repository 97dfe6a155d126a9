package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IEngineLog;
import com.sap.jpe.engine.api.common.IEngineLogLIstener;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The class <code>EngineLog</code> takes all that is written to System.err/System.out
 * and forwards it to the registered listeners.
 */


public class EngineLog extends Thread implements IEngineLog, Serializable {
	// list of IEngineLogLIstener
	private Vector mm_logListeners = new Vector();
	//save the originals ...
	private transient PrintStream mm_originalError = null;
	/**
	 * Transient, so after deserialization both saved streams are null.
	 */
	private transient PrintStream mm_originalOut = null;
	// flag that indicate if to throw the output to the console - default is true.
	private boolean mm_throwToConsole = true;

	private boolean isOriginal() {
		// Always false, so start always replaces System.err and System.out.
		return false;
	}
	// Constructor 
	public EngineLog() {
		mm_originalError = System.err;
		mm_originalOut = System.out;
	}

	public void setThrowToConsole(boolean b) {
		mm_throwToConsole = b;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jpe.engine.api.common.IEngineLog#addLogListener(com.sap.jpe.engine.api.common.IEngineLogLIstener)
	 */
	public synchronized void addLogListener(IEngineLogLIstener l) {
		mm_logListeners.add(l);
	}

	/* (non-Javadoc)
	 * @see com.sap.jpe.engine.api.common.IEngineLog#removeLogListener(com.sap.jpe.engine.api.common.IEngineLogLIstener)
	 */
	public synchronized void removeLogListener(IEngineLogLIstener l) {
		mm_logListeners.remove(l);
	}
	
	/**
	 * notify the registered IEngineLogLIstener - that an Error occure.
	 * @param message
	 */
	public synchronized void notifyError(String message) {
		Iterator it = mm_logListeners.iterator();
		IEngineLogLIstener l = null;
		while (it.hasNext()) {
			l = (IEngineLogLIstener)it.next();
			l.onError(message);
		}
	}
	/**
	 * notify the registered IEngineLogLIstener - that an Output occure.
	 * @param message
	 */
	public synchronized void notifyOutput(String message) {
		Iterator it = mm_logListeners.iterator();
		IEngineLogLIstener l = null;
		while (it.hasNext()) {
			l = (IEngineLogLIstener)it.next();
			l.onOutput(message);
		}
	}

	public synchronized void notifyPluginLoadedRemoved(String message)
	{
		Iterator it = mm_logListeners.iterator();
		while (it.hasNext())
		{
			IEngineLogLIstener l = (IEngineLogLIstener) it.next();
			l.onPluginLoadedRemoved(message);
		}
	}
	
	/**
	 * Replaces System.err and System.out with streams that forward
	 * everything written to the registered listeners, then starts the thread.
	 */
	public void start() {
		// Calling start twice wraps the streams again and makes Thread.start throw
		// IllegalThreadStateException.
		if (!isOriginal()) {
			// The new streams wrap the current System.err/System.out, which may differ from the
			// ones saved in the constructor.
			System.setErr(new OutStuff(System.err, 0));
			System.setOut(new OutStuff(System.out, 1));
			super.start();
		}
	}

	class OutStuff extends PrintStream implements Runnable {
		public int ERROR = 0;
		public int OUTPUT = 1;

		private int type = ERROR;
		private PrintStream mm_originalPrintStream = null;
		
		public OutStuff(PrintStream ps, int type) {
			super(ps);
			mm_originalPrintStream = ps;
			this.type = type;
		}

		public void run() {
		}
		public void write(byte[] buf, int off, int len) {

			// The bytes are echoed to the console and decoded as one text for the listeners, so
			// multi-byte characters arrive whole.
			if (mm_throwToConsole)
				mm_originalPrintStream.write(buf, off, len);
			String text = new String(buf, off, len);
			if (type == ERROR)
				notifyError(text);
			else
				notifyOutput(text);
		}

		public void write(int b) {
			write(new byte[] {(byte) b}, 0, 1);
		}
	}
}
