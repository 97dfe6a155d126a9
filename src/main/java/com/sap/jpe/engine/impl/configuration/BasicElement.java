package com.sap.jpe.engine.impl.configuration;

/**
 * The id and type that runtime and UI elements share.
 */
public class BasicElement {

    private String m_id = null;
    private String m_type = null;

    /**
     * id and type are kept as given; null is stored and returned unchanged.
     */
    public BasicElement(String id, String type) {
        m_id = id;
        m_type = type;
    }

    public String getId() {
        return m_id;
    }

    public String getType() {
        return m_type;
    }
}
