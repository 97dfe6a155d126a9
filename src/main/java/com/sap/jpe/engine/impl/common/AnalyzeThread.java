package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.common.ISupportPluginManagerListener;
import com.sap.jpe.engine.api.event.ISupportPluginManagerEvent;
import com.sap.jpe.engine.api.results.supportresults.IResult;
import com.sap.jpe.engine.impl.event.AnalyzerModelEvent;
import com.sap.jpe.engine.impl.results.supportresults.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The class <code>AnalyzeThread</code> defines an object that analyze a few or all plug-ins.
 * 
 */
public class AnalyzeThread implements ISupportPluginManagerListener {

    /** The plug-ins tree. */
    private PluginsTree mm_pluginsTree = null;

    /** The analyze thread counter. */
    private int mm_analyzeThreadCounter = 0;

    /** The analyzer model. */
    private AnalyzerModel mm_analyzerModel = null;

    /** To contain the active plug-ins.  */
    private Vector mm_haveBeenActivated = new Vector();

    /** The thread pool manager. */
    private ThreadPoolManager poolManager = null;

    /** The plug-ins tree to activate map. */
    private HashMap mm_pluginsTreeToActivateMap = null;

    /**
     * Indicates if the plug-ins were in fix mode.
     */
    private boolean fixMode = false;

    /**
     * The path to the plug-in to fix
     */
    private String treePathToFix = "";
    
    /**
     * Constructor of <code>AnalyzeThread</code>
     * @param model the AnalyzerModel
     * @param poolManager the ThreadPoolManager
     */
    public AnalyzeThread(AnalyzerModel model, ThreadPoolManager poolManager) {
        mm_analyzerModel = model;
        mm_pluginsTree = mm_analyzerModel.getPluginsTree();
        // With no tree path, the activation map comes from the whole plug-in tree.
        mm_pluginsTreeToActivateMap = mm_analyzerModel.getPluginsTree().buildTreeToActivate();
        this.poolManager = poolManager;
        // Roots are scheduled at the end of construction, so every field they read must be
        // assigned before this call.
        activateFirstPlugins();
    }

    /**
     * Constructor of <code>AnalyzeThread</code>
     * @param model the AnalyzerModel
     * @param poolManager the ThreadPoolManager
     * @param treePath the path to root
     */
    public AnalyzeThread(AnalyzerModel model, ThreadPoolManager poolManager, String treePath) {
        mm_analyzerModel = model;
        mm_pluginsTree = mm_analyzerModel.getPluginsTree();
        this.poolManager = poolManager;
        mm_pluginsTreeToActivateMap =
            mm_analyzerModel.getPluginsTree().buildTreeToActivate(treePath);
        // Same as the two-argument constructor, but the activation map is built from the given
        // tree path.
        activateFirstPlugins();
    }

    
    /**
     * Constructor of <code>AnalyzeThread</code>
     * @param model the AnalyzerModel
     * @param poolManager the ThreadPoolManager
     * @param treePath the path to root
     * @param fix true if the use wants to fix the plug-in valid path
     */
    public AnalyzeThread(
        AnalyzerModel model,
        ThreadPoolManager poolManager,
        String treePath,
        boolean fix) {
        // These two fields must be set before activateFirstPlugins, because newPluginThread reads
        // them while scheduling the roots.
        treePathToFix = treePath;
        fixMode = fix;
        mm_analyzerModel = model;
        mm_pluginsTree = mm_analyzerModel.getPluginsTree();
        this.poolManager = poolManager;
        mm_pluginsTreeToActivateMap =
            mm_analyzerModel.getPluginsTree().buildTreeToActivate(treePath);
        activateFirstPlugins();
    }

    /**
     * Gets all the parents of this plug-in tree node.
     * @param node the PluginsTreeNode
     * @param v the Vector
     * @return Vector the Vector
     */
    private Vector getAllNodeParents(PluginsTreeNode node, Vector v) {

        // The caller may pass null to start a fresh result vector; the same vector then collects
        // nodes through the recursion.
        if (v == null) {
            v = new Vector();
        }

        // Only a node with no parents is added, so the result holds root nodes only, not the path
        // between.
        if (node.getParents().isEmpty()) {
            v.add(node);
            return v;
        }
        Iterator it = node.getParents().iterator();
        // The return inside the loop means only the first parent is followed, so the result holds
        // at most one root reached through first parents.
        while (it.hasNext()) {
            return getAllNodeParents((PluginsTreeNode) it.next(), v);
        }
        return v;
    }

