package com.sap.jpe.engine.api.common;

import com.sap.jpe.engine.api.results.supportresults.IResult;

/**
 * Hears the messages and results of a support plug-in.
 */
public interface IPluginListener {

    public void onMessageAdded(String status);

    /**
     * result.isSuccess() uses the codes 0 to 3 that IPluginAction.addResult takes.
     */
    public void onResultAdded(IResult result);
}
