package com.sap.jpe.engine.impl.configuration.ui;

import com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue;
import com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.configuration.BasicElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * UIElement is used to store connector specific properties i.e. name of the
 * properties and their initial values.
 */
public class UIElement extends BasicElement implements IUIElement {

	/**
	 * Initial type of the element
	 */
	private String m_type = null;

	/**
	 * RESOURCE BUNDLE key description of the value.
	 */
	private String m_rbDescription = null;

	/**
	 * RESOURCE BUNDLE key label of the value.
	 */
	private String m_RBlabel = null;

	/**
	 * Is this a mandatory element
	 */
	private boolean m_mandatory = false;

	/**
	 * <code>true</code> when this element is checked in UI, <code>false</code>
	 * otherwise.
	 */
	private boolean m_checked = false;

	/**
	 * Order is used to define an order of the properties.
	 */
	private int m_order = -1;

	/**
	 * <code>nestedElements</code> are kept in Map with id as a key. The values
	 * are IUIElement instances.
	 */
	Map m_nestedElements = new HashMap();

	/**
	 * Optional values for this element.
	 */
	List m_optionalValues = new ArrayList();

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#getLabelRBKey()
	 */
	public String getLabelRBKey() {
		return m_RBlabel;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#getDescriptionRBKey()
	 */
	public String getDescriptionRBKey() {
		return m_rbDescription;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#isMandatory()
	 */
	public boolean isMandatory() {
		return m_mandatory;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#getOrder()
	 */
	public int getOrder() {
		return m_order;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Id of the UIElement
	 * @param rbLabel
	 *            RESOURCE BUNDLE label for the element
	 * @param rbDescription
	 *            RESOURCE BUNDLE description for the element
	 * @param type
	 *            Type of the element
	 * @param mandatory
	 *            Is this a mandatory element
	 * @param order
	 *            Order is used to define an order of the properties.
	 * @param checked
	 *            <code>true</code> when this element is checked in UI,
	 *            <code>false</code> otherwise.
	 */
	public UIElement(String id, String rbLabel, String rbDescription, String type,
			boolean mandatory, int order, boolean checked) {
		// type is passed to BasicElement; getType() used in toString() reads it from there.
		super(id, type);
		m_RBlabel = rbLabel;
		m_rbDescription = rbDescription;
		m_mandatory = mandatory;
		m_order = order;
		m_checked = checked;
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(
					JPELogger.JPETraceLevel.INFO,
					"UIElement: ",
					"The UIElement content: " + toString());
		}
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#isChecked()
	 */
	public boolean isChecked() {
		return m_checked;
	}

	/**
	 * Adds optional value for the element.
	 * 
	 * @param optionalValue
	 *            Optional value for the element
	 */
	public void addOptionalValue(IOptionalValue optionalValue) {
		// Null values are ignored, so getOptionalValues() never holds null entries; duplicates are
		// kept.
		if (optionalValue != null) {
			m_optionalValues.add(optionalValue);
		}
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#getOptionalValues()
	 */
	public IOptionalValue[] getOptionalValues() {
		// Optional values come back in the order they were added, in a new array.
		return (IOptionalValue[]) m_optionalValues.toArray(new IOptionalValue[0]);
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement#getNestedElements()
	 */
	public IUIElement[] getNestedElements() {
		// Each element is inserted before the first listed one of a higher order or of no order
		// (-1), so the result is sorted by order; an element of order -1 is appended at the end.
		int order = 0;
		List sortedNestedElements = null;
		if (m_nestedElements != null) {
			IUIElement[] arrOfNestedElements = (IUIElement[]) m_nestedElements
					.values().toArray(new IUIElement[0]);
			int numOfNestedElements = arrOfNestedElements.length;
			sortedNestedElements = new ArrayList();
			for (int i = 0; i < numOfNestedElements; i++) {
				order = arrOfNestedElements[i].getOrder();
				int pos = 0;
				while (pos < sortedNestedElements.size() && ((IUIElement) sortedNestedElements.get(pos)).getOrder() != -1
						&& ((IUIElement) sortedNestedElements.get(pos)).getOrder() <= order) {
					pos++;
				}
				if (pos < sortedNestedElements.size() && order != -1) {
					sortedNestedElements.add(pos, arrOfNestedElements[i]);
				} else {
					sortedNestedElements.add(arrOfNestedElements[i]);
				}
			}
		}
		// A new array is returned each call; changing it does not affect the stored elements.
		return (IUIElement[]) sortedNestedElements.toArray(new IUIElement[0]);
	}

	/**
	 * Returns nested element by id.
	 * 
	 * @param id
	 *            ID of the nested element
	 * @return Found nested element
	 */
	public IUIElement getNestedElement(String id) {
		// Returns null when no nested element has this id.
		return (IUIElement) m_nestedElements.get(id);
	}

	/**
	 * Adds nested element.
	 * 
	 * @param element
	 *            The nested element.
	 */
	public void addNestedElement(IUIElement element) {
		if (element != null) {
			// Keyed by id: adding a second element with the same id replaces the first.
			m_nestedElements.put(element.getId(), element);
		}
	}

	/**
	 * Removes nested element by its id.
	 * 
	 * @param id
	 *            The ID of the nested element
	 * @return The removed nested element
	 */
	public IUIElement removeNestedElement(String id) {
		// Returns null if no element had this id.
		return (IUIElement) m_nestedElements.remove(id);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nUIElemen: \n");
		buf.append("id   = " + getId() + " \n");
		buf.append("type = " + getType() + " \n");
		buf.append("label = " + getLabelRBKey() + " \n");
		buf.append("description = " + getDescriptionRBKey() + "\n");
		buf.append("mandatory = " + isMandatory() + " \n");
		buf.append("order = " + Integer.toString(getOrder()) + " \n");
		buf.append("checked = " + isChecked() + " \n");
		buf.append("OptionalValues:\n");
		for (Iterator iterValues = m_optionalValues.iterator(); iterValues
				.hasNext();) {
			buf.append(((IOptionalValue) iterValues.next()).toString() + " \n");
		}
		// Nested elements are listed in HashMap order, not sorted by getOrder().
		Iterator iterNestedElements = m_nestedElements.values().iterator();
		buf.append("Nested elements: \n");
		while (iterNestedElements.hasNext()) {
			buf.append(((IUIElement) iterNestedElements.next()).toString() + " \n");
		}
		return buf.toString();
	}

}
