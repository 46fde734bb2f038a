/*
 * Sends one "Delete Call Log" analytics event whose "Type" attribute records whether a single
 * entry or the whole log was deleted. The call also writes a debug log line first.
 */
package app.analytics.calllog;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class DeleteCallLogAnalyticsReporter {

	/**
	 * Each constant carries the display string that becomes the value of the event's "Type"
	 * attribute.
	 */
	public enum DeleteType {
		ALL("Delete All"),
		SINGLE("Delete Single");

		private String type;

		DeleteType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	public static void reportDeleteCallLog(final DeleteType deleteType) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
				"DeleteCallLogAnalyticsReporter:reportDeleteCallLog() invoked with: " + deleteType);
		Map<String, Object> atts = new HashMap<>();

		// The attribute value comes from getType(), so the label sent is "Delete All" or "Delete
		// Single" rather than the constant name; a null deleteType fails here with a
		// NullPointerException.
		atts.put("Type", deleteType.getType());
		AnalyticsTracker.getInstance().logEventWithParams("Delete Call Log", atts);
	}
}
