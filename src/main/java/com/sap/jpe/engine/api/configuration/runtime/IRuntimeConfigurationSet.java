/*
 * Setters for the values that an IRuntimeConfiguration reads back; there is no setter for the id.
 */
package com.sap.jpe.engine.api.configuration.runtime;

import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultType;

import java.util.Locale;

/**
 * Changes a runtime configuration.
 */
public interface IRuntimeConfigurationSet {

    public void setLocale(Locale locale);

    public void setResultType(IReportPluginResultType resultType);

    /**
     * The period is in milliseconds, as getValidityPeriod reports it.
     */
    public void setValidityPeriod(long period);

    public void addElement(IRuntimeElement element);
}
