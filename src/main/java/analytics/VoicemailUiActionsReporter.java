/*
 * Sends a "Voicemail Action" event to the shared AnalyticsTracker, with the VoicemailAction's
 * label as its "Action" parameter.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;

/**
 * Reports what the user did with a voicemail in the voicemails list.
 */
public final class VoicemailUiActionsReporter {

    /**
     * Each constant carries the text sent as Action; ADD_TO_EXISTING_CONTACT, for example, sends
     * "Add To Existing Contact".
     */
    public enum VoicemailAction {
        PLAY("Play"),
        EXPAND("Expand"),
        CALL("Call"),
        ADD_CONTACT("Add Contact"),
        ADD_TO_EXISTING_CONTACT("Add To Existing Contact"),
        DELETE("Delete");

        private final String action;

        VoicemailAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    private VoicemailUiActionsReporter() {
    }

    /**
     * A null action throws NullPointerException, and nothing is sent.
     */
    public static void reportVoicemailAction(VoicemailAction action) {
        Map<String, Object> params = new HashMap<>();
        params.put("Action", action.getAction());
        AnalyticsTracker.getInstance().logEventWithParams("Voicemail Action", params);
    }
}
