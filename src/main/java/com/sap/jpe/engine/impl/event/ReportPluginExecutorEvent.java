package com.sap.jpe.engine.impl.event;

import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.event.IReportPluginExecutorEvent;
import com.sap.jpe.engine.impl.common.ReportPluginExecutor;

import java.util.EventObject;

/**
 * Source must be a ReportPluginExecutor; the cast happens on each getRuntimeConfig call, not in
 * the constructor.
 */
public class ReportPluginExecutorEvent extends EventObject
	implements IReportPluginExecutorEvent {

		//Constructor
		/**
		 * Creates a new Report Plugin Executor Event object.
		 *
		 * @param source, the Report Plugin Executor.
		 * @exception IllegalArgumentException - if source is null.
		 */
		public ReportPluginExecutorEvent(Object source){
			super(source);
		}

		/** (non-Javadoc)
		 * @see com.sap.jpe.engine.api.event.IReportPluginExecutorEvent#getRuntimeConfig()
		 */
		public IRuntimeConfiguration getRuntimeConfig() {
			// Reads the executor's current configuration at call time rather than a value captured
			// when the event was created.
			return ((ReportPluginExecutor)source).getRuntimeConfig();
		}
}
