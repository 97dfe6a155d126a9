package com.sap.jpe.engine.api.results.reportresults;

import java.io.Serializable;

/**
 * The type of a report result; toString gives its name.
 */
public interface IReportPluginResultType extends Serializable {

    /**
     * The type as an int; toString gives its name.
     */
    public int toInt();
}
