/*
 * Fixed set of report result types, each pairing a display name with an int code: Table 0,
 * Hierarchial 1, Flat 2, Extended 3 and Unknown -1. The constructor is private, so these five
 * constants are the only instances created here. The static block collects them in mm_typesList,
 * which fromString scans to map a name back to its constant. toString and toInt return the name
 * and the code.
 */
package com.sap.jpe.engine.impl.results.reportresults;

import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultType;
import com.sap.jpe.engine.impl.common.JPELogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the type of {@link IReportPluginResult}
 *
 */
public class ReportPluginResultType implements IReportPluginResultType, Serializable {
    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    // If You change the types definitions,
    // you must to maintain the mapping between 
    // the String and int types by yourself. 
    public static final ReportPluginResultType TABLE        = new ReportPluginResultType("Table",0);
    public static final ReportPluginResultType HIERARCHIAL  = new ReportPluginResultType("Hierarchial",1);
    public static final ReportPluginResultType FLAT         = new ReportPluginResultType("Flat",2);
    public static final ReportPluginResultType EXTENDED 	= new ReportPluginResultType("Extended",3);
    public static final ReportPluginResultType UNKNOWN      = new ReportPluginResultType("Unknown",-1);
    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

    private String  mm_typeStr;
    /**
     * The code is stored boxed, and toInt unboxes it.
     */
    private Integer mm_type;

    /**
     * Filled by the static block below, which runs after the constants above have been built, in
     * declaration order.
     */
    private static List mm_typesList = new ArrayList(5);

    static {
    	// see comment in the constants definitions
		mm_typesList.add(TABLE);
	    mm_typesList.add(HIERARCHIAL);
	    mm_typesList.add(FLAT);
	    mm_typesList.add(EXTENDED);
	    mm_typesList.add(UNKNOWN);
    }

    /**
     * Runs during class initialization for each constant; the trace can call toString because
     * mm_typeStr is assigned first.
     */
    private ReportPluginResultType(String typeStr, int type){
        mm_typeStr = typeStr;
        mm_type = new Integer(type);
        
        if(JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
    		JPELogger.getJPELogger().trace(	JPELogger.JPETraceLevel.INFO, 
    										"ReportPluginResultType: ",
    										"The content of ReportPluginResultType"+toString());
    	}
    }

    public String toString(){
        return mm_typeStr;
    }

    public int toInt(){
        return mm_type.intValue();
    }

    /**
     * Case-insensitive linear match on the names. "table" and "TABLE" both give TABLE, and
     * "Unknown" gives UNKNOWN. An unmatched or null name also falls through to UNKNOWN, since
     * equalsIgnoreCase(null) is false.
     */
    public static ReportPluginResultType fromString(String typeStr){
		for(int i=0;i<mm_typesList.size();++i){
			ReportPluginResultType type = (ReportPluginResultType)mm_typesList.get(i);
			if(type.toString().equalsIgnoreCase(typeStr)){
				return type;
			}
		}

		return UNKNOWN;
    }
}
