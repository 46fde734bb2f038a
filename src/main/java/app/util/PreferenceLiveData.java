/*
 * Wraps one string preference as LiveData. It reads the current value whenever it gains an
 * observer and pushes each later change of that key while observed.
 */
package app.util;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * A preference value as LiveData: holds the stored value while observed and follows each change
 * of that key.
 */
public class PreferenceLiveData extends LiveData<String> {

    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; a lambda kept
     * nowhere else could be collected and stop reporting.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener;

    private PreferenceLiveData(SharedPreferences preferences, String key, String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.listener = (prefs, changedKey) -> {
            // Changes to other keys are ignored. A null changedKey never matches.
            if (key.equals(changedKey)) {
                postValue(prefs.getString(key, defaultValue));
            }
        };
    }

    public static PreferenceLiveData stringLiveData(SharedPreferences preferences, String key, String defaultValue) {
        return new PreferenceLiveData(preferences, key, defaultValue);
    }

    @Override
    protected void onActive() {
        // Reads the value before listening, so changes made while unobserved still reach a new
        // observer.
        setValue(preferences.getString(key, defaultValue));
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
