package com.sap.jpe.engine.impl.configuration;

import com.sap.jpe.engine.api.common.exception.MissingInformationException;
import com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration;
import com.sap.jpe.engine.api.configuration.plugin.ui.IOptionalValue;
import com.sap.jpe.engine.api.configuration.plugin.ui.IPane;
import com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.configuration.ui.OptionalValue;
import com.sap.jpe.engine.impl.configuration.ui.UIElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Can describe a plugin.
 * Operation
 * * getCategory
 * * getId
 * * getTitleRBKey()
 * * getDescriptionRBKey()
 * * getResultType()
 * * getOutputClasification()
 * * getUIPanes()
 * 
 *
 */
public class PluginConfiguration implements IPluginConfiguration {

	/**
	 * DOM of the parsed configuration; its first child is taken as the plugin root element.
	 */
	private Node    m_configurationXmlRoot = null;
	private String  m_id = null;
	private String  m_category = null;
	private String  m_resultsType = null;
	private String  m_outputClass= null;
	private String  m_titleRBKey =null;
	private String  m_descriptionRBKey = null;
	private IPane[] m_uiPanes = new IPane[0];

	/**
	 * Constructor.
	 * @param configurationXml XML string.
	 * @throws MissingInformationException  
	 */
	public PluginConfiguration(String configurationXml) throws MissingInformationException {
		try {
			
			if (JPELogger.getJPELogger()
					.beTraced(JPELogger.JPETraceLevel.DEBUG)) {
				JPELogger.getJPELogger().trace(
						JPELogger.JPETraceLevel.DEBUG,
						"PluginConfiguration: ",
						"The input XML: "+configurationXml );
			}	
			// Any failure while parsing, including runtime errors, is rethrown below as a
			// MissingInformationException carrying the whole input XML.
			parse(configurationXml);
		}
		catch (Exception e) {			
			if (JPELogger.getJPELogger()
					.beTraced(JPELogger.JPETraceLevel.ERROR)) {
					JPELogger.getJPELogger().traceThrowableT(
						JPELogger.JPETraceLevel.ERROR,
							"PluginConfiguration", e,
							"SMART_FWK: Error during parsing");
			}		

			throw new  MissingInformationException("Error parsing: " +configurationXml);
		}
		
	}

