package com.cyvazo.sdk.smartlook.integrations.model

import com.amplitude.api.c_2

/**
 * Identity follows the wrapped instance, so hash() depends only on instance.hashCode().
 */
class AmplitudeIntegration(val instance: c_2) : Integration() {

    override fun instanceHashCode() = instance.hashCode()

    override fun name() = "amplitude"

    override fun printName() = "Amplitude"
}
