/*
 * Bundles a report result: a header, an array of BasicProperty values and an
 * IReportPluginResultData body. The three constructors differ only in how the body is built:
 * wrapped around a table, wrapped around a naming Context, or passed in ready-made. All of them
 * hand their values to init. The getters return the stored references as they are.
 */
package com.sap.jpe.engine.impl.results.reportresults;

import com.sap.jpe.engine.api.common.BasicProperty;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultData;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultHeader;
import com.sap.jpe.engine.api.results.reportresults.data.table.IReportPluginResultTableData;

import javax.naming.Context;

/**
 * Implementation of {@link IReportPluginResult}
 *
 */
public class ReportPluginResult implements IReportPluginResult {
    private IReportPluginResultHeader mm_resultsHeader = null;
    private BasicProperty[] mm_basicProperty = null;
    private IReportPluginResultData mm_resultsDate = null;

    public ReportPluginResult(
        IReportPluginResultHeader resultsHeader,
        BasicProperty[] basicProperty,
        IReportPluginResultTableData resultTable) {
        // The context is null here, so on this body getResultsDataRootContext returns null while
        // getResultsTableData returns the table.
        IReportPluginResultData resultData = new ReportPluginResultData(null, resultTable);
        
        init(resultsHeader, basicProperty, resultData);
    }

    public ReportPluginResult(IReportPluginResultHeader resultsHeader, BasicProperty[] basicProperty, Context resultContext) {
        // The mirror case: the table data is null and only the root context is set.
        IReportPluginResultData resultData = new ReportPluginResultData(resultContext, null);
        init(resultsHeader, basicProperty, resultData);        
    }

    public ReportPluginResult(
        IReportPluginResultHeader resultsHeader,
        BasicProperty[] basicProperty,
        IReportPluginResultData resultData) {
        init(resultsHeader, basicProperty, resultData);
    }
        
    /**
     * Shared by all constructors; no argument is checked, so nulls are stored and later returned.
     */
    private void init(
            IReportPluginResultHeader resultsHeader,
            BasicProperty[] basicProperty,
            IReportPluginResultData resultsData) 
    {
        mm_resultsHeader = resultsHeader;
        mm_basicProperty = basicProperty;
        mm_resultsDate = resultsData;
    }

    public IReportPluginResultHeader getResultsHeader() {
        return mm_resultsHeader;
    }

    /**
     * Returns the same array that was passed in, so changes to its elements are seen by every
     * holder of it.
     */
    public BasicProperty[] getResultProperties() {
        return mm_basicProperty;
    }

    public IReportPluginResultData getResultsData() {
        return mm_resultsDate;
    }
}
