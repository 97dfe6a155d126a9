package com.sap.jpe.engine.api.common;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An element that writes itself as an XML node.
 */
public interface IXMLElement {

    /**
     * @return the name of the XML node
     */
    public String getNodeId();

    /**
     * xmlDocument is the document that the node is created for.
     */
    public Node toXMLNode(Document xmlDocument);
}
