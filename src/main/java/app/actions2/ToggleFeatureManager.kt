/*
 * Stores boolean feature flags in a private shared preferences file and announces each change
 * through a local broadcast. setFeature writes the flag and then sends an intent whose action is
 * the prefix plus the feature key, registerReceiver listens for exactly that action for one
 * feature, and isFeatureEnabled reads the stored value back.
 */
package app.actions2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.InfrastructureManager
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider

object ToggleFeatureManager {

    const val FEATURE_TOGGLED_ACTION = "FEATURE_TOGGLED_"

    private val preferences: SharedPreferences
        get() {
            // Fetched from the context on every access rather than cached.
            return InfrastructureManager.getInstance().context.getSharedPreferences("toggle_feature_shared_pref", Context.MODE_PRIVATE)
        }

    fun clear() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ToggleFeatureManager:clear")
        // Removes every stored flag without broadcasting, so registered receivers are not told.
        preferences.edit().clear().apply()
    }


    fun isFeatureEnabled(featureKey: String, defaultValue: Boolean): Boolean {
        // Returns defaultValue for a key that was never set or was cleared.
        return preferences.getBoolean(featureKey, defaultValue)
    }

    fun setFeature(featureKey: String, toggle: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ToggleFeatureManager:setFeature featureKey $featureKey toggle = $toggle")

        val editor = preferences.edit()
        // apply updates the in-memory preferences at once, so a receiver that calls
        // isFeatureEnabled after the broadcast reads the new value; for example setFeature("dark",
        // true) then sends "FEATURE_TOGGLED_dark".
        editor.putBoolean(featureKey, toggle).apply()

        LocalBroadcastManager
            .getInstance(InfrastructureManager.getInstance().context)
            .sendBroadcast(Intent("${FEATURE_TOGGLED_ACTION}${featureKey}"))
    }

    fun registerReceiver(receiver: BroadcastReceiver, feature: String) {
        LocalBroadcastManager
            .getInstance(InfrastructureManager.getInstance().context)
            .registerReceiver(receiver, IntentFilter("${FEATURE_TOGGLED_ACTION}${feature}"))
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager
            .getInstance(InfrastructureManager.getInstance().context)
            .unregisterReceiver(receiver)
    }
}
