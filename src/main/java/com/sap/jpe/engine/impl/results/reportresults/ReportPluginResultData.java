package com.sap.jpe.engine.impl.results.reportresults;

import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultData;
import com.sap.jpe.engine.api.results.reportresults.data.table.IReportPluginResultTableData;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Implementation of {@link IReportPluginResultData} 
 *
 */
public class ReportPluginResultData implements IReportPluginResultData{
	private Context mm_context = null;
	private IReportPluginResultTableData mm_resultsTableData = null;
	
	public ReportPluginResultData(Context context, IReportPluginResultTableData resultsTableData)
	{
		mm_context = context;
		mm_resultsTableData = resultsTableData;
	}
	/**
	 * Get the context if the resultData contains the pointer 
	 * to the root context object of the result.
	 *  
	 * @return The context if the resultData contains the pointer to the root context object of the result.
	 */	
	public Context getResultsDataRootContext() throws NamingException
	{
		return mm_context;
	}

	/**
	 * Get the table if the result containes tableData. 
	 *  
	 * @return tableData if the result containes tableData.
	 * Otherwise - null.
	 */	
	public IReportPluginResultTableData getResultsTableData()
	{
		return mm_resultsTableData;
	}
}
