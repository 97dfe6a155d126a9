package com.sap.jpe.engine.api.configuration.plugin.ui;

/**
 * A pane of the UI of a report plug-in.
 */
public interface IPane {

    public String getId();

    public String getType();

    public String getTitleRBKey();

    /**
     * getUIPanes of the plug-in configuration sorts the panes by this value.
     */
    public int getOrder();

    public IUIElement getUIElement(String id);

    public IUIElement[] getUIElements();

    public void addUIElement(IUIElement element);
}