	/**
	 * Parses the configuration XML.
	 * @param configurationXml 
	 * @throws MissingInformationException If the XML is not well-formed or 
	 * does not conform to the plug-in specification.   
	 */
	private void parse(String configurationXml) throws MissingInformationException {
		
		try{			
			// The root description must be read before the UI, so a missing category, id or result
			// type fails before any pane is built.
			m_configurationXmlRoot = Utils.parse(configurationXml);
			
			initDescription();
			//Initializes the UI part.
			initUI();
		}catch (ParserConfigurationException pce){
			
			pce.printStackTrace();
			throw new MissingInformationException(pce.getMessage());
		}catch (org.xml.sax.SAXException saxe){
			
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
				JPELogger.getJPELogger().traceThrowableT(JPELogger.JPETraceLevel.ERROR,
														 "PluginConfiguration",
														 saxe,
														 "SMART_FWK: "+saxe.getMessage() );
			}
			
			throw new MissingInformationException(saxe.getMessage());
		}
		catch (java.io.IOException ioe){
				
				if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.ERROR)) {
					JPELogger.getJPELogger().traceThrowableT(JPELogger.JPETraceLevel.ERROR,
																	 "PluginConfiguration",
																	 ioe,
																	 "SMART_FWK: "+ioe.getMessage() );
				}
				
				throw new MissingInformationException(ioe.getMessage());
			}
		
	}

	/**
	 * Initializes the user interface panes.
	 * @throws MissingInformationException If the data does not 
	 * conform to the plug-in specification.
	 */
	private void initUI() throws MissingInformationException{
		Node uiNode = null;
		int  i=0;
		int numOfChilds = 0;
		NodeList nodeList=null;
		Node node = null;

		// Gets The root
		nodeList = m_configurationXmlRoot.getFirstChild().getChildNodes();
		numOfChilds = nodeList.getLength();
		List listOfPanes = new ArrayList();

		// Search for <ui> element
		for (i=0;i<numOfChilds;i++){					
			if (nodeList.item(i).getNodeName().equals("ui")){
				uiNode = nodeList.item(i);
				break;
			}			
		}
		// If no <ui> element -- returning
		if (uiNode == null){			
			if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.WARNING)) {
				JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.WARNING,
							"PluginConfiguration: ",
							"no UI Node in the plugin config XML");
			}					
			return;						
		}
		
		// <ui> was found - continue
		nodeList = uiNode.getChildNodes();
		numOfChilds = nodeList.getLength();

		// Search for <pane> elements under the first <ui> element
		for (i=0;i<numOfChilds;i++){				
			node = nodeList.item(i);	

			if (node.getNodeName().equals("pane")){
				// Elements are added to the pane after it is listed; the pane keys them by id, so
				// duplicate ids within a pane keep only the last one.
				IPane pane = parsePane(node);
				listOfPanes.add(pane);
				// Init. the UIElements in the pane.
				IUIElement[] uiElements = initUIElemnts(node);
				if (uiElements != null) {
					int numOfUIElements = uiElements.length;
					for (int j=0;j<numOfUIElements;j++) {
						pane.addUIElement(uiElements[j]);
					}
				}							
			}			
		}
		// Stores the found panes
		m_uiPanes = (IPane[])listOfPanes.toArray(new IPane[0]);
	}

	/**
	 * Initializes the user interface elements in a pane.
	 * @param node The node to parse.
	 * @return IUIElement[] The initialized user interface elements.
	 * @throws MissingInformationException If the data does not conform
	 * to the plug-in specification.
	 */
	private IUIElement[] initUIElemnts(Node node) throws MissingInformationException{
		int i;
		int numOfChilds=0;
		
		// stores the UIElements
		List listOfElements = new ArrayList();

		NodeList nodeList = node.getChildNodes();
		numOfChilds = nodeList.getLength();	
		// Searches for the elements in theis node.
		for (i=0;i<numOfChilds;i++) {
			
			
			// Only direct <element> children are returned here; deeper ones are attached as nested
			// elements of their parent through the recursive call.
			if (nodeList.item(i).getNodeName().equals("element")) {
				Node childNode = nodeList.item(i);
				// Gets the element
				IUIElement element = parseUIElement(childNode);
				// Adds to the list of elemts
				listOfElements.add(element);
								
				// Here is the recursive call -- find theinternal <element> nodes.
				IUIElement[] uiElements = initUIElemnts(childNode);
				// Adds the nested elements,found in the previous recursive call,
				// to the current. 
				// The [] is needed since each internal call may also return a [].
				if (uiElements != null) {
					for (int j=0;j<uiElements.length;j++) {
						element.addNestedElement(uiElements[j]);
					}
				}
				// Optional values are read after the nested elements, and only from this element's
				// direct <optionalValue> children.
				initOptionalValues(element,childNode);
			} // end if "element"
		} // end for loop
		
		// Returns the found elements
		return (IUIElement[])listOfElements.toArray(new IUIElement[0]);
	}

	/**
	 * Initializes the optional values for a given user interface element.
	 * @param element The element.
	 * @param node A Xml node to parse.
	 * @throws MissingInformationException If the data does not conform to the 
	 * plug-in specification.
	 */
	private void initOptionalValues(IUIElement element, Node node) throws MissingInformationException{
		int i;
		int numOfChilds=0;
		
		List listOfValues = new ArrayList();

		NodeList nodeList = node.getChildNodes();
		numOfChilds = nodeList.getLength();	
	
		// Searches for the <optionalValue> nodes under this node.
		for (i=0;i<numOfChilds;i++) {				
			if (nodeList.item(i).getNodeName().equals("optionalValue")) {
				Node childNode = nodeList.item(i);
				
				
				// Gets the element
				IOptionalValue optionalValue = parseOptionalValue(childNode);
				if (optionalValue != null) {
					element.addOptionalValue(optionalValue);
				}
				
			} // end if "optionalValue"
		} // end for loop
	}

	/**
	 * Parses an <optionalValue> Xml node.
	 * @param childNode The Xml node to parse.
	 * @return IOptionalValue An IOptionalValue instance.
	 * @throws MissingInformationException
	 * @see IOptionalValue
	 */
	private IOptionalValue parseOptionalValue(Node childNode) throws MissingInformationException{		
		String id = null;
		String value = null;
		String label = null;
		String description = null;
		String tmpDefault = null;
		String tmpMandatory = null;
		boolean _default = false;
		// Both flags are always set from the attributes below; anything other than a
		// case-insensitive, trimmed "true" gives false.
		boolean mandatory = true;
				
		NamedNodeMap uiElementAttrs = childNode.getAttributes();
		id=Utils.getNodeValue(uiElementAttrs.getNamedItem("id")); // Mandatory field
		label=Utils.getNodeValue(uiElementAttrs.getNamedItem("label"));
		description=Utils.getNodeValue(uiElementAttrs.getNamedItem("description"));
		tmpDefault=Utils.getNodeValue(uiElementAttrs.getNamedItem("default"));
		tmpMandatory=Utils.getNodeValue(uiElementAttrs.getNamedItem("mandatory"));
		
		
		if (childNode.hasChildNodes()){
		
			NodeList childs = childNode.getChildNodes();
						
			int numOfChilds = childs.getLength();
			// The value is the first child with a non-null node value, such as the text content;
			// if there is none it stays null.
			for (int i=0;i<numOfChilds;i++){				
				if (childs.item(i).getNodeValue() != null) {
					value =	childs.item(i).getNodeValue();
					break;
				}
			}
		}	
		
		// The id is mandatory -- otherwise an exception is thrown.
		if (id == null) {
			throw new MissingInformationException("Missing id");
		}
		
	
		
		if (tmpDefault!=null && tmpDefault.trim().equalsIgnoreCase("true")) {
			_default = true;
		}
		else{
			_default = false;
		}
		if (tmpMandatory!=null && tmpMandatory.trim().equalsIgnoreCase("true")) {
			mandatory = true;
		}
		else{
			mandatory = false;
		}
		
		
		
					
			return new OptionalValue(id, value,label, description,_default, mandatory);
				
	
		
	}

	/**
	 * Parses a UI element Xml node, 
	 * @param elementNode The Xml node to parse.
	 * @return IUIElement 
	 * @throws MissingInformationException If the <element> Xml node does not
	 * comply with the plug-in specification.
	 */
	private IUIElement parseUIElement(Node elementNode) throws MissingInformationException{
		String id = null;
		String type = null;
		String title = null;
		String description = null;
		String label =null;
		String tmpMandatory = null;
		String tmpChecked = null;
		boolean mandatory = false;
		boolean checked = false;
		int order=-1;
		
		NamedNodeMap uiElementAttrs = elementNode.getAttributes();
		id=Utils.getNodeValue(uiElementAttrs.getNamedItem("id")); // Mandatory field
		type=Utils.getNodeValue(uiElementAttrs.getNamedItem("type"));
		title=Utils.getNodeValue(uiElementAttrs.getNamedItem("title"));
		description=Utils.getNodeValue(uiElementAttrs.getNamedItem("description"));
		label=Utils.getNodeValue(uiElementAttrs.getNamedItem("label"));
		tmpMandatory=Utils.getNodeValue(uiElementAttrs.getNamedItem("mandatory"));
		tmpChecked=Utils.getNodeValue(uiElementAttrs.getNamedItem("checked"));
		if (tmpMandatory!=null && tmpMandatory.trim().equalsIgnoreCase("true")) {
			mandatory = true;
		}
		else{
			mandatory = false;
		}
		
		if (tmpChecked!=null && tmpChecked.trim().equalsIgnoreCase("true")) {
			checked = true;
		}
		else{
			checked = false;
		}
		
		// Order
		try{
			String intOrder = Utils.getNodeValue(uiElementAttrs.getNamedItem("order"));
			// A missing order attribute means -1, meaning unordered; a non-numeric one fails the
			// whole parse.
			if (intOrder == null) {
				order = -1;			
			} else {
				order = Integer.parseInt(intOrder);
			}
		}catch (NumberFormatException nfe) {
			throw new MissingInformationException(nfe.getMessage());
		}
		
		// The id is mandatory -- otherwise an exception is thrown.
		if (id == null) {
			throw new MissingInformationException("Missing id");
		}
	
		// if no type -- exception
		if (type == null) {
			throw new MissingInformationException("Missing type");
		}				
					
		return new UIElement(id, label,description, type,mandatory,order,checked);
	}

	/**
	 * Creates a <code>Pane<code> instance from <pane> Xml node.
	 * @param node The Xml to parse.
	 * @return The <code>Pane</code> corresponding to the Xml Node.
	 * @throws MissingInformationException If the <pane> Xml node does not
	 * comply with the plug-in specification.
	 */
	private IPane parsePane(Node node) throws MissingInformationException{
		String id = null;
		String type = null;
		String title = null;
		int order=-1;
				
		NamedNodeMap paneAttrs = node.getAttributes();
		id=Utils.getNodeValue(paneAttrs.getNamedItem("id")); // Mandatory field
		type=Utils.getNodeValue(paneAttrs.getNamedItem("type"));
		
	
		
		try{
			// The order attribute is required here; a missing attribute reaches parseInt and fails
			// there.
			order = Integer.parseInt(Utils.getNodeValue(paneAttrs.getNamedItem("order")));
		}catch (NumberFormatException nfe) {
			throw new MissingInformationException(nfe.getMessage());
		}
		
	
		
		if (id == null) {
			throw new MissingInformationException("Missing id");
		}
				
		// An explicit order of -1 is rejected as well, because -1 is the unordered marker.
		if (order == -1) {
			throw new MissingInformationException("Missing order");
		}
			
			
		title = Utils.getNodeValue(paneAttrs.getNamedItem("title"));			
		
					
		return new Pane(id, type,title,order);
	}

	/**
	 * Initialize the metadata information from the configuration source "The tag of the xml".
	 * @throws MissingInformationException If the data does not 
	 * conform to the plug-in specification.
	 */
	private void initDescription() throws MissingInformationException{
		
		// Category, id and result type are required; output classification, title and description
		// may be null.
		NamedNodeMap rootAttrs = m_configurationXmlRoot.getFirstChild().getAttributes();

		m_category=Utils.getNodeValue(rootAttrs.getNamedItem("category"));
		
		if (m_category == null) {
			throw new MissingInformationException("Missing category");
		}
		
	
		m_id=Utils.getNodeValue(rootAttrs.getNamedItem("id"));
		if (m_id == null) {
			throw new MissingInformationException("Missing id");
		}
			
		m_resultsType=Utils.getNodeValue(rootAttrs.getNamedItem("resultType"));
		if (m_resultsType == null) {
			throw new MissingInformationException("Missing results type");
		}
	
		m_outputClass=Utils.getNodeValue(rootAttrs.getNamedItem("outputClassification"));
		m_titleRBKey=Utils.getNodeValue(rootAttrs.getNamedItem("title"));
		m_descriptionRBKey =Utils.getNodeValue(rootAttrs.getNamedItem("description"));
	
	}

	public String getId() {
				
		return m_id;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getTitleRBKey()
	 */
	public String getTitleRBKey() {
		return m_titleRBKey;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getDescriptionRBKey()
	 */
	public String getDescriptionRBKey() {
		return m_descriptionRBKey;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getResultType()
	 */
	public String getResultType() {
		return m_resultsType;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getOutputClasification()
	 */
	public String getOutputClasification() {
		return m_outputClass;
	}

	/**
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getUIPanes()
	 */
	public IPane[] getUIPanes() {

		// sort the output according to the expected order of display
		Map sortedPanes=null;
		if (m_uiPanes != null) {
			int numOfPanes = m_uiPanes.length;
			// Panes are sorted ascending by order; two panes with the same order keep only the one
			// listed later.
			sortedPanes = new TreeMap();
			for (int i=0;i<numOfPanes;i++) {				
				sortedPanes.put(new Integer(m_uiPanes[i].getOrder()),m_uiPanes[i]);			
			}
		}		
		
		return (IPane[])sortedPanes.values().toArray(new IPane[0]);
	}
	
	/**(non-Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getUniqueId()
 	 */
	public String getUniqueId(){
		// Example: id "x" and category "y" give "x/y".
		return m_id+"/"+m_category;
	}
	
	/** Get the category of the test 
	 * @see com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration#getCategory()
	 */
	public String getCategory(){
		return m_category;
	}
	
}
