package com.sap.jpe.engine.api.results.reportresults;

import com.sap.jpe.engine.api.common.BasicProperty;

import java.io.Serializable;

/**
 * The result of a report plug-in run. It is stored serialized, with all it holds.
 */
public interface IReportPluginResult extends Serializable {

    public IReportPluginResultHeader getResultsHeader();

    /**
     * Each property is serialized with the result; BasicProperty is Serializable.
     */
    public BasicProperty[] getResultProperties();

    public IReportPluginResultData getResultsData();
}
