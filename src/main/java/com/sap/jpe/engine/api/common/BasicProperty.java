package com.sap.jpe.engine.api.common;

import java.io.Serializable;

/**
 * A named value that a report plug-in attaches to its result. It is stored with the result,
 * so it is serializable.
 */
public class BasicProperty implements Serializable {

    /**
     * Both fields are Strings, so the property serializes along with the result it belongs to.
     */
    private String mm_name;
    private String mm_value;

    /**
     * Name and value are kept as given; null is stored and returned unchanged.
     */
    public BasicProperty(String name, String value) {
        mm_name = name;
        mm_value = value;
    }

    public String getName() {
        return mm_name;
    }

    public String getValue() {
        return mm_value;
    }
}
