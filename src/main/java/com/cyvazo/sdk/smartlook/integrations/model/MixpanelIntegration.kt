/*
 * Wraps a MixpanelAPI instance as an Integration named "mixpanel", keyed by the instance's hash
 * code.
 */
package com.cyvazo.sdk.smartlook.integrations.model

import com.mixpanel.android.mpmetrics.MixpanelAPI

class MixpanelIntegration(val instance: MixpanelAPI) : Integration() {

    override fun instanceHashCode() = instance.hashCode()

    override fun name() = "mixpanel"

    override fun printName() = "Mixpanel"
}
