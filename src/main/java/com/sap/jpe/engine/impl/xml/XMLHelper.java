/*
 * Parses XML from a string reader or a file and answers slash-separated path queries against the
 * child nodes of the root element. A constructor stores that child list. listQuery() then walks
 * the path: for each leading segment it descends into the first child with that name, and at the
 * last segment it collects every child with that name. query(Vector, String) runs one path under
 * each node of a list, and getNodeValue/getNodeAttribute read text values. If parsing fails, the
 * error is logged and the stored list stays null, so any non-empty path query returns an empty
 * Vector.
 */
package com.sap.jpe.engine.impl.xml;

import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.JPELogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper
{
	private static final String SUB_LOC = "impl.xml.XMLHelper";
	/**
	 * Holds the children of the root element, not the root itself, so a path's first segment names
	 * one of those children; it stays null if parsing failed.
	 */
	private NodeList mm_rootNode = null;
	////////////////////////////////
	//////      QUERY METHODS    ///////
	////////////////////////////////
	public Vector query(Vector vec,String query)
	{
		Vector vecResult = new Vector();
		for (int i=0;i<vec.size();i++)
		{
			Node node = (Node)vec.get(i);
			// The matches under every node in vec are collected, in order.
			vecResult.addAll(query(node.getChildNodes(),query));
		}
		return vecResult;
	}
	/**
	 * With no children, the node's own value is returned untrimmed, as for a text node. Otherwise
	 * the first child's value is returned, trimmed. That first child is never null within range,
	 * so the loop always stops at index 0, and if it is an element its value is null. A null node
	 * gives null.
	 */
	public String getNodeValue(Node node)
	{
		if (node == null) return null;

		NodeList nodeList = node.getChildNodes();
		if (nodeList.getLength() == 0) 
		{
			return node.getNodeValue();
		 }
		String value = null;
		for(int i=0;i< nodeList.getLength();i++)
		{
			if (nodeList.item(i)!= null)
			{
				value = nodeList.item(i).getNodeValue();
				break;
			}
		}
		if (value!=null) value = value.trim();
		return value;
	}
	/**
	 * Tracing "a/b/c": counter starts at 3. The loop descends into the first "a" and then the
	 * first "b", leaving counter at 1. It then collects every child of that "b" named "c". A
	 * single segment "c" skips the loop and collects matches in the list itself. A missing middle
	 * segment sets nodeList to null, so the result is empty.
	 */
	public Vector query(NodeList list,String str)
	{
		Vector nodeVector = new Vector();
		StringTokenizer tok = new StringTokenizer(str , "/");
		NodeList nodeList = list;
		Node node;

		int counter = tok.countTokens();
		// The non-short-circuit & evaluates every operand, which is harmless here because none of
		// them has side effects.
		while (tok.hasMoreElements()&nodeList != null&counter > 1)
		{
			node = getNodeQuery(nodeList,(String)tok.nextElement());
			if(node == null)
			{
				nodeList = null;
				break;
			}
			nodeList = node.getChildNodes();
			counter--;
		}
		// The tokenizer skips empty tokens, so "/a/b", "a//b" and "a/b" all give the same
		// segments.
		String lastName = (String)tok.nextElement();
		for(int i=0;nodeList != null && i<nodeList.getLength();i++)
		{
			if(nodeList.item(i).getNodeName().equals(lastName))
			{
				nodeVector.add(nodeList.item(i));
			}
		}

		return nodeVector;
	}
	/**
	 * Returns the first node with the given name in document order, or null; later siblings with
	 * the same name are never descended into.
	 */
	private Node getNodeQuery(NodeList nodeList,String tagName)
	{

		for(int i=0;i<nodeList.getLength();i++)
		{
			if(nodeList.item(i).getNodeName().equals(tagName))
			{
				return nodeList.item(i);
			}
		}

		return null;
	}
	//////////////////////////////////////
	//////      CONSTUCTORS    ///////
	//////////////////////////////////////
	public XMLHelper(StringReader string)
	{
		// This constructor traces to JPELogger, while the file constructor logs errors through
		// AnalyzerLogger.
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC,"Entering: XMLHelper(StringReader string)");

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The InputSource wraps the caller's reader.
			Document doc = db.parse(new InputSource(string));
			Element rootElement = doc.getDocumentElement();
			mm_rootNode = rootElement.getChildNodes();
		}
		catch (ParserConfigurationException e)
		{
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,Util.getStackTrace(e));
		}
		catch (IOException e)
		{
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,Util.getStackTrace(e));
		}
		catch (SAXException e)
		{
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.ERROR,SUB_LOC,Util.getStackTrace(e));
		}
		JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.DEBUG,SUB_LOC,"Exiting: XMLHelper(StringReader string)");
	}
	//////////////////////////////////////
	/////      GET NODE ATTRIBUTE    /////
	/////////////////////////////////////
	public String getNodeAttribute(Node node,String name)
	{
		// A missing attribute gives a null item, which getNodeValue turns into null. A present
		// attribute's value comes from its text child and is trimmed.
		NamedNodeMap map = node.getAttributes();
		return getNodeValue(map.getNamedItem(name));
	}
	
	////////////////////////////////////
	//////      CONSTUCTORS    ///////
	//////////////////////////////////////
	public XMLHelper(String fileName)
	{
		try
		{

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The file name is resolved by java.io.File, so a relative name depends on the working
			// directory.
			Document doc = db.parse(new File(fileName));
			Element rootElement = doc.getDocumentElement();
			mm_rootNode = rootElement.getChildNodes();

		}
		catch (ParserConfigurationException e)
		{
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		catch (IOException e)
		{
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		catch (SAXException e)
		{
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
	}
	///////////////////////////////////////
	///////         LIST  query              /////
	//////////////////////////////////////
	public Vector listQuery(String query)
	{
		Vector queryVec = new Vector();
		// Only surrounding whitespace is trimmed; spaces inside a segment stay part of the name
		// being matched.
		query = query.trim();
		queryVec = query(mm_rootNode,query);
		
		return queryVec;
	}
	public Vector list(Vector v,String query)
	{
		Vector vec = new Vector();

		return vec;
	}

	//////////////////////////////////////
	///////             MAIN                      /////
	////////////////////////////////////
	public static void main(String[] args)
	{
		XMLHelper xHelper = new XMLHelper("C:\\TEMP\\SDA\\com.sapportals.connectors.sap-dd.xml");
		Vector v = xHelper.listQuery("fs-deployment-descriptor/fileset/default-deployment-dir");
		Node node = (Node)v.get(0);
		AnalyzerLogger.out(xHelper.getNodeValue(node));
		Node node1 = (Node)v.get(1);
		AnalyzerLogger.out(xHelper.getNodeValue(node1));

		
	}
	
	
	
}
