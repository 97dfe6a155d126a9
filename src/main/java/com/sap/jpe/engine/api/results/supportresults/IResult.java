package com.sap.jpe.engine.api.results.supportresults;

import java.util.Vector;

/**
 * One result row of a support plug-in.
 */
public interface IResult {

    /**
     * @return 0 ok, 1 error, 2 do not continue with dependent plug-ins, 3 info
     */
    public int isSuccess();

    /**
     * One value per column of the plug-in, as given to IPluginAction.addResult.
     */
    public Vector getRowData();

    public void setID(int ID);
}
