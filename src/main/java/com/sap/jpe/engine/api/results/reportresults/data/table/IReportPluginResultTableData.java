package com.sap.jpe.engine.api.results.reportresults.data.table;

import java.io.Serializable;
import java.util.List;

/**
 * A result table: its columns and its rows.
 */
public interface IReportPluginResultTableData extends Serializable {

    public IColumnMetaData[] getTableColumnsMetaData();

    /**
     * Each row lines up with the columns of getTableColumnsMetaData.
     */
    public List getResultsTableRows();
}