    /**
     * Returns the first plug-in to start activate
     */
    private Vector getFirstToActive() {
        PluginsTreeNode node;
        Vector firstPluginsToActive = new Vector();
        // Roots are the nodes in the activation map that have no parents; an empty map starts
        // nothing.
        Iterator it = mm_pluginsTreeToActivateMap.values().iterator();
        while (it.hasNext()) {
            node = (PluginsTreeNode) it.next();
            if (node.getParents().isEmpty()) { // has no parent -> it is root
                firstPluginsToActive.add(node);
            }
        }
        return firstPluginsToActive;
    }

    /**
     * Activate the first plug-ins.
     */
    private synchronized void activateFirstPlugins() {
        Iterator it = getFirstToActive().iterator();
        while (it.hasNext()) {
            PluginsTreeNode node = (PluginsTreeNode) it.next();
            // A root whose plug-in manager is null is skipped by newPluginThread and never
            // counted.
            newPluginThread(node.getPluginManager());
        }
    }

    /**
     * Creates a new plug-in thread for the given plug-in manager.
     * @param manager the plug-in manager
     */
    private void newPluginThread(SupportPluginManager manager) {
        if (manager != null) {
            // The counter goes up before the manager is queued, so the done event cannot bring it
            // to zero too early.
            mm_analyzeThreadCounter++;
            manager.addAnalyzerListener(this);
            // Only type 1 managers get a mode; others are still queued in whatever mode they
            // already have.
            if (manager.getPluginType() == 1) {
                manager.setMode(SupportPluginManager.TYPE_ANALYZE); // validate Mode
                if (fixMode) {// if -fix command
                    // FIXING replaces TYPE_ANALYZE only for the plug-in whose ID matches the fix path
                    // exactly.
                    if (manager.getPluginID().equals(treePathToFix)) { // validate Mode and Fix Mode
                        manager.setMode(SupportPluginManager.FIXING);
                    }
                }
            }
            poolManager.add(manager);
        }
    }

    /**
     * Creates a new plug-in thread in fix mode for the given plug-in manager.
     * @param manager the plug-in manager
     */
    private void newFixPluginThread(SupportPluginManager manager) {
        if (manager != null) {
            // Unlike newPluginThread, a manager that is not type 1 is neither counted nor queued
            // here.
            if (manager.getPluginType() == 1) {
                manager.setMode(SupportPluginManager.FIXING);
                mm_analyzeThreadCounter++;
                manager.addAnalyzerListener(this);
                poolManager.add(manager);
            }
        }
    }

