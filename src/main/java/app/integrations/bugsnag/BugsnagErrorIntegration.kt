/*
 * Registers a Bugsnag on-error callback that lets every error through, and keeps a reference to it
 * so that it can be removed later.
 */
package app.integrations.bugsnag

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.OnErrorCallback
import com.cyvazo.sdk.smartlook.integrations.model.BugsnagIntegration
import core.App
import integration.Integration
import sdk.SdkComponent
import status.IntegrationResult

internal class BugsnagErrorIntegration(
    bugsnagIntegration: BugsnagIntegration
) : Integration(bugsnagIntegration) {

    companion object Defaults

    var errorCallback: OnErrorCallback? = null
    private val sdkComponent: SdkComponent by lazy { App.instance.getSdkComponent() }

    override fun isAsync() = false

    /**
     * Removing any earlier callback first stops repeated installs from stacking several callbacks
     * on Bugsnag.
     */
    override fun install(): IntegrationResult {
        errorCallback?.let {
            Bugsnag.removeOnError(it)
        }

        // Returning true tells Bugsnag to keep the event and send it.
        val onErrorCallback = OnErrorCallback { true }

        errorCallback = onErrorCallback

        Bugsnag.addOnError(onErrorCallback)

        return IntegrationResult.INTEGRATION_SUCCESSFUL
    }

    override fun removeErrorCallback() {
        errorCallback?.let {
            Bugsnag.removeOnError(it)
        }
    }
}
