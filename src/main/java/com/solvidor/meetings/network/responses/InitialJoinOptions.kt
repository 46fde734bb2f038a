/*
 * Holds join options that Gson fills from JSON. It keeps the raw microphone_state string and
 * converts it to a MicrophoneState only when it is read.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

class InitialJoinOptions : Serializable {

    @SerializedName("microphone_state")
    private var state: String? = null

    private var microphoneState: MicrophoneState = MicrophoneState.DEFAULT

    // A missing value gives null; an unknown value falls back to DEFAULT.
    fun getMicrophoneState(): MicrophoneState? =
        state?.let {
            try {
                // Uppercasing with Locale.US lets "on" and "off" match ON and OFF even under
                // locales with other casing rules, such as Turkish.
                enumValueOf<MicrophoneState>(it.uppercase(Locale.US))
            } catch (e: Exception) {
                MicrophoneState.DEFAULT
            }
        }
}
