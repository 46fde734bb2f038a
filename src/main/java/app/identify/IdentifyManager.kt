/*
 * Stores a session user identifier and user properties in SettingsStore and, whenever they change,
 * schedules a delayed identify call on the main thread. The property setters turn a Bundle, JSON
 * text, a single key/value pair or a UserProperties object into a JSONObject and pass it to
 * applyUserProperties. applyUserProperties validates it, compares it with the stored mutable or
 * immutable set, merges it, and clears identifyAlreadyDone. The identifier setter updates the same
 * flag. Any change then goes through callIdentify2, which replaces any pending IdentifyTask with a
 * new one, so a burst of changes leads to a single identify.
 */
package app.identify

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.connection.ConnectionHelper
import app.core.App
import app.json.JsonArrays
import app.session2.DebugLogger
import app.session2.PropertiesJsonMapper
import app.session2.SettingsStore
import com.cyvazo.sdk.smartlook.analytics.identify.UserProperties
import com.cyvazo.sdk.smartlook.util.annotations.LogAspect
import org.json.JSONObject

class IdentifyManager {

    /**
     * Holds the pending IdentifyTask. callIdentify2 empties this handler's whole queue before each
     * post.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // A single object, so every post schedules the same Runnable instance. It runs on the main
        // looper and hands off to App.getInstance().identify().
        object IdentifyTask : Runnable {
            override fun run() {
                DebugLogger.log(
                    aspect = LogAspect.PRIVATE,
                    tag = "Identification",
                    msg = "Identify API method called."
                )
                App.getInstance().identify()
            }
        }
    }

    /**
     * If the mapper returns null, applyUserProperties logs the problem and changes nothing.
     */
    fun setBundleUserProperties(userProperties: Bundle, immutable: Boolean) {
        val jsonProperties = PropertiesJsonMapper.instance.fromBundle(userProperties)
        applyUserProperties(userProperties = jsonProperties, immutable = immutable)
    }

    /**
     * Mutable properties are applied before immutable ones. Each set that changes can call
     * callIdentify2, but the second call cancels the first post, so only one identify runs.
     */
    fun setUserProperties2(userProperties: UserProperties) {
        val (immutablePropsJson, mutablePropsJson) = userProperties.toJSONObjectPair()
        applyUserProperties(userProperties = mutablePropsJson, immutable = false)
        applyUserProperties(userProperties = immutablePropsJson, immutable = true)
    }

    fun setUserIdentifier2(identifier: String) {
        DebugLogger.log(
            aspect = LogAspect.PRIVATE,
            tag = "Identification",
            msg = "setUserIdentifier() called with: identifier = [$identifier]"
        )
        // Rejects "" and whitespace-only values such as "   " without touching the stored
        // identifier.
        if (identifier.isBlank()) {
            DebugLogger.log(
                aspect = LogAspect.PUBLIC,
                tag = "Identification",
                msg = "User identifier cannot be empty/blank!"
            )
            return
        }
        val settings = SettingsStore.instance
        // Repeating the current identifier is a no-op: no flag reset and no identify.
        if (identifier != settings.sessionUserIdentifier) {
            settings.apply {
                sessionUserIdentifier = identifier
                identifyAlreadyDone = false
            }
            callIdentify2()
        }
    }

    /**
     * Wraps the pair in a new one-entry object, so it goes through the same validation, comparison
     * and merge as bulk updates.
     */
    fun setUserProperty(key: String, value: String, immutable: Boolean) {
        val userProperties = JSONObject().apply {
            put(key, value)
        }
        applyUserProperties(userProperties, immutable)
    }

    fun setUserPropertiesJson(userProperties: String, immutable: Boolean) {
        val properties = PropertiesJsonMapper.instance.fromString(userProperties)
        applyUserProperties(properties, immutable)
    }

    /**
     * Change detection compares the incoming object against the stored set, while the merge writes
     * the validated copy. The stored set and identifyAlreadyDone are modified only when
     * JsonArrays.matches reports a difference.
     */
    fun applyUserProperties(
        userProperties: JSONObject?,
        immutable: Boolean
    ) {
        DebugLogger.log(
            aspect = LogAspect.PRIVATE,
            tag = "Identification",
            msg = "setUserProperties() called with: userProperties = [$userProperties], " +
                    "immutable = [$immutable]"
        )
        // Null input is only logged, and stored properties stay as they were.
        if (userProperties == null) {
            DebugLogger.log(
                aspect = LogAspect.PUBLIC,
                tag = "Identification",
                msg = "User properties cannot be null/empty!"
            )
            return
        }
        val mapper = PropertiesJsonMapper.instance
        val validatedProperties = mapper.validate(userProperties)

        if (immutable) {
            val settings = SettingsStore.instance
            val oldImmutableProperties = settings.sessionUserImmutableProps
            if (!JsonArrays.matches(userProperties, oldImmutableProperties)) {
                DebugLogger.log(
                    aspect = LogAspect.PRIVATE,
                    tag = "Identification",
                    msg = "Immutable user properties updated."
                )
                settings.apply {
                    sessionUserImmutableProps = mapper.merge(
                        original = oldImmutableProperties,
                        updates = validatedProperties,
                        immutable = immutable
                    )
                    // Marks the changed state as not yet identified before the identify is
                    // scheduled.
                    identifyAlreadyDone = false
                }
                callIdentify2()
            }
        } else {
            val settings = SettingsStore.instance
            val oldProperties = settings.sessionUserProps
            if (!JsonArrays.matches(userProperties, oldProperties)) {
                DebugLogger.log(
                    aspect = LogAspect.PRIVATE,
                    tag = "Identification",
                    msg = "Mutable user properties updated."
                )
                settings.apply {
                    sessionUserProps = mapper.merge(
                        original = oldProperties,
                        updates = validatedProperties,
                        immutable = immutable
                    )
                    identifyAlreadyDone = false
                }
                callIdentify2()
            }
        }
    }

    /**
     * Debounces the identify. For example, three property changes 200 ms apart produce one
     * IdentifyTask run, 750 ms after the last change. When offline, or when consent is null or not
     * granted, nothing is scheduled, but the settings written by the caller stay changed.
     */
    private fun callIdentify2() {
        DebugLogger.log(
            aspect = LogAspect.PRIVATE,
            tag = "Identification",
            msg = "callIdentify() called"
        )
        if (ConnectionHelper.instance.isConnected()) {
            val consent = SettingsStore.instance.consent
            if (consent != null && consent.isGranted()) {
                mainHandler.apply {
                    // Passing null clears every callback and message on this handler, not only
                    // IdentifyTask.
                    removeCallbacksAndMessages(null)
                    postDelayed(IdentifyTask, 750L)
                }
            }
        }
    }
}
