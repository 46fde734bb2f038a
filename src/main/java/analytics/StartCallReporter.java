/*
 * Sends a "Start Call" event to the shared AnalyticsTracker, with the label of the StartCallSource
 * as its "Source" parameter.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;

/**
 * Reports that the user started a call, with the screen it was started from.
 */
public final class StartCallReporter {

    /**
     * Each constant carries the text sent as Source; DIALER, for example, sends "Dialer", and
     * reports use this label rather than the constant's name.
     */
    public enum StartCallSource {
        CONTACT_TAB("Contacts"),
        CONTACT_DETAILS_HEADER("Contact Details Header"),
        CONTACT_DETAILS_LIST("Contact Details List"),
        CALL_DETAILS("Call Details"),
        VOICEMAIL_LOG("Voicemail Log"),
        NEW_CALL("New Call"),
        DIALER("Dialer"),
        MEETING_INFO("Meeting Info"),
        IN_CONVERSATION("In Conversation");

        private final String source;

        StartCallSource(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    private StartCallReporter() {
    }

    /**
     * A null source throws NullPointerException before anything is sent.
     */
    public static void reportStartCall(StartCallSource source) {
        Map<String, Object> params = new HashMap<>();
        params.put("Source", source.getSource());
        AnalyticsTracker.getInstance().logEventWithParams("Start Call", params);
    }

    /**
     * Sends exactly the same event as reportStartCall.
     */
    public static void reportStartCall2(StartCallSource source) {
        reportStartCall(source);
    }
}
