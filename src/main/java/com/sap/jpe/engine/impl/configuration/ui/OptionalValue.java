package com.sap.jpe.engine.impl.configuration.ui;

import com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue;
import com.sap.jpe.engine.impl.common.AbstractValue;
import com.sap.jpe.engine.impl.common.JPELogger;

/**
 * This class is used to store connector specific data Basically it describes
 * value of any UIElement.
 */
public class OptionalValue extends AbstractValue implements IOptionalValue {

	/**
	 * RESOURCE BUNDLE key for the label of the value.
	 */
	private String mm_label = null;

	/**
	 * RESOURCE BUNDLE key for the description of the value.
	 */
	private String mm_description = null;

	/**
	 * Shows whether this the default value of the value.
	 */
	private boolean mm_default = false;

	/**
	 * Shows whether this is mandatory value of the value.
	 */
	private boolean mm_mandatory = true;

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue#getLabelRBKey()
	 */
	public String getLabelRBKey() {
		return mm_label;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue#getDescriptionRBKey()
	 */
	public String getDescriptionRBKey() {
		return mm_description;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue#isDefault()
	 */
	public boolean isDefault() {
		return mm_default;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue#isMandatory()
	 */
	public boolean isMandatory() {
		return mm_mandatory;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            ID for the value.
	 * @param value
	 *            Value of the value.
	 * @param label
	 *            RESOURCE BUNDLE label for the value.
	 * @param description
	 *            RESOURCE BUNDLE description for the value
	 * @param _default
	 *            Whether this is the default value.
	 * @param mandatory
	 *            Whether this value is mandatory.
	 */
	public OptionalValue(String id, String value, String label,
			String description, boolean _default, boolean mandatory) {
		// The label and description are resource bundle keys, not display text; the caller
		// resolves them.
		super(id, value);
		mm_label = label;
		mm_description = description;
		mm_default = _default;
		// If no value is passed, the field defaults to true. That default is replaced here, so the
		// constructor always sets it explicitly.
		mm_mandatory = mandatory;
		// The trace below calls toString(), so all fields must be assigned above this line.
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(
					JPELogger.JPETraceLevel.INFO,
					"OptionalValue: ",
					"The content of OptionalValue: " + toString());
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The result of super.toString() is not appended, so id and value do not appear in this
		// text.
		super.toString();
		StringBuffer buf = new StringBuffer();
		// Only label, description, default and mandatory flags are listed.
		buf.append("OptionalValue: ");
		buf.append("label       =  " + getLabelRBKey() + "\n");
		buf.append("description =  " + getDescriptionRBKey() + "\n");
		buf.append("default     = " + isDefault() + "\n");
		buf.append("mandatory   = " + isMandatory() + "\n");
		return buf.toString();
	}

}
