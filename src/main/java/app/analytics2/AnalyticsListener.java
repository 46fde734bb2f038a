/*
 * Receives analytics identity values and events; AnalyticsTracker implements it and forwards each
 * call to every registered listener.
 */
package app.analytics2;

import java.util.Map;

public interface AnalyticsListener {
    void setUserId(String userId);
    void setDeviceId(String deviceId);
    void setSessionId(String sessionId);
    void logEvent(String event, String value);

    void logScreen(String screenName);

    void logEventWithParams(String event, Map<String, Object> params);

    void logTiming(String category, String name, String label, long durationInMillis);

    void logValue(String name, long value);
}
