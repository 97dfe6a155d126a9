package com.sap.jpe.engine.impl.common;

import com.sap.jpe.engine.api.status.IReportPluginStatus;

/**
 * Holds three plain-text status fields filled by ReportPluginManager.getReportPluginStatus.
 */
public class ReportPluginStatus implements IReportPluginStatus {
	private String runStatus;
	private String resultStaus;
	private String lastRunStatus;

	/**
	 * Defaults describe a plugin that is not running, has no stored result and has no recorded
	 * last-run status.
	 */
	public ReportPluginStatus() {
		super();
		runStatus = "idle";
		resultStaus = "no result";
		lastRunStatus = "ok";
	}
	
	/**
	 * @return the lastRunStatus
	 */
	public String getLastRunStatus() {
		return lastRunStatus;
	}

	/**
	 * @param lastRunStatus the lastRunStatus to set
	 */
	public void setLastRunStatus(String lastRunStatus) {
		this.lastRunStatus = lastRunStatus;
	}

	/**
	 * @return the resultStaus
	 */
	public String getResultStatus(){
		return resultStaus;
	}
	/**
	 * @param resultStaus the resultStaus to set
	 */
	public void setResultStatus(String resultStaus) {
		this.resultStaus = resultStaus;
	}
	/**
	 * @return the runStatus
	 */
	public String getRunStatus() {
		return runStatus;
	}
	/**
	 * @param runStatus the runStatus to set
	 */
	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}
}
