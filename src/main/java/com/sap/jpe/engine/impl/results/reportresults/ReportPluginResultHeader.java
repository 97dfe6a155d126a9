/*
 * Holds a report result header: its type, title, locale and creation date, set in the constructor
 * and exposed without setters. When INFO tracing is enabled, the constructor logs the full
 * toString text.
 */
package com.sap.jpe.engine.impl.results.reportresults;

import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultHeader;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultType;
import com.sap.jpe.engine.impl.common.JPELogger;

import java.util.Date;
import java.util.Locale;

/**
 * Implementation of {@link IReportPluginResultHeader}
 *
 */
public class ReportPluginResultHeader implements IReportPluginResultHeader {
	
	ReportPluginResultType mm_resultsType = null;
	String mm_title = null;
	Locale mm_locale = null;
	Date mm_date = null;

	public ReportPluginResultHeader(
			ReportPluginResultType resultsType, String title, Locale locale, Date date) {
		mm_resultsType = resultsType;
		mm_title = title;
		mm_locale = locale;
		mm_date = date;
		
		// The level check avoids building the toString text when INFO tracing is off.
		if(JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(	JPELogger.JPETraceLevel.INFO, 
											"ResultsHeader: ",
											"The content of ResultsHeader:"+toString());
		}
	}

	public IReportPluginResultType getType() {
		return mm_resultsType;
	}

	public String getTitle() {
		return mm_title;
	}

	public Locale getLocale() {
		return mm_locale;
	}

	public Date getCreationDate() {
		return mm_date;
	}
		
	/**
	 * The type text is followed by a newline; the title, locale and date are appended one after
	 * another.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("resultsType = " +  mm_resultsType.toString() + "\n" );
		buff.append("title = " + mm_title  );
		buff.append("locale = " + mm_locale  );
		buff.append("creation date = " + mm_date  );
		return buff.toString();
		}	

}
