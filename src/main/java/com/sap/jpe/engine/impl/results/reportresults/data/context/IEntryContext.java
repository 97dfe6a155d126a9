/*
 * Declares a contract for holding an EntryData and creating a javax.naming Context for a path.
 */
package com.sap.jpe.engine.impl.results.reportresults.data.context;

import javax.naming.Context;
import javax.naming.NamingException;

public interface IEntryContext {

	public EntryData getEntryData();

	public void setEntryData(EntryData entryData);

	public Context createPath(String path) throws NamingException;

}