    /**
     * Checks if all parents have been activate according to mm_haveBeenActivated.
     * @param pluginName the plug-in name
     * @return true if are all begin activate, otherwise return false
     */
    private boolean isAllParentsHaveBeenActivated(String pluginName) {
        String parentName;
        PluginsTreeNode pluginNode, parentNode;
        pluginNode = (PluginsTreeNode) mm_pluginsTreeToActivateMap.get(pluginName);
        // A node with no parents is always ready. The name must be a key of the activation map, or
        // pluginNode is null and getParents throws.
        if (pluginNode.getParents().isEmpty()) {
            return true;
        }

        Iterator it = pluginNode.getParents().iterator();
        while (it.hasNext()) {
            parentNode = (PluginsTreeNode) it.next();
            parentName = parentNode.getName();
            // The activated list holds plug-in IDs while this check uses node names, so it works
            // only when the two match.
            if (!mm_haveBeenActivated.contains(parentName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Call back method for event onAnalyzerDone.
     * Creates new plug-ins threads for the children.
     * @param e the plug-in manager event
     */
    public synchronized void onAnalyzerDone(ISupportPluginManagerEvent e) {
        // Only type 1 managers take part in the count and in child scheduling; other events are
        // ignored.
        if (e.getPluginManager().getPluginType() != 1) {
            return;
        }
        SupportPluginManager manager = (SupportPluginManager) e.getPluginManager();
        // The listener is removed so that one manager cannot report done twice to this instance.
        manager.removeAnalyzerListener(this);

        String name = manager.getPluginID();
        mm_haveBeenActivated.add(name); // add the plug-in to mm_haveBeenActivated
        // Decremented once for each increment made in newPluginThread or newFixPluginThread.
        mm_analyzeThreadCounter--; // decrement the number of active threads
        // if the analyze pass OK 
        if (manager.isAllResultsOK()) {
            // create new threads for all childs nodes
            PluginsTreeNode node = (PluginsTreeNode) mm_pluginsTreeToActivateMap.get(manager.getPluginID());
            // A plug-in outside the activation map has no node here, so no children are started or
            // failed.
            if (node != null) {
                Iterator it = node.getChildrens().iterator();
                while (it.hasNext()) {
                    PluginsTreeNode childNode = (PluginsTreeNode) it.next();
                    // Children outside the activation map, such as nodes outside the chosen tree
                    // path, are never started.
                    if (mm_pluginsTreeToActivateMap.containsValue(childNode)) {
                        // the child is activated only when all its parents have been activated
                        // and their results are good
                        if (!isAllParentsHaveBeenActivated(childNode.getName())
                            || !mm_pluginsTree.isParentsResultsAreGood(childNode.getName())) {
                            // A child with several parents waits here; the last parent to finish
                            // with good results starts it.
                            continue;
                        }
                        if (fixMode && childNode.getPluginManager() != null
                            && treePathToFix.equals(childNode.getPluginManager().getPluginID())) {
                            newFixPluginThread(childNode.getPluginManager());
                        } else { // validate mode
                            newPluginThread(childNode.getPluginManager());
                        }
                    }
                }
            }
        // if fail update the children result nodes
        } else {
            // for the fail plug-in
            PluginsTreeNode node =
                (PluginsTreeNode) mm_pluginsTreeToActivateMap.get(manager.getPluginID());
            if (node != null) {
                Iterator it = node.getChildrens().iterator();
                while (it.hasNext()) {
                    // 1. get the childrens of the failed plug-in
                    PluginsTreeNode childNode = (PluginsTreeNode) it.next();
                    // A child without a plug-in manager has nothing to mark.
                    if (mm_pluginsTreeToActivateMap.containsValue(childNode)
                        && childNode.getPluginManager() != null) {
                        // 2. update the children plug-in path as fail path 
                        SupportPluginManager childManager = childNode.getPluginManager();
                        // The same text goes to the child both as a message and as a type 1
                        // result, so listeners of either see the failure. Grandchildren are not
                        // marked.
                        childManager.notifyMessageAdded("Failed dependency!\nThis plug-in depends on the failed plug-in:\n"
                            + manager.getPluginID());
                        Vector res = new Vector(1);
                        res.add("Failed dependency!\nThis plug-in depends on the failed plug-in:\n"
                                                + manager.getPluginID());
                        childManager.notifyResultAdded(
                            new Result(
                                1,
                                res));
                    }
                }
            }
        }

        // The model hears "done" only when no scheduled plug-in is still running. The event is
        // raised from whichever thread delivered the last callback.
        if (mm_analyzeThreadCounter == 0) {
            AnalyzerModelEvent event =
                new AnalyzerModelEvent(mm_analyzerModel, 1);
            mm_analyzerModel.notifyAnalyzeDone(event);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onPluginCleared(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent)
     */
    public void onPluginCleared(ISupportPluginManagerEvent e) {

    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onBeforeAnalyzerStart(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent)
     */
    public void onBeforeAnalyzerStart(ISupportPluginManagerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onFixAllDone(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent)
     */
    public void onFixAllDone(ISupportPluginManagerEvent e) {
        // A fix-all completion also releases one counted slot, but this path does not check for
        // zero or notify the model.
        mm_analyzeThreadCounter--;
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onBeforeFixAllStart(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent)
     */
    public void onBeforeFixAllStart(ISupportPluginManagerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onFixComponentDone(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent, com.sap.jpe.engine.api.results.supportresults.IResult)
     */
    public void onFixComponentDone(ISupportPluginManagerEvent e, IResult data) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onBeforeFixComponentStart(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent, com.sap.jpe.engine.api.results.supportresults.IResult)
     */
    public void onBeforeFixComponentStart(ISupportPluginManagerEvent e, IResult result) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onMessageAdded(java.lang.String)
     */
    public void onMessageAdded(String status) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onReloadResults(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent)
     */
    public void onReloadResults(ISupportPluginManagerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onResultAdded(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent, com.sap.jpe.engine.api.results.supportresults.IResult)
     */
    public void onResultAdded(ISupportPluginManagerEvent e, IResult data) {
    }

    /* (non-Javadoc)
     * @see com.sap.jpe.engine.api.common.ISupportPluginManagerListener#onResultChanged(com.sap.jpe.engine.api.event.ISupportPluginManagerEvent, com.sap.jpe.engine.api.results.supportresults.IResult)
     */
    public void onResultChanged(ISupportPluginManagerEvent event, IResult data) {

    }
}
