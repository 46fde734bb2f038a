/*
 * Action that reads a flag and a feature id from its params and stores that flag for the feature
 * through ToggleFeatureManager, logging an error instead when the params are missing or malformed.
 */
package app.actions2

import app.logging.LoggerProvider

class ToggleFeatureAction(
    actionId: String?,
    params: Map<String,Any?>?,
    triggers: List<String>

) : Action<Unit>(actionId, params, triggers) {

    private val manager = ToggleFeatureManager

    public override fun execute() {
        toggleFeature()
    }

    protected fun toggleFeature() {
        if (params == null) {
            LoggerProvider.getLogger().error("ToggleFeatureAction:execute - parameters are null")
            return
        }

        val flagValue = params["flag"]
        val featureIdValue = params["featureId"]?.toString()

        // The flag must be an actual Boolean, while the id may be any non-null value turned into
        // text: {flag=true, featureId=42} sets feature "42" to true, but flag="true" is rejected.
        if (flagValue != null && featureIdValue != null && flagValue is Boolean) {
            manager.setFeature(featureIdValue, flagValue)
            return
        }

        LoggerProvider.getLogger().error("ToggleFeatureAction:execute - invalid parameters - flagValue = $flagValue featureIdValue = $featureIdValue")
    }
}
