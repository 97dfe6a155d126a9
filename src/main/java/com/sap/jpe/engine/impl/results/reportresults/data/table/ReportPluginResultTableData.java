package com.sap.jpe.engine.impl.results.reportresults.data.table;

import com.sap.jpe.engine.api.results.reportresults.data.table.IColumnMetaData;
import com.sap.jpe.engine.api.results.reportresults.data.table.IReportPluginResultTableData;

import java.util.List;

/**
 * Pairs the column metadata with the row list, holding both by reference.
 */
public class ReportPluginResultTableData implements IReportPluginResultTableData {

	private ColumnMetaData[] mm_columnMetaData = null;

	private List mm_resultsTableRows = null;

	public ReportPluginResultTableData(ColumnMetaData[] columnMetaData,
			List resultsTableRows) {

		// Both arguments are stored as given; null stays null and later changes by the caller show
		// through the getters.
		mm_columnMetaData = columnMetaData;
		mm_resultsTableRows = resultsTableRows;
	}

	/**
	 * Gets meta data of each column in the table
	 * 
	 * @return meta data of each column in the table
	 */
	public IColumnMetaData[] getTableColumnsMetaData() {

		// Returns the internal array itself, so a caller who modifies it also changes this object.
		return mm_columnMetaData;
	}

	public List getResultsTableRows() {
		return mm_resultsTableRows;
	}

}
