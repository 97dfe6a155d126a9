/*
 * Represents a configuration value: an id and value kept by AbstractValue, a type string, and an
 * ordered list of nested values that may nest further. toXMLNode builds a "value" element. Its
 * createNodeData step writes the id and type attributes, then the value as a CDATA child, then
 * each nested value's own element in insertion order, so a tree of Values becomes a matching XML
 * tree. toString walks the same nesting for tracing.
 */
package com.sap.jpe.engine.impl.configuration.runtime;

import com.sap.jpe.engine.api.common.IXMLElement;
import com.sap.jpe.engine.api.configuration.runtime.IValue;
import com.sap.jpe.engine.impl.common.AbstractValue;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.configuration.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The class stores the value of the node.
 */
public class Value extends AbstractValue implements IValue, IXMLElement {

	/**
	 * Type of the value
	 */
	private String mm_type;

	/**
	 * Nested values if exist.
	 */
	private List mm_nestedValues = new ArrayList();

	/**
	 * @see com.sap.jpe.engine.api.configuration.runtime.IValue#getType()
	 */
	public String getType() {
		return mm_type;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            ID
	 * @param value
	 *            Value
	 * @param type
	 *            Type of the value
	 */
	public Value(String id, String value, String type) {
		super(id, value);
		mm_type = type;
		// Field initializers have already run at this point, so toString sees an empty nested list
		// and the trace shows only id, value and type.
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(
					JPELogger.JPETraceLevel.INFO,
					"Value: ",
					"The Value content: " + toString());
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Value: ");
		buf.append(super.toString());
		buf.append("type  =  " + getType() + "\n");
		int numOfNestedValues = mm_nestedValues.size();
		if (numOfNestedValues > 0) {
			IValue tmpValue = null;
			buf.append("Nested Values: <");
			for (int i = 0; i < numOfNestedValues; i++) {
				tmpValue = (IValue) mm_nestedValues.get(i);
				buf.append(tmpValue.toString() + "\n");
			}
			buf.append(">");
		}
		return buf.toString();
	}

	/**
	 * @see com.sap.jpe.engine.api.common.IXMLElement#getNodeId()
	 */
	public String getNodeId() {
		return "value";
	}

	/**
	 * @see com.sap.jpe.engine.api.common.IXMLElement#toXMLNode(Document)
	 */
	public Node toXMLNode(Document xmlDocument) {
		Node elementNode = xmlDocument.createElement("value");
		createNodeData(xmlDocument, elementNode);
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(
					JPELogger.JPETraceLevel.INFO,
					"Value: ",
					"The XML docuemnt: " + xmlDocument);
		}
		return elementNode;
	}

	/**
	 * Creates data for the node.
	 * 
	 * @param xmlDocument
	 *            -
	 * @param elementNode
	 *            -
	 */
	private void createNodeData(Document xmlDocument, Node elementNode) {
		Utils.addDomAttr(xmlDocument, elementNode, "id", this.getId());
		Utils.addDomAttr(xmlDocument, elementNode, "type", this.getType());
		String value = getValue();
		Node newNode = null;
		// A null value adds no CDATA child, leaving an element with only attributes and any nested
		// children.
		if (value != null) {
			newNode = xmlDocument.createCDATASection(value);
			elementNode.appendChild(newNode);
		}
		int size = mm_nestedValues.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// Each nested entry must also implement IXMLElement; this cast throws
				// ClassCastException otherwise.
				IXMLElement tmpValue = (IXMLElement) mm_nestedValues.get(i);
				Node childElementNode = tmpValue.toXMLNode(xmlDocument);
				elementNode.appendChild(childElementNode);
			}
		}
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.runtime.IValue#getNestedValues()
	 */
	public IValue[] getNestedValues() {
		// Returns a new array in insertion order, empty when nothing was added; later
		// addNestedValue calls do not change it.
		return (IValue[]) mm_nestedValues.toArray(new IValue[mm_nestedValues
				.size()]);
	}

	/**
	 * Adds a nested value.
	 * 
	 * @param element
	 *            Nested value
	 */
	public void addNestedValue(IValue element) {
		// Duplicates and null are both kept; a null entry makes toString and createNodeData throw
		// NullPointerException when they reach it.
		mm_nestedValues.add(element);
	}

}
