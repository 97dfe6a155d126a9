package com.sap.jpe.engine.impl.configuration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Various helpfull methods.
 */
public class Utils {
    public Utils() {
        super();
    }

    /**
     * Decodes a String that was produce by encodeStrings and returns an Enumeration
     * of the contained Strings.
     *
     * @param   encoded  the encoded String
     * @return           The Strings contained in 'encoded'.
     */
    public static Enumeration decodeString (String encoded) {
        // Expected format is length, "/", text, repeated: "3/abc2/xy" decodes to "abc" and "xy".
        int pos = encoded.indexOf ("/");
        int lastPos = 0;

        BasicAttributes attrs = new BasicAttributes();

        while (pos != -1) {
            String lenStr = encoded.substring (lastPos, pos);
            // A non-numeric length prefix throws NumberFormatException, and a length past the end
            // throws StringIndexOutOfBoundsException.
            Integer len = Integer.valueOf (lenStr);
            lastPos = pos + len.intValue() + 1;
            String subStr = encoded.substring (pos + 1, lastPos);

            BasicAttribute attr = new BasicAttribute (subStr, "");
            // Strings are stored as attribute ids, so duplicates collapse into one entry and order
            // follows BasicAttributes, not the input.
            attrs.put (attr);

            pos = encoded.indexOf ("/", lastPos);
        }

        return attrs.getIDs();
    }

    /**
     * Creates a encoded String from an Enumeration of
     * Strings, each written as its length, a '/' and the String itself.
     * @param   values  Enumeration of Strings
     * @return          the encoded String of the Strings read before any
     * error happened while encoding.
     */
    public static String encodeStrings (Enumeration values) {
        StringBuffer buf = new StringBuffer();

        try {
            while (values.hasMoreElements()) {
                // A non-String element ends encoding silently through the catch below, returning
                // only the strings written before it.
                String val = (String)values.nextElement();
                // The prefix counts chars, not bytes, matching substring in decodeString.
                buf.append (val.length());
                buf.append ("/");
                buf.append (val);
            }
        } catch (Exception e) {
        }

        return buf.toString();
    }


    /**
     * Add a named attribute with given value to an element node.
     * Null or empty values are skipped.
     */
    public static void addDomAttr(Document xmlDocument, Node elementNode, String name,
                                  String value) {
        if ((value != null) && (value.length() > 0)) {
            Attr attr = xmlDocument.createAttribute(name);
            attr.setValue(value);
            elementNode.getAttributes().setNamedItem(attr);
        }
    }


    /**
     * Parse a xml {@link String}, returns the xml Document.
     *
     * @param xmlStr The {@link String} xml document.
     *
     * @return Node The parsed xml document, or null if xmlStr is null.
     *
     * @exception ParserConfigurationException
     * @exception IOException
     * @exception SAXException
     */
    public static Node parse (String xmlStr)
                throws ParserConfigurationException, IOException, SAXException {

        if (xmlStr != null) {
            DocumentBuilderFactory l_factory = null;
            DocumentBuilder l_docBuilder = null;

            l_factory = DocumentBuilderFactory.newInstance();
            l_factory.setIgnoringElementContentWhitespace(true);
            // no external entities or external DTDs
            l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            l_docBuilder = l_factory.newDocumentBuilder();
            // getBytes uses the platform default charset, so non-ASCII text that disagrees with
            // the document's declared encoding may be misread.
            Document xmlDocument = l_docBuilder.parse(new ByteArrayInputStream(xmlStr.getBytes()));
            return xmlDocument;
        }

        return null;
    }
    
    
    public static Node parseXmlFile(String xmlFile)
                throws ParserConfigurationException, IOException, SAXException {
        // Create a builder factory
        DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
        // no external entities or external DTDs
        l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    
        // Create the builder and parse the file
        DocumentBuilder l_docBuilder = l_factory.newDocumentBuilder();
        // The argument is treated as a URI string, not a plain file path. Whitespace is not
        // ignored here, unlike parse.
        Document xmlSource = l_docBuilder.parse(xmlFile);
        // Root node
        return xmlSource.getDocumentElement();        
    }
    
    
    public static String getNodeValue(Node node) {
        if (node == null) {
            return null;
        } else {
            return node.getNodeValue();        
        }            
    }
}
