/*
 * Sends the app's analytics to Amplitude's shared client. The constructor initializes that client.
 * setSessionId, setDeviceId and setUserId attach user and account identity, and logEventWithParams
 * sends named events; logTiming also sends through it after building a name from its labels. Each
 * instance keeps a list of common properties, seeded with app and device details and extended by
 * logEvent, and merges that list into every event it sends. Only the constructor calls initialize,
 * so an instance should exist before the other methods reach Amplitude.
 */
package app.analytics;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.analytics2.AnalyticsListener;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards analytics calls through Amplitude.getInstance(); every event also carries the entries in
 * eventProperties.
 */
public class AmplitudeDestination implements AnalyticsListener {
    
    /**
     * Built once per instance, so device name and OS version are read at construction. logEvent
     * sets entries here, replacing an earlier one of the same key.
     */
    private final ArrayList<Map.Entry<String, Object>> eventProperties = new ArrayList<Map.Entry<String, Object>>(){{
        add(new AbstractMap.SimpleImmutableEntry<>("Application", "VBC"));
        add(new AbstractMap.SimpleImmutableEntry<>("VBC Version", "8.30.0"));
        add(new AbstractMap.SimpleImmutableEntry<>("App Build Number", 6567));
        add(new AbstractMap.SimpleImmutableEntry<>("App Build Type", "release"));
        add(new AbstractMap.SimpleImmutableEntry<>("OS Platform", "Android"));
        add(new AbstractMap.SimpleImmutableEntry<>("Mobile OS Version", "Android " + Build.VERSION.RELEASE));
        // deviceName() runs during field initialization, before the constructor body, which works
        // because it reads only Build fields.
        add(new AbstractMap.SimpleImmutableEntry<>("Mobile Device", deviceName()));
    }};
    
    public AmplitudeDestination(@NonNull final Application application, @NonNull final String amplitudeAPIKey) {
        // The minimum gap between sessions is set to 30 seconds (30000 ms), and Amplitude's own
        // session start and end events are switched off.
        Amplitude.getInstance().initialize(application, amplitudeAPIKey)
            .enableForegroundTracking(application)
            .setMinTimeBetweenSessionsMillis(TimeUnit.SECONDS.toMillis(30L))
            .trackSessionEvents(false);
    }

    @Override
    public void setSessionId(String newSessionId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "AmplitudeDestination:setCustomerId() > " + newSessionId);
    
        // don't reset existing clientId with null value
        if (!TextUtils.isEmpty(newSessionId)) {
            // Besides the id, the user gets an A/B group from the id's numeric parity: "1001"
            // gives "Odd", while "1000" or a non-number gives "Even".
            Identify properties = new Identify().set("VBC User ID", newSessionId);
            properties.set("AB User Group", parityOf(newSessionId));
            Amplitude.getInstance().identify(properties);
        }
    }

    @Override
    public void setUserId(String userId) {
        Amplitude.getInstance().setUserId(userId);
    }

    @Override
    public void logEvent(final String key, final String value) {
        // Appended pairs go out with every later event. A repeated key replaces its earlier entry.
        eventProperties.removeIf(entry -> entry.getKey().equals(key));
        eventProperties.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
    }
    
    @Override
    public void logEventWithParams(final String eventName, final Map<String, Object> eventProperties) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "AmplitudeDestination:sendEvent() > " + eventName);
        
        // The caller's map is copied into a new JSONObject, so adding the common properties leaves
        // the map untouched; a null map gives an event with only the common properties.
        JSONObject json = eventProperties == null ? new JSONObject() : new JSONObject(eventProperties);
        
        // common properties are added to every event
        this.eventProperties.forEach(entry -> putProperty(json, entry));
        
        // Common properties are put after the caller's entries, so on a shared key such as
        // "Application" the common value overwrites the caller's.
        Amplitude.getInstance().logEvent(eventName, json);
    }

    @Override
    public void logTiming(String timingCategory, String variableName, String label, long timeMs) {
        // Empty parts are skipped: ("Call", "Setup", "") gives "Call-Setup", and ("Call", null,
        // "Audio") gives "Call-Audio".
        String eventName = timingCategory;
        if (!TextUtils.isEmpty(variableName))
            eventName += "-" + variableName;
        if (!TextUtils.isEmpty(label))
            eventName += "-" + label;
        // The event has no parameters of its own, only the common properties.
        logEventWithParams(eventName, null);}

    @Override
    public void setDeviceId(String newDeviceId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "AmplitudeDestination:setAccountId() > " + newDeviceId);

        // "Account ID" is set on every call, to "" when the id is null, so a null replaces the
        // earlier value with an empty one.
        Identify identify = new Identify().set("Account ID", newDeviceId == null ? "" : newDeviceId);
    
        if (!TextUtils.isEmpty(newDeviceId)) {
            // The A/B account group and the group membership are set only for a non-empty id; "42"
            // gives "Even".
            identify.set("AB Account Group", parityOf(newDeviceId));
            Amplitude.getInstance().setGroup("Account ID", newDeviceId);
        }
        Amplitude.getInstance().identify(identify);
    }
    
    @Override public void logValue(String key, long value) { /* NOP */ }
    @Override public void logScreen(String name) { /* NOP */ }
    
    /**
     * A model that already starts with the manufacturer is used alone, so "Nokia 8" by "Nokia"
     * stays "Nokia 8", while "SM-G991B" by "samsung" gives "Samsung SM-G991B"; the check is
     * case-sensitive.
     */
    private String deviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer))
            return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }
    
    /**
     * Returns "" for null or empty input and upper-cases only the first character, leaving the
     * rest as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0)
            return "";
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }
    
    /**
     * Any text Long.parseLong rejects, such as "abc" or a number beyond the long range, counts as
     * "Even"; negatives work too, since -3 % 2 is -1 and so "Odd".
     */
    private String parityOf(String strValue) {
        try {
            final long value = Long.parseLong(strValue);
            return (value % 2 != 0) ? "Odd" : "Even";
        } catch (NumberFormatException ex) {
            return "Even";
        }
    }
    
    /**
     * A property the JSONObject refuses is logged and skipped, so the other properties and the
     * event still go out.
     */
    private static void putProperty(JSONObject json, Map.Entry<String, Object> entry) {
        try {
            json.put(entry.getKey(), entry.getValue());
        } catch (JSONException ex) {
            LoggerProvider.getLogger().error("AmplitudeDestination::sendEvent() - could not set property " + entry.getKey() + ": " + entry.getValue());
        }
    }
}
