/*
 * Holds one schedule setting as plain fields: a start date, a recurrence type and count, a time
 * zone code and a node id, read and written through getters and setters. The four-argument
 * constructor sets everything but the node id, which stays 0 until setNodeID; the default
 * constructor leaves the date null and all ints 0.
 */
package com.sap.jpe.engine.impl.configuration.scheduling;

import com.sap.jpe.engine.api.configuration.scheduling.IScheduleConfiguration;

import java.sql.Date;

public class ScheduleConfiguration implements IScheduleConfiguration {

	private Date date;

	private int recurrencNumber;

	private int recurrenceType;

	private int timeZone;

	private int nodeID;

	/**
	 * default constructor
	 */
	public ScheduleConfiguration() {

	}

	/**
	 * No checks are made; any date, including null, and any int values are stored as given.
	 */
	public ScheduleConfiguration(Date date, int recurrenceNumber,
			int recurrenceType, int timeZone) {
		this.date = date;
		this.recurrenceType = recurrenceType;
		this.recurrencNumber = recurrenceNumber;
		this.timeZone = timeZone;
	}

	public Date getScheduledStartDateAndTime() {
		return date;
	}

	public int getRecurrenceType() {
		return this.recurrenceType;
	}

	public int getRecurrenceNumber() {
		return this.recurrencNumber;
	}

	public int getTimeZone() {
		return this.timeZone;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public void setScheduledStartDateAndTime(java.sql.Date date) {
		this.date = date;
	}

	public void setRecurrenceType(int recurrenceType) {
		this.recurrenceType = recurrenceType;
	}

	public void setRecurrenceNumber(int recurrenceNumber) {
		this.recurrencNumber = recurrenceNumber;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public void setNodeID(int nodeNumber) {
		this.nodeID = nodeNumber;
	}

}
