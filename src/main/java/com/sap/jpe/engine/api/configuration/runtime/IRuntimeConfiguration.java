package com.sap.jpe.engine.api.configuration.runtime;

import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultType;

import java.util.Locale;

/**
 * Describes one run of a report plug-in: the plug-in id, locale, result type and the values of
 * its elements.
 */
public interface IRuntimeConfiguration {

    /**
     * @return the id of the report plug-in, id + "/" + category
     */
    public String getId();

    public Locale getLocale();

    public IReportPluginResultType getResultType();

    /**
     * @return how long, in ms, a result of this run stays valid
     */
    public long getValidityPeriod();

    /**
     * Looks up a single element by id; getElements returns them all.
     */
    public IRuntimeElement getElement(String id);

    public IRuntimeElement[] getElements();

    /**
     * Writes the whole configuration as XML text.
     */
    public String toXML();
}
