package com.sap.jpe.engine.api.results.reportresults.data.table;

import java.io.Serializable;

/**
 * Describes a column of a result table.
 */
public interface IColumnMetaData extends Serializable {

    /**
     * Identifies the column; getColumnTitle gives the title.
     */
    public String getColumnId();

    public String getColumnTitle();

    public int getColumnType();

    public boolean isVisible();
}
