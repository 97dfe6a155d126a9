/*
 * Holds a runtime configuration read from an XML string: an id, a locale, a result type and
 * runtime elements keyed by id, whose values can nest. The constructor parses the string with
 * Utils.parse and finds the first "configuration" child of the document. It reads that node's
 * attributes, then walks its "element" children recursively, building RuntimeElement and Value
 * objects. toXML goes the other way: it writes a new "configuration" node and has each element
 * render itself. The validity period exists only in memory and is neither read from nor written to
 * XML.
 */
package com.sap.jpe.engine.impl.configuration;

import com.sap.jpe.engine.api.common.IXMLElement;
import com.sap.jpe.engine.api.common.exception.MissingInformationException;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfigurationSet;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeElement;
import com.sap.jpe.engine.api.configuration.runtime.IValue;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResultType;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.configuration.runtime.Value;
import com.sap.jpe.engine.impl.results.reportresults.ReportPluginResultType;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RuntimeConfiguration implements IRuntimeConfiguration, IRuntimeConfigurationSet, Serializable {
    
    /**
     * Starts at zero and changes only through setValidityPeriod; the XML reader and toXML never
     * touch it, so writing the configuration out and parsing it again resets it to zero.
     */
    private Long m_validityPeriod = new Long(0);
    private String m_id = null;
    private IReportPluginResultType m_resultType = null;
    private Locale m_locale = null;
    /**
     * Keyed by element id, so a second element with the same id replaces the first. Iteration
     * follows HashMap order, not document order, and that order decides the order of getElements
     * and of the elements in toXML output.
     */
    private HashMap m_runtimeElements = new HashMap();

    /**
     * A null or blank string, or one that does not parse, still yields an object: null id, locale
     * and result type, a zero validity period and no elements. The trace text is built only when
     * INFO tracing is on, since toString walks every element.
     */
    public RuntimeConfiguration(String rtConfigurationStr) {
        fillRtConfiguration(rtConfigurationStr);
        if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
            JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, "RuntimeConfiguration: ", this.toString());
        }        
    }

    /**
     * There is no setter for the id; it comes only from the "id" attribute of the parsed
     * configuration node.
     */
    public String getId() {
        return m_id;
    }
    
    public Locale getLocale() {
        return m_locale;
    }
    
    public void setLocale(Locale locale) {
        m_locale = locale;
    }
    
    public void setResultType(IReportPluginResultType resultType) {
        m_resultType = resultType;
    }
    
    public long getValidityPeriod() {
        return m_validityPeriod.longValue();
    }
    
    public void setValidityPeriod(long period) {
        m_validityPeriod = new Long(period);        
    }
    
    public IReportPluginResultType getResultType() {
        return m_resultType;
    }
    
    /**
     * Returns null for an unknown id; the lookup is exact and case-sensitive, as HashMap keys are.
     */
    public IRuntimeElement getElement(String id) {
        return (IRuntimeElement) m_runtimeElements.get(id);
    }
        
    public IRuntimeElement[] getElements() {
        // Builds a new array on each call, so changing the array leaves the map alone, though the
        // elements in it are the stored objects.
        return (IRuntimeElement[]) m_runtimeElements.values().toArray(new IRuntimeElement[0]);
    }
    
    /**
     * A null element is ignored; an element whose id is already present replaces the stored one.
     */
    public void addElement(IRuntimeElement element) {
        if (element != null) {
            m_runtimeElements.put(element.getId(), element);
        }
    }
    
    public IRuntimeElement removeElement(String id) {
        return (IRuntimeElement) m_runtimeElements.remove(id);
    }
        
    /**
     * Builds a new DOM document on each call and serializes only the "configuration" node and its
     * subtree to a string with UTF-8 declared as the encoding.
     */
    public String toXML() {
        // building the node
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        
        docFactory.setIgnoringElementContentWhitespace(true);
        
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {            
            if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
                JPELogger.getJPELogger().traceThrowableT(JPELogger.JPETraceLevel.ERROR,
                                                                                           "RuntimeConfigurationConfiguration",
                                                                                           pce,
                                                                                           "SMART_FWK: " + pce.getMessage());
            }
        }
        Document xmlDocument = docBuilder.newDocument();

        Node rtConfigurationNode = xmlDocument.createElement("configuration");
        // Utils.addDomAttr also skips an empty string, so an id of "" yields no attribute at all.
        Utils.addDomAttr(xmlDocument, rtConfigurationNode, "id", this.getId());
        // A null locale or result type is left out like a null id.
        Utils.addDomAttr(xmlDocument, rtConfigurationNode, "locale", Objects.toString(this.getLocale(), null));
        Utils.addDomAttr(xmlDocument, rtConfigurationNode, "resultType", Objects.toString(this.getResultType(), null));
                
        // add rt elements node 
        if (m_runtimeElements != null) {
            IRuntimeElement[] rtElements = (IRuntimeElement[])this.m_runtimeElements.values().toArray(new IRuntimeElement[0]);
            int numOfRtElements = rtElements.length;
            for (int i = 0; i < numOfRtElements; i++) {
                // Every stored element must also implement IXMLElement, or this cast throws
                // ClassCastException; RuntimeElement does, and writes its nested elements and
                // values under its own node.
                rtConfigurationNode.appendChild(((IXMLElement)rtElements[i]).toXMLNode(xmlDocument));
            }                        
        }
                
        // The source is the configuration node rather than the whole document, so that element and
        // its subtree are what gets written.
        DOMSource source = new DOMSource(rtConfigurationNode);
        // Create a StringWriter and StreamResult
        // Use a Transformer for output
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = tFactory.newTransformer();
        } catch (TransformerConfigurationException tce) {
            tce.printStackTrace();
        }                
        Properties props = new Properties();
        props.setProperty(OutputKeys.ENCODING, "UTF-8");
        props.setProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperties(props);
        
        StringWriter strWriter = new StringWriter();
        StreamResult result = new StreamResult(strWriter);

        // Perform the transformation, sending the output to the string writer.
        try {
            transformer.transform(source, result);
        } catch (TransformerException te) {
            te.printStackTrace();
        }
        // getWriter returns the StringWriter passed in above, and its toString holds all the text
        // the transform wrote.
        return result.getWriter().toString();
    }
    
    /**
     * A parser setup, SAX or I/O failure is traced at ERROR level when that level is on and
     * becomes a null result instead of an exception, which fillRtConfiguration treats as "leave
     * the defaults".
     */
    private Node getDom(String rtConfigurationStr) {
        Node dom = null;
        try {
            // Utils.parse returns the Document itself, not its root element, which is why
            // fillRtConfigurationNode looks for "configuration" among the document's children.
            dom = Utils.parse(rtConfigurationStr);
        } catch(ParserConfigurationException pce) {
            if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
                JPELogger.getJPELogger().traceThrowableT(JPELogger.JPETraceLevel.ERROR,
                                                         "RuntimeTimeConfiguration",
                                                         pce,
                                                         "SMART_FWK: " + pce.getMessage());
            }

        } catch(SAXException saxe) {
            if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
                JPELogger.getJPELogger().traceThrowableT(JPELogger.JPETraceLevel.ERROR,
                                                         "RuntimeTimeConfiguration",
                                                         saxe,
                                                         "SMART_FWK: " + saxe.getMessage());
            }
        } catch(IOException ioe) {
            if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
                JPELogger.getJPELogger().traceThrowableT(JPELogger.JPETraceLevel.ERROR,
                                                         "RuntimeTimeConfiguration",
                                                         ioe,
                                                         "SMART_FWK: " + ioe.getMessage());
            }

        }
        return dom;
    }
    
    /**
     * The caching level is not stored: this getter always returns null and setCachingLevel
     * discards its argument.
     */
    public String getCachingLevel() {
        return null;
    }
    
    public void setCachingLevel(String level) {
        
    }
    
    // --- the fill methods -----
    void fillRtConfiguration(String rtConfigurationStr) {
        // Trimming makes a string of only whitespace count as empty, so such a string never
        // reaches the parser.
        if ((rtConfigurationStr != null) && (!rtConfigurationStr.trim().equals(""))) {
            Node root = null;
            
            /* create DOM from configuration string */
            root = getDom(rtConfigurationStr);            
            // A string that does not parse leaves the defaults, as a blank one does.
            if (root != null) {
                fillRtConfigurationNode(root);
            }
        }
    }
    
    private void fillRtConfigurationNode(Node root) {
        NodeList nodeList = root.getChildNodes();
        int numOfChildes = nodeList.getLength();
        Node configurationNode = null;
        
        // find 'configuration' node
        for(int i = 0; i < numOfChildes; i++) {
            // The document's children are its root element plus any top-level comments or
            // processing instructions. Only the first child named "configuration" is used, so XML
            // with any other root element fills nothing.
            if ((nodeList.item(i)).getNodeName().equals("configuration")) {                
                configurationNode = nodeList.item(i);
                break;
            }
        }

        // Without a configuration node the object keeps its defaults, just as for input that does
        // not parse.
        if (configurationNode != null) {   
            // fill the basic attributes
            fillConfigurationNodeAttrs(configurationNode);            
            // fill the runtime elements
            fillElements(configurationNode);
        }                    
    }
    
    
    /**
     * Each attribute is optional; an absent one leaves its field unchanged, which during
     * construction means null.
     */
    private void fillConfigurationNodeAttrs(Node configurationNode) {
        NamedNodeMap attrs = configurationNode.getAttributes();
        
        if (attrs.getNamedItem("id") != null) {
            m_id = attrs.getNamedItem("id").getNodeValue();
        }

        if (attrs.getNamedItem("locale") != null) {
            // The text is read as Locale.toString writes it, so "de_DE" gives language and country.
            m_locale = Locale.forLanguageTag(attrs.getNamedItem("locale").getNodeValue().replace('_', '-'));
        }

        if (attrs.getNamedItem("resultType") != null) {
            // The text is turned into a result type by ReportPluginResultType.fromString; toXML
            // writes the type back through its toString.
            m_resultType = ReportPluginResultType.fromString(attrs.getNamedItem("resultType").getNodeValue());
        }
    }
    
    /**
     * Only direct children named "element" are read; whitespace text, comments and other nodes are
     * passed over.
     */
    private void fillElements(Node configurationNode) {
        NodeList nodeElements = configurationNode.getChildNodes();
        int numOfNodeElements = nodeElements.getLength();
        Node tmpNodeElement = null;
        IRuntimeElement rtElement = null;
                            
        for(int i = 0; i < numOfNodeElements; i++) {
            tmpNodeElement = nodeElements.item(i);
            
            if(tmpNodeElement.getNodeName().equals("element")) {   
    
                try {
                    // fillNodeElement throws when id or type is missing; the catch below then
                    // drops this element, and the loop goes on with the next one.
                    rtElement = fillNodeElement(tmpNodeElement);
            
                    // An element with no child nodes, such as <element id="a" type="t"/>, is added
                    // with no values and no nested elements.
                    if (tmpNodeElement.hasChildNodes()) {
                        // fill the element values
                        fillValues(tmpNodeElement, rtElement, null);                
                        // fill the nested elements
                        fillNestedElements(tmpNodeElement, rtElement);
                    }                    
                    // add the element to the map
                    addElement(rtElement);
                } catch (MissingInformationException e) {
                    // TODO: log trace
                    e.printStackTrace();
                }   
            }       
        }                            
    }
        
    /**
     * A nested element that lacks id or type throws out of this method and out of fillElements'
     * try block. The whole top-level element is then dropped, including nested elements already
     * attached to it.
     */
    private void fillNestedElements(Node ancestorNodeElement, IRuntimeElement ancestorRtElement) throws MissingInformationException {
        NodeList childElements = ancestorNodeElement.getChildNodes();
        int numOfChildElements = childElements.getLength();
        IRuntimeElement currentRtElement = null;
                    
        for (int i = 0; i < numOfChildElements; i++) {
        
            // Children with other names, such as this element's "value" nodes, are left to
            // fillValues.
            if("element".equals(childElements.item(i).getNodeName())) {            
                // fill node element
                currentRtElement = fillNodeElement(childElements.item(i));            
                // The nested element is attached before its own values and children are read.
                // RuntimeElement keys nested elements by id, so a later sibling with the same id
                // replaces it.
                ancestorRtElement.addNestedElement(currentRtElement);
                // fill the element value
                fillValues(childElements.item(i), currentRtElement, null);
                // fill the element nested elements
                fillNestedElements(childElements.item(i), currentRtElement);                
            }
        }
    }

    /**
     * Both attributes are required. An element with no attributes at all fails with "Missing ID",
     * because id is checked before type.
     */
    private IRuntimeElement fillNodeElement(Node elementNode) throws MissingInformationException {
        IRuntimeElement rtElement = null;
        String id = null;
        String type = null;
        Node tmpAttr = null;
        
        if (elementNode.hasAttributes()) {
            tmpAttr = elementNode.getAttributes().getNamedItem("id");
            if (tmpAttr != null) {
                id = tmpAttr.getNodeValue();
            }
                                                                
            tmpAttr = elementNode.getAttributes().getNamedItem("type");
            if (tmpAttr != null) {
                type = tmpAttr.getNodeValue();
            }
        }
        
        if(id == null) {
            // TODO: trace
            throw new MissingInformationException("Missing ID");
        }
        
        if(type == null) {
            // TODO: trace
            throw new MissingInformationException("Missing type");
        }
            
        rtElement = new RuntimeElement(id, type);
        return rtElement;                    
    }
    
    /**
     * Reads the "value" children of elementNode. With a null parentValue they go on rtElement;
     * otherwise they nest under parentValue, which is how the recursion builds the value tree.
     * Example: <value id="a" type="t">x<value id="b">y</value></value> gives Value a on the
     * element, with content "x" and type "t". Nested in a is Value b, with content "y" and a null
     * type.
     */
    private void fillValues(Node elementNode, IRuntimeElement rtElement, IValue parentValue) {
        // id and type are set anew for each "value"; a missing attribute leaves them null.
        String id = null;
        String type = null;            
        NodeList childs = elementNode.getChildNodes();        
        int numOfChilds = childs.getLength();
        Node tmpValueNode = null;

        for (int i = 0; i < numOfChilds; i++) {
            // Only direct children named "value" are read here; "element" children are left to
            // fillNestedElements.
            if(childs.item(i).getNodeName().equals("value")) {
                id = null;
                type = null;

                if (childs.item(i).hasAttributes()) {
                    Node idItem = childs.item(i).getAttributes().getNamedItem("id");
                    if (idItem != null) {
                        id = idItem.getNodeValue();
                    }
                
                    Node typeItem = childs.item(i).getAttributes().getNamedItem("type");
                    if (typeItem != null) {
                        type = typeItem.getNodeValue();
                    }
                }
                 
                tmpValueNode = childs.item(i);                             
                IValue value = null;
                
                // A value with no child nodes keeps its id but loses its type. Otherwise the
                // content is the node value of the first child only: the text of a text or CDATA
                // node, or null under DOM rules if that child is an element.
                if ((null != tmpValueNode.getChildNodes()) && (tmpValueNode.getChildNodes().getLength() > 0)) {
                    // value datas -> create Value object with content
                    value = new Value(id, tmpValueNode.getChildNodes().item(0).getNodeValue(), type);            
                } else {
                    // no value datas -> create Value object without content
                    value = new Value(id, null, null);
                }
                
                // Top-level values are appended to the element's list in document order; nested
                // ones go to their parent Value.
                if (null != parentValue) {
                    parentValue.addNestedValue(value);
                } else {
                    rtElement.addValue(value);
                }
                // The recursive call picks up the child nodes named "value", once for this value.
                if ((null != tmpValueNode.getChildNodes()) && (tmpValueNode.getChildNodes().getLength() > 0)) {
                    NodeList tmpNodeList = tmpValueNode.getChildNodes();            
                    int numOfTmpNodes = tmpNodeList.getLength();
                    Node tmpNode = null;
                    
                    for (int j = 0; j < numOfTmpNodes; j++) {
                        tmpNode = tmpNodeList.item(j);
                        // The loop only decides whether to recurse at all: it needs one child that
                        // is not a CDATA section. A value that holds nothing but CDATA sections
                        // therefore gets no nested values read.
                        if (Node.CDATA_SECTION_NODE != tmpNode.getNodeType()) {
                            // This passes the "value" node itself, which is scanned once whole.
                            fillValues(tmpNode.getParentNode(), rtElement, value);
                            break;
                        }
                    }                                        
                }
            }                
        }            
    }                
    
        
    /**
     * Lists id, result type, locale and validity period, then each element's own toString. Each
     * element's top-level values follow, appended with no separators, in the map's order.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("RuntimeConfiguration: ");
        buf.append("id  =  " + this.getId() + "\n");
        buf.append("resultType  =  " + this.getResultType() + "\n");
        buf.append("locale  =  " + this.getLocale() + "\n");              
        buf.append("validityPeriod  =  " + this.getValidityPeriod() + "\n");              
        Iterator iter = m_runtimeElements.values().iterator();
        IRuntimeElement tmpRtElement = null;
        IValue[] tmpValues = null; 
        int numOfValues = 0;
        
        while (iter.hasNext()) {
            tmpRtElement = (IRuntimeElement)iter.next();
            buf.append(tmpRtElement.toString() + " \n");
            tmpValues = tmpRtElement.getValues();
            numOfValues = tmpValues.length;
            for (int i = 0; i < numOfValues; i++) {
                buf.append(tmpValues[i].toString());
            }           
        }
        return buf.toString();        
    }        
}
