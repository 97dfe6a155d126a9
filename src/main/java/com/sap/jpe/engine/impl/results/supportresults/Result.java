package com.sap.jpe.engine.impl.results.supportresults;

import com.sap.jpe.engine.api.results.supportresults.IResult;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class represents a single result row of a support plugin, together
 * with its success state.
 */
public class Result implements IResult, Serializable, Cloneable {

    // Hash code used when there is no row data.
    private static final int HASHCODE = 1;

    /**
     * Success state of the result.
     */
    protected int m_success;
    /**
     * The content of the row data field is column dependent, as the rows of
     * other results.
     */
    protected Vector m_rowData = new Vector();

    private int m_ID;

    /**
     * The result index corresponding to a unique identifier in the result
     * viewer model. 
     */
    private int m_viewerResultIndex;

    /**
     * @param success success state of the result
     * @param rowData row data vector
     */
    public Result(int success, Vector rowData) {
        // Both values go through the setters, so a null rowData is stored as given rather than
        // replaced by the empty default vector.
        setSuccess(success);
        setRowData(rowData);
    }

    /**
     * Compares row data.
     * 
     * @param result
     *            result with which to compare the row data.
     * @return true - the row data are equal; otherwise false.
     */
    public boolean equalsWithoutSuccess(IResult result) {
        // A null row vector on either side makes the results unequal, even when both are null.
        if(m_rowData != null && result.getRowData() != null) {
            boolean b = m_rowData.equals(result.getRowData());
            if(b) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares row data.
     * 
     * @param other
     *            result with which to compare the row data.
     * @return true - the row data are equal; otherwise false.
     */
    public boolean equals(Object other) {
        try {
            // A non-IResult argument throws ClassCastException here and ends in the catch branch;
            // null is never equal.
            if (other == null) {
                return false;
            }
            IResult result = (IResult) other;
            boolean b = true;
            if (m_rowData == null || result.getRowData() == null) {
                return false;
            } else {
                // Only the row vectors are compared; success state, ID and viewer index play no
                // part.
                b = m_rowData.equals(result.getRowData());
                if (b) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (ClassCastException e) {
            AnalyzerLogger.err(Util.getStackTrace(e));
            // An object of another type is never equal.
            return false;
        }
    }

    /**
     * Calculates the hash code for this instance.
     * 
     * @return Integer value that represents this instance.
     */
    public int hashCode() {
        // Consistent with equals, which also looks only at the row data; a null vector maps to the
        // fixed HASHCODE.
        if (m_rowData != null) {
            return (m_rowData.hashCode());
        } else {
            return HASHCODE;
        }
    }

    /**
     * @param success
     *            success state of the result
     */
    public void setSuccess(int success) {
        m_success = success;
    }

    /**
     * Returns Success attribute
     * 
     * @return the success state of the result
     */
    public int isSuccess() {
        return m_success;
    }

    /**
     * Returns Row Data Vector
     * 
     * @return Row Data Vector
     */
    public Vector getRowData() {
        return m_rowData;
    }

    /**
     * Sets the RowData vector
     * 
     * @param rowData
     *            Row Data Vector
     */
    public void setRowData(Vector rowData) {
        m_rowData = rowData;
    }

    public void setID(int ID) {
        m_ID = ID;
    }

    public int getID() {
        return m_ID;
    }

    public void setViewerResultIndex(int viewerResultIndex) {
        m_viewerResultIndex = viewerResultIndex;
    }

    public int getViewerResultIndex() {
        return m_viewerResultIndex;
    }

    public IResult getClone() {
        Result result = null;

        try {
            // Object.clone is shallow, so the clone shares the same row data vector with this
            // instance.
            result = (Result) clone();
        } catch (CloneNotSupportedException e) {
            AnalyzerLogger.err(Util.getStackTrace(e));
        }

        // Returns null if cloning fails, after logging.
        return result;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
