/*
 * Header fields of a stored report result: type, title, locale and creation date, all serializable
 * with it.
 */
package com.sap.jpe.engine.api.results.reportresults;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * The header of a report result.
 */
public interface IReportPluginResultHeader extends Serializable {

    public IReportPluginResultType getType();

    public String getTitle();

    public Locale getLocale();

    /**
     * A java.util.Date, not the java.sql.Date that IScheduleConfiguration uses.
     */
    public Date getCreationDate();
}
