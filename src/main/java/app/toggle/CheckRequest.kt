/*
 * Builds the JSON body of a check call from the constructor values plus two properties set in the
 * class body. toJson reads internalProps and userAgent when it runs, so changes made to them
 * before that call are sent.
 */
package app.toggle

import app.session2.NavigationPage
import json.JsonSerializable
import org.json.JSONObject

data class CheckRequest(
    val apiKey: String,
    val vid: String?,
    val uid: String?,
    val sessionProps: JSONObject?,
    val customVid: String?
) : JsonSerializable {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("key", apiKey)
        // With org.json, putting a null value removes the key, so a null vid, customVid, uid or
        // sessionProps leaves that key out of the output.
        json.put("vid", vid)
        json.put("customVid", customVid)
        json.put("uid", uid)
        json.put("props", sessionProps)
        json.put("internalProps", internalProps.toJson())
        json.put("userAgent", userAgent)
        return json
    }

    /**
     * Declared in the body, not the constructor, so equals, hashCode and copy ignore it, and a
     * copy starts with a fresh formatter.
     */
    var internalProps = CallDetailsFormatter()

    /**
     * Read from the NavigationPage singleton once, when the request is constructed, not each time
     * toJson runs.
     */
    var userAgent = NavigationPage.instance.getUserAgent()
}
