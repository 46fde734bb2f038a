/*
 * Wraps an AmplitudeClient as an Integration named "amplitude", keyed by the client's hash code.
 */
package com.cyvazo.sdk.smartlook.integrations.model

import com.amplitude.api.AmplitudeClient

class AmplitudeIntegration(val instance: AmplitudeClient) : Integration() {

    override fun instanceHashCode() = instance.hashCode()

    override fun name() = "amplitude"

    override fun printName() = "Amplitude"
}
