/*
 * Keeps users who are not power users off the blueprint-style rendering modes. It reads the
 * effective mode from SettingsStore and, for any of the three blueprint variants, logs the attempt
 * and drops the local override.
 */
package app.session2

import com.cyvazo.sdk.smartlook.util.annotations.LogAspect

object RenderingModeGuard {
    fun enforcePowerUserRenderingMode(isPowerUser: Boolean) {
        val mode: String = SettingsStore.getRenderingMode()
        if (!isPowerUser && isBlueprintMode(mode)) {
            DebugLogger.log(
                LogAspect.PUBLIC,
                "RenderingMode",
                "Only POWER users can change rendering mode!"
            )
            // Clearing the local override makes getRenderingMode fall back to the server value, or
            // to "native" when none is stored.
            SettingsStore.setInternalRenderingMode(null)
        }
    }

    private fun isBlueprintMode(mode: String?): Boolean {
        return "wireframe" == mode || "blueprint" == mode || "icon_blueprint" == mode
    }
}
