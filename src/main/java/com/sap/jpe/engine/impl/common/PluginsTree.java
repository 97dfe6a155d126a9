package com.sap.jpe.engine.impl.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Dependency graph of plugins keyed by plugin ID; a node can have several parents, so this is a
 * DAG rather than a strict tree.
 */
public class PluginsTree
{


	/**
	 * Plugin ID to node, including placeholder nodes created for parents that are referenced
	 * before they are added themselves.
	 */
	private HashMap dependeciesMap = new HashMap();
	/**
	 * Only plugins added with no analyze dependencies; a placeholder parent is never put here
	 * until it is added itself.
	 */
	private HashMap heads = new HashMap();
	private HashMap mm_pluginsMap = new HashMap();
	private HashMap mm_treeToActivate = new HashMap();

	/**
	 * The given map is kept by reference, not copied; parent lookups and path-based activation
	 * read it as it is at call time.
	 */
	public  PluginsTree(HashMap pluginsMap)
	{
		mm_pluginsMap = pluginsMap;
	}
	
	public HashMap getDependeciesMap()
	{
		return dependeciesMap;
	}

	public HashMap getHeads()
	{
		return heads;
	}
	
	/*
	 * add the plugin to the dependency tree (analyze tree)
	 */
	public boolean addPluginToTree(SupportPluginManager manager)
	{
		PluginsTreeNode treeNode = null;
		/*
		 * if the plugin already exists, its node is reused and gets the manager if it has none yet
		 */
		if(dependeciesMap.containsKey(manager.getPluginID()))
		{
			// Reusing the placeholder keeps the edges that children already attached to it before
			// this plugin was added.
			treeNode = (PluginsTreeNode)dependeciesMap.get(manager.getPluginID());
			if(treeNode.getPluginManager() == null)
				treeNode.setPluginManager(manager);
		}
		else
			treeNode = new PluginsTreeNode(manager);
		
		for(Iterator it = manager.getAnalyzeDependencies().iterator() ; it.hasNext() ; )
		{
			String parentName = (String)it.next();
			PluginsTreeNode parentTree = null;
			if(dependeciesMap.containsKey(parentName))
			{
				parentTree = (PluginsTreeNode)dependeciesMap.get(parentName);
			}
			else
			{
				// If the parent ID is missing from the plugins map, the node has a null manager
				// and an empty name until setPluginManager is called.
				parentTree = new PluginsTreeNode((SupportPluginManager)mm_pluginsMap.get(parentName));
				dependeciesMap.put(parentName, parentTree);
			}
			parentTree.addChild(treeNode);
			
			// Links are kept in both directions; addParent and addChild ignore duplicates, so
			// adding the same plugin twice adds no extra edges.
			treeNode.addParent(parentTree);
		}    		
		dependeciesMap.put(manager.getPluginID(), treeNode);
		
		/*
		 * if there is no parents to the plugin then it must root
		 */
		if(manager.getAnalyzeDependencies().isEmpty())
			heads.put(manager.getPluginID(), treeNode);
			
		return true;
	}
	
	
	/**
	 * Only the child lists of the parents are updated; this node's children still list it as a
	 * parent.
	 */
	public void removePluginFromTree(SupportPluginManager manager)
	{
		String treePath = manager.getPluginID();
		PluginsTreeNode nodeToRemove = (PluginsTreeNode)dependeciesMap.get(treePath);
		if(null != nodeToRemove)
		{
			/*
			 *Remove connections between the node and its parents  
			 */
			for(Iterator it = manager.getAnalyzeDependencies().iterator() ; it.hasNext() ; )
			{
				String parent = (String)it.next();
				PluginsTreeNode parentNode = (PluginsTreeNode)dependeciesMap.get(parent);
				if(null != parentNode)
					parentNode.removeChild(nodeToRemove);
			}
			dependeciesMap.remove(treePath);
			heads.remove(treePath);
		}
	}
	
