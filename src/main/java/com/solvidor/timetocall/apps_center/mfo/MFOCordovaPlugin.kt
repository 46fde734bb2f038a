/*
 * Bridges Cordova web apps and native code in both directions. initialize must run before execute,
 * since it sets the lateinit callback and logger. execute decodes the JSON event passed as the
 * first argument into an ExternalAppEvent and hands it, with clientId, to the callback.
 * postMessage encodes an event id and payload as JSON and posts it to the plugin's WebView
 * together with a new message port.
 */
package com.solvidor.timetocall.apps_center.mfo

import android.net.Uri
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebView
import app.cordova.callbacks.CordovaResultCallback
import app.cordova.callbacks.MfoEvent
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class MFOCordovaPlugin: CordovaPlugin() {

    /**
     * Outgoing message: its eventId and payload become the JSON body posted to the web app.
     */
    data class PostMessage(val eventId: String, val payload: JSONObject)

    /**
     * Incoming event decoded from JSON; payload is null when the key is absent.
     */
    data class ExternalAppEvent(
        val eventId: String,
        val type: MfoEvent,
        val payload: JSONObject?,
        val error: String?,
    )

    /**
     * Passed with every decoded event so the callback can tell which client sent it.
     */
    open lateinit var clientId: String
    private lateinit var mfo: CordovaResultCallback
    private lateinit var logger: CordovaLogger

    interface CordovaLogger {
        fun log(tag: String, message: String)
    }

    fun initialize(clientId: String, mfo: CordovaResultCallback, logger: CordovaLogger) {
        this.clientId = clientId
        this.mfo = mfo
        this.logger = logger
    }

    /**
     * The four known event-type strings map to fixed MfoEvent objects. Any other string is wrapped
     * in MessageEvent, e.g. "share" becomes MessageEvent("share").
     */
    private fun decodeEventType(eventType: String): MfoEvent {
        return when (eventType) {
            MFO_READY_EVENT_TYPE ->  MfoEvent.ResumedEvent
            MFO_INITIALIZE_EVENT_TYPE -> MfoEvent.PausedEvent
            MFO_TERMINATE_EVENT_TYPE -> MfoEvent.StoppedEvent
            MFO_ERROR_EVENT_TYPE -> MfoEvent.LoadingEvent
            else -> MfoEvent.MessageEvent(eventType)
        }
    }

    /**
     * eventId and event are required and throw JSONException when missing. org.json optString
     * gives an empty string rather than null when error is absent.
     */
    @Throws(JSONException::class)
    private fun decodeExternalEvent(e: JSONObject): ExternalAppEvent {
        val eventId = e.getString(EVENT_ID_KEY)
        val eventType = e.getString(EVENT_KEY)
        val type = decodeEventType(eventType)
        val payload = e.optJSONObject(PAYLOAD_KEY)
        val error = e.optString(ERROR_KEY)
        return ExternalAppEvent(eventId, type, payload, error)
    }

    private fun encodePostMessage(m: PostMessage): JSONObject {
        return JSONObject().apply {
            put(EVENT_ID_KEY, m.eventId)
            put("payload", m.payload)
        }
    }

    /**
     * Expects the event as a JSON string in args[0] and ignores the action name. Null args returns
     * false, which Cordova treats as an unhandled action. Malformed JSON throws instead.
     */
    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        val eventJson = args?.get(0) as String?
        if (eventJson == null) {
            logger.log("MFOCordovaPlugin:execute: Action invoked without proper message","action: $action, args: $args")
            return false
        }

        val e = decodeExternalEvent(JSONObject(eventJson))
        // Decoding finishes before the callback runs, so an event that fails to parse never
        // reaches it.
        mfo.onResult(clientId, e)

        return true
    }

    /**
     * webView comes from CordovaPlugin, and its engine view must be an Android WebView for the
     * cast to succeed.
     */
    open fun postMessage(postMessage: PostMessage) {
        val e = encodePostMessage(postMessage)
        val wv = webView.engine.view as WebView

        // Create a new pair of ports; the second one is handed to the web app.
        val ports = wv.createWebMessageChannel()

        wv.postWebMessage(WebMessage(e.toString(), arrayOf(ports[1])), Uri.EMPTY)
    }

    companion object {
        private const val MFO_READY_EVENT_TYPE = "MFOAppReady"
        private const val MFO_INITIALIZE_EVENT_TYPE = "MFOAppInitialize"
        private const val MFO_ERROR_EVENT_TYPE = "MFOAppError"
        private const val MFO_TERMINATE_EVENT_TYPE = "MFOAppTerminate"

        private const val EVENT_KEY = "event"
        private const val EVENT_ID_KEY = "eventId"
        private const val PAYLOAD_KEY = "payload"
        private const val ERROR_KEY = "error"
    }
}
