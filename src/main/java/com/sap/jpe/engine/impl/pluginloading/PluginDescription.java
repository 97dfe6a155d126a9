package com.sap.jpe.engine.impl.pluginloading;

/**
 * Describes one plug-in of a deployed package, as its plugins.xml lists it.
 */
public class PluginDescription {

    private String mm_name = null;
    private String mm_version = null;
    private String mm_className = null;
    /** The same default as a SupportPluginManager's. */
    private int mm_sortPriority = 50;

    /**
     * @param collector the collector that reads the package
     */
    public PluginDescription(PluginCollector collector) {
    }

    public String getName() {
        return mm_name;
    }

    public void setName(String name) {
        mm_name = name;
    }

    public String getVersion() {
        return mm_version;
    }

    public void setVersion(String version) {
        mm_version = version;
    }

    public String getClassName() {
        return mm_className;
    }

    public void setClassName(String className) {
        mm_className = className;
    }

    public int getSortPriority() {
        return mm_sortPriority;
    }

    public void setSortPriority(int sortPriority) {
        mm_sortPriority = sortPriority;
    }

    /**
     * Two descriptions of the same plug-in name and class are the same plug-in.
     */
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof PluginDescription)) {
            return false;
        }
        PluginDescription description = (PluginDescription) other;
        // String.valueOf turns null into "null", so two descriptions with null names or null
        // classes compare equal.
        return String.valueOf(mm_name).equals(String.valueOf(description.mm_name))
            && String.valueOf(mm_className).equals(String.valueOf(description.mm_className));
    }

    public int hashCode() {
        // Hashes only the name, which equals also compares, so equal descriptions always hash
        // alike; a null name hashes as "null".
        return String.valueOf(mm_name).hashCode();
    }
}