	/**
	 * Throws NullPointerException if name is not in the map, or if a parent is still a placeholder
	 * without a manager.
	 */
	public boolean isParentsResultsAreGood(String name)
	{
		/*
		 * get the node from tree by the name
		 */
		PluginsTreeNode node = (PluginsTreeNode)getDependeciesMap().get(name);
		
		/*
		 * if the given node is one of the tree roots then it must be good !!!
		 */
		if(node.getParents().isEmpty())
			return true;
		
		/*
		 * go through the nodes parents and check if their results are good
		 */
		for(Iterator it = node.getParents().iterator();it.hasNext();)
		{
			boolean isParentResultsOK = ((PluginsTreeNode)it.next()).getPluginManager().isAllResultsOK();
			if(!isParentResultsOK)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Follows the first parent that has parents of its own and returns that branch only; otherwise
	 * collects the direct parents, which are all roots.
	 */
	private Vector getFirstToActive(PluginsTreeNode node)
	{
		Vector v = new Vector();
		
		if(node.getParents().isEmpty())
			v.add(node);
		else
			for(Iterator it = node.getParents().iterator() ; it.hasNext() ;)
			{
				PluginsTreeNode parent = (PluginsTreeNode)it.next();
				if(!parent.getParents().isEmpty())
					return getFirstToActive(parent);
				v.add(parent);
			}
		return v;
	}
	
	/**
	 * Selects plugins whose ID starts with the given path, so "a" also matches "ab", and adds each
	 * with all its ancestors.
	 */
	public HashMap buildTreeToActivate(String path)
	{
		mm_treeToActivate.clear();
		Map map = mm_pluginsMap;
		Set set = map.keySet();
		for(Iterator iterator = set.iterator() ; iterator.hasNext() ;)
        {
            String pluginPath = (String)iterator.next();
            PluginManager manager = (PluginManager)map.get(pluginPath);
            if(pluginPath.startsWith(path))
            {
            	 // Expects every plugin in the plugins map to have been added to the tree;
            	 // otherwise node is null here.
            	 PluginsTreeNode node = (PluginsTreeNode)getDependeciesMap().get(pluginPath);
                 addToActivationTree(node);
                 for(Iterator it = node.getParents().iterator() ; it.hasNext() ; )
          		{
          			PluginsTreeNode treeNode = (PluginsTreeNode)it.next();
          			addToActivationTree(treeNode);
          		}
            }
        }
		return mm_treeToActivate;
	}
	
	/**
	 * Rebuilds the set from every active plugin and its ancestors; placeholder nodes without a
	 * manager are skipped.
	 */
	public HashMap buildTreeToActivate()
	{
		mm_treeToActivate.clear();
		for(Iterator it = dependeciesMap.values().iterator() ; it.hasNext() ;)
		{
			PluginsTreeNode node = (PluginsTreeNode)it.next();
			if((null != node.getPluginManager()) && node.getPluginManager().isActive())
				addToActivationTree(node);
		}
		return mm_treeToActivate;
	}
	
	/*
	 * add the give node and all its parents to tree of nodes which are iin the activation process
	 */
	private void addToActivationTree(PluginsTreeNode node)
	{
		mm_treeToActivate.put(node.getName(),node);
		for(Iterator it = node.getParents().iterator() ; it.hasNext() ;)
		{
			PluginsTreeNode parentNode = (PluginsTreeNode)it.next();
			// containsValue is a linear scan; it stops repeated walks through ancestors shared by
			// several paths.
			if(!mm_treeToActivate.containsValue(parentNode))
			{
				mm_treeToActivate.put(parentNode.getName(),parentNode);
				addToActivationTree(parentNode);
			}
		}
	}
	
	public void print()
	{
		for(Iterator it = dependeciesMap.keySet().iterator() ; it.hasNext() ;)
		{
			AnalyzerLogger.out((String)it.next());
		}
	}
}
