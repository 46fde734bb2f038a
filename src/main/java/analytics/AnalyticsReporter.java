package analytics;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import app.analytics2.AnalyticsTracker;

/**
 * The screens' way into analytics (injected or through {@link #getInstance()}): forwards events,
 * screens and ids to the app's {@link AnalyticsTracker}, which hands them to its destinations.
 */
public class AnalyticsReporter {

    private static final AnalyticsReporter instance = new AnalyticsReporter();

    private Map<String, Object> userProperties;

    @Inject
    public AnalyticsReporter() {
    }

    public static AnalyticsReporter getInstance() {
        return instance;
    }

    public static AnalyticsReporter get() {
        return instance;
    }

    public void reportEvent(String event, Map<String, Object> properties) {
        AnalyticsTracker.getInstance().logEventWithParams(event,
                properties != null ? properties : new HashMap<>());
    }

    public void sendEvent(String event, Map<String, Object> properties) {
        reportEvent(event, properties);
    }

    public void track(String event, Map<String, Object> properties) {
        reportEvent(event, properties);
    }

    public void logEvent(String event, String action, String label, long value) {
        AnalyticsTracker.getInstance().logEvent(event, action);
    }

    public void reportScreen(String screenName) {
        AnalyticsTracker.getInstance().logScreen(screenName);
    }

    public void setUserId(String userId) {
        AnalyticsTracker.getInstance().setUserId(userId);
    }

    /** The account is the tracker's device id (the destinations send it as the account). */
    public void setAccountId(String accountId) {
        AnalyticsTracker.getInstance().setDeviceId(accountId);
    }

    public void setUserProperties(Map<String, Object> userProperties) {
        this.userProperties = userProperties;
    }
}
