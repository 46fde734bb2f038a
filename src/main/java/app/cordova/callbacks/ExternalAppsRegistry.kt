/*
 * Keeps an events LiveData and a post-messages LiveData for each opened external app, in two maps
 * keyed by a random client id. openApp creates both, attaches the caller's observer, shows a
 * fragment tagged with the id and returns that id. onResult and postMessage push values into the
 * matching LiveData. closeApp removes the tagged fragment, emits a closed event and then drops
 * both entries through removeApp.
 */
package app.cordova.callbacks

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.logging.Logger2
import app.logging.LoggerProvider
import com.solvidor.timetocall.apps_center.mfo.MFOCordovaPlugin
import java.util.UUID

/**
 * Registry of the opened external apps, shared as a singleton through [getInstance].
 */
open class ExternalAppsRegistry(
    private val externalAppsEvents: MutableMap<String, MutableLiveData<MFOCordovaPlugin.ExternalAppEvent>> = mutableMapOf(),
    private val externalAppsPostMessages: MutableMap<String, MutableLiveData<MFOCordovaPlugin.PostMessage>> = mutableMapOf(),
    private val postMessageLiveDataProvider: () -> MutableLiveData<MFOCordovaPlugin.PostMessage> = { MutableLiveData() },
    private val externalEventLiveDataProvider: () -> MutableLiveData<MFOCordovaPlugin.ExternalAppEvent> = { MutableLiveData() },
) : CordovaResultCallback {

    companion object {
        /**
         * lazy initializes under synchronization by default, so concurrent first calls to
         * getInstance share one registry built with empty maps and default providers.
         */
        private val instance = lazy { ExternalAppsRegistry() }
        fun getInstance() = instance.value
    }

    override fun onResult(
        clientId: String,
        event: MFOCordovaPlugin.ExternalAppEvent
    ) {
        // postValue hands the event to the main thread asynchronously; an id never opened or
        // already removed has no entry, so its event is silently dropped.
        externalAppsEvents[clientId]?.postValue(event)
    }

    open fun removeApp(clientId: String) {
        externalAppsEvents.remove(clientId)
        // Uses the overridable getter, so a subclass returning another map has the entry removed
        // from that map; observers already attached to the removed LiveData are not detached here.
        getExternalAppsPostMessages().remove(clientId)
    }

    open fun openApp(
        childFragmentManager: FragmentManager,
        containerId: Int,
        appId: String,
        relativePath: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<MFOCordovaPlugin.ExternalAppEvent>,
    ): String {
        val clientId = UUID.randomUUID().toString()
        externalAppsEvents[clientId] = externalEventLiveDataProvider()
        getExternalAppsPostMessages()[clientId] = postMessageLiveDataProvider()

        // The observer receives events only while viewLifecycleOwner is at least started, and
        // LiveData detaches it when the owner is destroyed.
        externalAppsEvents[clientId]?.observe(viewLifecycleOwner, observer)

        onResult(
            clientId = clientId,
            event = MFOCordovaPlugin.ExternalAppEvent(
                eventId = clientId,
                type = MfoEvent.ReadyEvent,
                null,
                null,
            )
        )

        val fragment = ExternalAppFragment.newInstance(clientId, appId, relativePath)

        // The tag is the client id, which closeApp later looks up; replace discards whatever
        // fragment the container held.
        childFragmentManager.beginTransaction().replace(containerId, fragment, clientId).commit()

        onResult(
            clientId = clientId,
            event = MFOCordovaPlugin.ExternalAppEvent(
                eventId = clientId,
                type = MfoEvent.ReadyEvent,
                null,
                null,
            )
        )

        return clientId
    }

    open fun closeApp(
        supportFragmentManager: FragmentManager,
        clientId: String,
    ) {
        // The lookup finds the fragment only in the same manager that openApp committed it to.
        val fragment = supportFragmentManager.findFragmentByTag(clientId)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            // Must come before removeApp, which deletes the LiveData entry, after which onResult
            // would find nothing and the closed event would be lost.
            onResult(
                clientId = clientId,
                event = MFOCordovaPlugin.ExternalAppEvent(
                    eventId = clientId,
                    type = MfoEvent.ClosedEvent,
                    null,
                    null,
                )
            )
            removeApp(clientId)
        } else {
            LoggerProvider.getLogger()
                .logWarning(
                    Logger2.LogCategory.WEB,
                    "Can't remove application because it's external fragment is not found"
                )
        }
    }

    open fun getExternalAppsPostMessages(): MutableMap<String, MutableLiveData<MFOCordovaPlugin.PostMessage>> {
        return externalAppsPostMessages
    }

    open fun postMessage(
        clientId: String,
        postMessage: MFOCordovaPlugin.PostMessage
    ) {
        getExternalAppsPostMessages()[clientId]?.postValue(postMessage)
    }

    // Returns null whatever the context; only an override can supply a URL.
    open fun resolveUrl(context: Context?): String? {
        return null
    }
}
