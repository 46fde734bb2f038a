/*
 * Shared analytics hub that fans each call out to its registered listeners in the order they were
 * added. It keeps the last device, session and user ids so that a listener added late gets them at
 * once. Events are not buffered, so events logged before a listener is added never reach it.
 */
package app.analytics2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker implements AnalyticsListener {
    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * Last values passed to the setters, null until set; addListener replays them.
     */
    private String deviceId = null;
    private String sessionId = null;
    private String userId = null;

    private final List<AnalyticsListener> listeners = new ArrayList<>();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        for (AnalyticsListener listener : listeners) {
            listener.setSessionId(sessionId);
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        for (AnalyticsListener listener : listeners) {
            listener.setUserId(userId);
        }
    }

    @Override
    public void logEvent(String category, String action) {
        for (AnalyticsListener listener : listeners) {
            listener.logEvent(category, action);
        }
    }

    @Override
    public void logScreen(String screenName) {
        for (AnalyticsListener listener : listeners) {
            listener.logScreen(screenName);
        }
    }

    @Override
    public void logEventWithParams(String event, Map<String, Object> params) {
        for (AnalyticsListener listener : listeners) {
            listener.logEventWithParams(event, params);
        }
    }

    @Override
    public void logTiming(String category, String variable, String label, long durationInMillis) {
        for (AnalyticsListener listener : listeners) {
            listener.logTiming(category, variable, label, durationInMillis);
        }
    }

    @Override
    public void logValue(String name, long value) {
        for (AnalyticsListener listener : listeners) {
            listener.logValue(name, value);
        }
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        for (AnalyticsListener listener : listeners) {
            listener.setDeviceId(deviceId);
        }
    }

    /**
     * Null is rejected with IllegalArgumentException, and a listener added twice receives every
     * call twice. Ids are replayed in the order device, session, user, including nulls when no
     * value has been set yet.
     */
    public void addListener(AnalyticsListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("destination can't be null or empty");
        }
        listeners.add(listener);
        listener.setDeviceId(deviceId);
        listener.setSessionId(sessionId);
        listener.setUserId(userId);
    }
}
