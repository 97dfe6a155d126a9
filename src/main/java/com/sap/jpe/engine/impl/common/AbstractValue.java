package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.IBasicValue;

/**
 * The class <code>AbstractValue</code> defines an object that contain related dependencies properties.
 * 
 */
public abstract class AbstractValue implements IBasicValue {

    /** The value. */
    protected String mm_value;
    
    /** The id. */
    protected String mm_id;

    /**
     * Instantiates a new abstract value.
     * 
     * @param id the id
     * @param value the value
     */
    public AbstractValue(String id, String value) {
        // Both fields are set once here and have no setters, so id and value stay as given; null
        // is stored as is.
        mm_id = id;
        mm_value = value;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.IBasicValue#getValue()
     */
    public String getValue() {
        return mm_value;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.IBasicValue#getId()
     */
    public String getId() {
        return mm_id;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Each field goes on its own line, and a null id or value prints as "null".
        buf.append("id    =  " + getId() + "\n");
        buf.append("value =  " + getValue() + "\n");
        return buf.toString();
    }

}
