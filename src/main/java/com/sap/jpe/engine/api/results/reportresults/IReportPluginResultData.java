package com.sap.jpe.engine.api.results.reportresults;

import com.sap.jpe.engine.api.results.reportresults.data.table.IReportPluginResultTableData;

import java.io.Serializable;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * The data of a report result: a table or a context tree.
 */
public interface IReportPluginResultData extends Serializable {

    /**
     * Used for context-tree data; reaching the root context may throw NamingException.
     */
    public Context getResultsDataRootContext() throws NamingException;

    /**
     * Used for table data.
     */
    public IReportPluginResultTableData getResultsTableData();
}
