package com.sap.jpe.engine.impl.results.reportresults.data.table;

import com.sap.jpe.engine.api.results.reportresults.data.table.IColumnMetaData;
import com.sap.jpe.engine.impl.common.JPELogger;

/**
 * Immutable description of one result table column; no setters exist, so the values are fixed at
 * construction.
 */
public class ColumnMetaData implements IColumnMetaData {

	private String mm_id = null;

	private String mm_title = null;

	/**
	 * The type is an int code passed through unchanged; this class neither checks nor interprets
	 * it.
	 */
	private int mm_type = 0;

	private boolean mm_visible = false;

	public ColumnMetaData(String id, String title, int type, boolean visible) {
		mm_id = id;
		mm_title = title;
		mm_type = type;
		mm_visible = visible;

		// Tracing is guarded so toString() is built only when INFO tracing is enabled.
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO,
					"ColumnMetaData: ",
					"The ColumnMetaData content: " + this.toString());
		}

	}

	/**
	 * Gets id of the column
	 * 
	 * @return id of the column
	 */
	public String getColumnId() {
		return mm_id;
	}

	/**
	 * Gets title of the column
	 * 
	 * @return title of the column
	 */
	public String getColumnTitle() {
		return mm_title;
	}

	/**
	 * Gets type of the column
	 * 
	 * @return type of the column
	 */
	public int getColumnType() {
		return mm_type;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		// The labels have no separator in front of them, so the values run into the next label,
		// e.g. "id = atitle = b".
		buffer.append("id = ");
		buffer.append(mm_id);
		buffer.append("title = ");
		buffer.append(mm_title);
		buffer.append("type = ");
		buffer.append(mm_type);
		buffer.append("visible = ");
		buffer.append(mm_visible);

		return buffer.toString();
	}

	public boolean isVisible() {

		return mm_visible;
	}

}
