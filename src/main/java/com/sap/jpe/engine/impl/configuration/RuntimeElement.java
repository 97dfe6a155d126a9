/*
 * A runtime element is a BasicElement id and type plus an ordered list of values and a map of
 * nested elements keyed by id. RuntimeConfiguration creates these while reading XML, adding values
 * and nested elements as it walks the tree. Calling toXMLNode writes the element back as an
 * "element" node, recursing into nested elements and values through their IXMLElement methods.
 */
package com.sap.jpe.engine.impl.configuration;

import com.sap.jpe.engine.api.common.IXMLElement;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeElement;
import com.sap.jpe.engine.api.configuration.runtime.IValue;
import com.sap.jpe.engine.impl.common.JPELogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Runtime element holding values and nested runtime elements.
 */
public class RuntimeElement extends BasicElement implements IRuntimeElement, IXMLElement {
    /**
     * Keeps insertion order and allows several values with the same id; removeValue drops every
     * match.
     */
    List m_values = new ArrayList();
    /**
     * Keyed by id, so adding a nested element whose id is already present replaces the earlier
     * one; iteration follows HashMap order.
     */
    Map m_nestedElements = new HashMap();

    public RuntimeElement(String id, String type) {
        super(id, type);
    }
    
    public IValue[] getValues() {
        // A new array on each call; the IValue objects in it are the stored ones.
        return (IValue[])m_values.toArray(new IValue[0]);
    }
    
    public void addValue(IValue value) {
        if (value != null) {
            m_values.add(value);
        }
    }
    
    /**
     * Matching ignores case, so removeValue("A") also removes values with id "a". Matches are
     * collected first and removed in a second loop, so removals cannot shift indexes the first
     * loop still reads. Every stored value needs a non-null id, since equalsIgnoreCase is called
     * on it.
     */
    public void removeValue(String id) {
        List objectsList = new LinkedList();
        
        for (int i = 0, size = m_values.size(); i < size; i++) {
            IValue value = (IValue)m_values.get(i);
            
            if (value.getId().equalsIgnoreCase(id)) {
                objectsList.add(value);
            }
        }
        
        for (int i = 0, size = objectsList.size(); i < size; i++) {
            IValue value = (IValue)objectsList.get(i);
            m_values.remove(value);
        }
    }

    /**
     * Matches the tag that createNodeData writes and that RuntimeConfiguration looks for when
     * reading.
     */
    public String getNodeId() {
        return "element";
    }

    /**
     * The trace message is built only when INFO tracing is on.
     */
    public Node toXMLNode(Document xmlDocument) {
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, "RuntimeElement: ",
                                           "The xml document: " + xmlDocument);
        }        
        return createNodeData(xmlDocument);
    }

    /**
     * Writes the id and type attributes, then nested elements, then values, so values follow
     * nested elements in the output. The reader picks children by name, so this order does not
     * change what is parsed back. Each nested element and value must implement IXMLElement, or the
     * cast throws ClassCastException.
     */
    private Node createNodeData(Document xmlDocument) {
        Node currentElementNode = xmlDocument.createElement("element");
        Utils.addDomAttr(xmlDocument, currentElementNode, "id", this.getId());
        Utils.addDomAttr(xmlDocument, currentElementNode, "type", this.getType());
        // add nested elements nodes
        if (this.getNestedElements() != null) {
            IRuntimeElement[] nestedRtElements = this.getNestedElements();
            int numOfNestedRtElements = nestedRtElements.length;
            for (int i = 0; i < numOfNestedRtElements; i++) {
                Node childNode = ((IXMLElement)nestedRtElements[i]).toXMLNode(xmlDocument);
                currentElementNode.appendChild(childNode);
            }
        }
        
        // add values/value nodes
        IValue[] values = this.getValues();
        if (values != null) {
            int numOfValues = values.length;
            for (int j = 0; j < numOfValues; j++) {
                currentElementNode.appendChild(((IXMLElement)values[j]).toXMLNode(xmlDocument));
            }
        }        
        return currentElementNode;
    }

    public IRuntimeElement[] getNestedElements() {
        return (IRuntimeElement[])m_nestedElements.values().toArray(new IRuntimeElement[0]);
    }
    
    public IRuntimeElement getNestedElement(String id) {
        if (id != null) {
            return (IRuntimeElement)m_nestedElements.get(id);
        }
        return null;
    }
    
    
    /**
     * Unlike addValue, this does not skip null: a null element throws NullPointerException at
     * getId.
     */
    public void addNestedElement(IRuntimeElement element) {
        m_nestedElements.put(element.getId(), element);
    }
    
    /**
     * Recurses through the nested elements' toString, so the text covers the whole subtree below
     * this element.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\nUIElement: \n");
        buf.append("id   = " + this.getId() + " \n");
        buf.append("type = " + this.getType() + " \n");
        buf.append("Values:\n");
        Iterator iterValues = m_values.iterator();
        while (iterValues.hasNext()) {
            buf.append(((IValue)iterValues.next()).toString() + " \n");
        }
        Iterator iterNestedElements = m_nestedElements.values().iterator();
        buf.append("Nested elements: \n");
        while (iterNestedElements.hasNext()) {
            buf.append(((IRuntimeElement)iterNestedElements.next()).toString() + " \n");
        }                                
        return buf.toString();
    }
}
