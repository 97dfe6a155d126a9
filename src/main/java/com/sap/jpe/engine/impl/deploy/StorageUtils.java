/*
 * Turns serializable objects into byte arrays with Java object serialization and back again, and
 * computes a CRC32 checksum over a runtime configuration's XML. Failures are logged and answered
 * with partial bytes, null or -1, never thrown.
 */
package com.sap.jpe.engine.impl.deploy;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class StorageUtils {
	private static final String SUB_LOC = "impl.deploy.StorageUtils";

	public static byte [] objectToBytes(Serializable o) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(o);			
			oos.flush();
		} catch (IOException e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		// On an IOException this still returns whatever reached the buffer, so the caller may get
		// empty or partial bytes.
		byte [] serializedBytes = baos.toByteArray();
		return serializedBytes;
	}
	
	public static Object bytesToObject(byte [] bytes) {
		Object otherObject = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			// Null comes back for unreadable bytes or an unknown class, so callers cannot tell
			// this from a stored null.
			otherObject = ois.readObject();
			return otherObject;
		} catch (IOException e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		} catch (ClassNotFoundException e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		return null;
	}
	
	public static long generateChecksum(IRuntimeConfiguration rc) {
		if (rc == null) {
			return -1;
		}
		String rcXML = rc.toXML();
		if (rcXML == null) {
			return -1;
		}
		// getBytes uses the platform default charset, so the same XML can checksum differently on
		// machines with other defaults.
		CheckedInputStream checkedStream = new CheckedInputStream(new ByteArrayInputStream(rcXML.getBytes()), new CRC32());
		byte [] tempArray = new byte[1024];
		try {
			while (checkedStream.read(tempArray) != -1);
			// A CRC32 value lies between 0 and 2^32-1, so the -1 error result cannot clash with a
			// real checksum.
			return checkedStream.getChecksum().getValue();
		} catch (IOException e) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, "Problem generating checksum for plugin: " + rc.getId());
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR, SUB_LOC, Util.getStackTrace(e));
		}
		return -1;
	}
	
	
}
