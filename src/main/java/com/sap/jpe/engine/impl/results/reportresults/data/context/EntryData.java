package com.sap.jpe.engine.impl.results.reportresults.data.context;

import com.sap.jpe.engine.impl.common.JPELogger;

/**
 * A bean that holds the class, title, icon and status of an entry.
 */
public class EntryData {

	/**
	 * Status codes stored in mm_status; nothing checks that a passed status is one of these two
	 * values.
	 */
	public final static int STATUS_SUCCESS = 0;
	public final static int STATUS_FAILED = 1;

	private String mm_icon = null;

	private String mm_title = null;

	private String mm_oClass = null;

	private String mm_statusDescription = null;

	/**
	 * Only the five-argument constructor sets status, so the shorter constructors leave it at
	 * STATUS_SUCCESS and the description null.
	 */
	private int mm_status = STATUS_SUCCESS;

	/**
	 * Creates a new instance.
	 * 
	 * @param oClass
	 *            of the instance
	 * @param title
	 *            of the instance
	 * @param icon
	 *            of the instance
	 * @param status
	 *            of the instance
	 * @param statusDescription
	 *            of the instance
	 */
	public EntryData(String oClass, String title, String icon, int status,
			String statusDescription) {
		this.mm_oClass = oClass;
		this.mm_title = title;
		this.mm_icon = icon;
		this.mm_status = status;
		this.mm_statusDescription = statusDescription;

		// The guard keeps toString() and the string concatenation from running when INFO tracing
		// is off.
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, "EntryData: ",
					"The EntryData content: " + this.toString());
		}

	}

	/**
	 * Creates a new instance.
	 * 
	 * @param oClass
	 *            of the instance
	 * @param title
	 *            of the instance
	 * @param icon
	 *            of the instance
	 */
	public EntryData(String oClass, String title, String icon) {
		this.mm_oClass = oClass;
		this.mm_title = title;
		this.mm_icon = icon;

		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)) {
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO, "EntryData: ",
					"The EntryData content: " + this.toString());
		}

	}

	/**
	 * Creates a new instance with null for icon.
	 * 
	 * @param oClass
	 *            of the instance
	 * @param title
	 *            of the instance
	 */
	public EntryData(String oClass, String title) {
		// Delegates to the three-argument constructor, so the trace entry is written once per
		// instance.
		this(oClass, title, null);
	}

	/**
	 * Creates a new instance with null for title and icon.
	 * 
	 * @param oClass
	 *            of the instance
	 */
	public EntryData(String oClass) {
		this(oClass, null, null);
	}

	/**
	 * Sets icon
	 * 
	 * @param icon
	 *            icon
	 */
	public void setIcon(String icon) {
		mm_icon = icon;
	}

	/**
	 * Gets icon
	 * 
	 * @return icon
	 */
	public String getIcon() {
		return mm_icon;
	}

	/**
	 * Sets title
	 * 
	 * @param title
	 *            title
	 */
	public void setTitle(String title) {
		mm_title = title;
	}

	/**
	 * Gets title
	 * 
	 * @return title
	 */
	public String getTitle() {
		return mm_title;
	}

	/**
	 * Sets oClass
	 * 
	 * @param oClass
	 *            oClass
	 */
	public void setOClass(String oClass) {
		mm_oClass = oClass;
	}

	/**
	 * Gets oClass
	 * 
	 * @return oClass
	 */
	public String getOClass() {
		return mm_oClass;
	}

	public void setStatusDescription(String statusDescription) {
		this.mm_statusDescription = statusDescription;
	}

	public String getStatusDescription() {
		return this.mm_statusDescription;
	}

	/**
	 * Despite its name this overload sets the status code, not the description; it is chosen over
	 * the String overload only when an int is passed.
	 */
	public void setStatusDescription(int status) {
		this.mm_status = status;
	}

	public int getStatus() {
		return this.mm_status;
	}

	/**
	 * Returnds a strings that contains the content of this instance. Override
	 * the method in case of extension of this class.
	 * 
	 * @return string that represents the instance
	 */
	public String toString() {
		// Every field is printed with string concatenation, so null fields appear as "null" rather
		// than throwing.
		return "oClas=" + mm_oClass + " title=" + mm_title + " icon="
				+ mm_icon + " status=" + mm_status + " statusDescription="
				+ mm_statusDescription;
	}
}
