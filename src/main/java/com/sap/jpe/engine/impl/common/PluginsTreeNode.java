/*
 * Holds one plugin's place in a dependency graph: lists of parent and child nodes plus the plugin
 * manager, whose ID becomes the node's name. Links are one-sided, so joining two nodes takes
 * addChild on one and addParent on the other.
 */
package com.sap.jpe.engine.impl.common;

import java.util.Vector;

public class PluginsTreeNode
{
	private Vector mm_parents = new Vector();
	private Vector mm_childs = new Vector();
	private String mm_name = "";
	private SupportPluginManager mm_pluginManager = null;
	
	public boolean addParent(PluginsTreeNode node)
	{
		// Returns false without adding when the node is already present, so a repeated link leaves
		// one entry.
		if(!mm_parents.contains(node))
			return mm_parents.add(node);
		return false;
	}
	
	public boolean removeParent(PluginsTreeNode node)
	{
		return mm_parents.remove(node);
	}
	
	public boolean addChild(PluginsTreeNode node)
	{
		if(!mm_childs.contains(node))
			return mm_childs.add(node);
		return false;
	}
	
	public boolean removeChild(PluginsTreeNode node)
	{
		return mm_childs.remove(node);
	}
	
	public Vector getParents()
	{
		// Returns the live list, not a copy, so a caller's changes alter this node.
		return mm_parents;
	}
	
	public Vector getChildrens()
	{
		return mm_childs;
	}
	/*
	 * the name of the node must be the plugin id 
	 */
	public String getName()
	{
		return mm_name;
	}
	
	public SupportPluginManager getPluginManager()
	{
		return mm_pluginManager;
	}
	
	public void setPluginManager(SupportPluginManager manager)
	{
		mm_pluginManager = manager;
		// The name follows the new manager's ID, so a node built with a null manager gets its name
		// only here.
		mm_name = manager.getPluginID();
	}
	
	public PluginsTreeNode(SupportPluginManager manager)
	{
		// A null manager leaves the name empty and the manager null until setPluginManager is
		// called.
		if(manager != null)
		{
			
			mm_name = manager.getPluginID();
			mm_pluginManager = manager;			
		}
		
	}
	
	
}
