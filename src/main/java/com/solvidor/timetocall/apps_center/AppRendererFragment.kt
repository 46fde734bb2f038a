/*
 * Hosts one external app inside this fragment. onCreate reads the app id, path, location, theme
 * and context variables from the arguments, and loadApp opens the app through the registry into a
 * child container. The registry calls back into handleEvent, which sends each event type to a
 * handler. PausedEvent gets a JSON context reply built from account and app data. ResumedEvent
 * gets an empty reply, shows the content and marks the app ready. StoppedEvent closes the app and
 * removes the fragment. Each load starts a timer that shows the error view if the ready mark has
 * not arrived in time, and retry closes the handle and loads again.
 */
package com.solvidor.timetocall.apps_center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

import com.vocalocity.Administration.R
import com.solvidor.calls.CallsManager
import com.solvidor.calls.internal.CallsModuleParticipant
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager
import com.solvidor.timetocall.apps_center.app_center_manager.AppLocation
import com.solvidor.timetocall.apps_center.mfo.MFOCordovaPlugin.ExternalAppEvent
import com.solvidor.timetocall.apps_center.mfo.MFOCordovaPlugin.PostMessage
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler

import app.account.InfrastructureManager
import app.account2.UserAccount
import remoteconfig.RemoteConfigManager
import app.cordova.callbacks.ExternalAppsRegistry
import app.cordova.callbacks.MfoEvent
import app.logging.LoggerProvider
import app.torsarix.ParticipantCallObject

import io.reactivex.rxjava3.core.Observable
import schedulers.SchedulerProvider

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

class AppRendererFragment : Fragment() {
    /**
     * Set in onCreate from the arguments, so reading them before onCreate throws because they are
     * lateinit.
     */
    lateinit var appId: String
    lateinit var relativePath: String
    lateinit var appLocation: String
    /**
     * Assigned from singletons in onCreate; loadApp, sendAppContext and closeApp all depend on
     * them.
     */
    lateinit var mfo: ExternalAppsRegistry
    lateinit var appCenterManager: AppCenterManager
    lateinit var infrastructureManager: InfrastructureManager
    private lateinit var rxJavaDisposablesHandler: RxJavaDisposablesHandler

    /**
     * Set true only in onAppLoaded and reset to false by retry; onErrorViewTimeout reads it to
     * decide whether loading failed.
     */
    private var appReady: Boolean = false
    private var isDarkTheme: Boolean = false

    /**
     * Handle returned by openApp, used by every postMessage and closeApp call; it stays empty
     * until loadApp runs.
     */
    private var mfoHandle: String = ""
    /**
     * Filled from the arguments and, in the in-call location, given a callId; every entry is
     * copied into vbcContext, where putOpt skips null values.
     */
    private val contextVars: MutableMap<String, String?> = mutableMapOf()

    /**
     * Seconds; 10 unless remote config gives another value in onCreate.
     */
    private var errorViewTimeout: Long = 10

    /**
     * Callback passed to openApp. MessageEvent is matched with a type check because it carries
     * eventName, while the other types are matched as single values.
     */
    private fun handleEvent(event: ExternalAppEvent) {
        when (event.type) {
            MfoEvent.LoadingEvent -> {
                onAppLoading(event)
            }
            MfoEvent.ReadyEvent -> {
                onAppInitialized(event)
            }
            MfoEvent.PausedEvent -> {
                sendAppContext(event)
            }
            MfoEvent.ResumedEvent -> {
                onAppLoaded(event)
            }
            MfoEvent.ClosedEvent -> {
                onAppAction(event)
            }
            is MfoEvent.MessageEvent -> {
                onAppCustomEvent(event, (event.type as MfoEvent.MessageEvent).eventName)
            }
            MfoEvent.StoppedEvent -> {
                closeApp(event)
            }
            MfoEvent.ErrorEvent -> {
                showAppError(event.error)
            }
        }
    }

    private fun observeCallState() {
        // The current value is applied at once, then each later change arrives through the
        // observer, which is tied to the view lifecycle.
        val activeCallData = CallsManager.getInstance().activeCallData
        activeCallData.value?.let {
            updateCallId(it)
        }
        activeCallData.observe(viewLifecycleOwner) {
            updateCallId(it)
        }
    }

    private fun onAppAction(event: ExternalAppEvent) {

    }

    private fun onAppLoading(event: ExternalAppEvent) {

    }

    private fun onAppCustomEvent(event: ExternalAppEvent, eventName: String) {

    }

    private fun onAppInitialized(event: ExternalAppEvent) {

    }

    /**
     * The error text may be null; it is only logged, and the view switches to the error layout.
     */
    private fun showAppError(errorMessage: String?) {
        LoggerProvider.getLogger().error("AppRendererFragment:onAppError error $errorMessage")

        showErrorView()
    }

    /**
     * Builds the reply with org.json, where put with a null value drops the key, so missing
     * account or app data leaves those fields out.
     */
    private fun sendAppContext(event: ExternalAppEvent) {
        val userAccount = infrastructureManager.accountData

        val aosApp = appCenterManager.getAosApp(appId)

        val value = JSONObject().apply {
            // put extension
            put("extensionToken", JSONObject().apply {
                put("token", aosApp?.getExtensionToken()?.token)
                put("validDate", aosApp?.getExtensionToken()?.validDate)
            })
            // put vbc
            put("vbcAccountInfo", JSONObject().apply {
                put("vbcAccountId", userAccount?.accountId)
                put("vbcUserId", userAccount?.userId)
                put("username", userAccount?.username)

                put(
                    "vbcAccountExtensions",
                    JSONObject().apply {
                        // With extension "101" this gives {"101":{"accountServiceId":...}}; with
                        // no extension putOpt adds nothing and the object stays empty.
                        putOpt(
                            userAccount?.extension,
                            JSONObject().apply {
                                put("accountServiceId", userAccount?.accountServiceId)
                            }
                        )
                    }
                )
            })
            // put context
            put("vbcContext", JSONObject().apply {
                put("appId", appId)
                put("location", appLocation)
                put("name", aosApp?.getName())

                // Arguments and callId go in after appId, location and name, so a context var with
                // one of those keys replaces it.
                contextVars.forEach {
                    putOpt(it.key, it.value)
                }

            })
            // put privileged
            if (aosApp?.isPriviliged() == true) {
                put("vbcAccessToken", userAccount?.accessToken)
                put("vbcRefreshToken", (userAccount as? UserAccount)?.refreshToken)
            }

            // put extension
            put(
                "vbcExtension",
                JSONObject().apply {
                    put("extension", userAccount?.extension)
                }
            )

            // put locale
            put("vbcExtensionLocale", userAccount?.worldOfficeLocale ?: Locale.getDefault().toLanguageTag())

            // put events
            put("vbcEvents", JSONArray().apply {
                (aosApp?.getActions())?.map { action ->
                    action.getTriggers()?.map { trigger ->
                        put(trigger.getId())
                    }
                }
            })

            // put app data
            put(
                "vbcAppData",
                JSONObject().apply {
                    put("platform", "Native")
                    put("release", "prod")
                }
            )
        }

        // The reply carries the incoming event's id together with the built object.
        mfo.postMessage(
            mfoHandle,
            PostMessage(event.eventId, value)
        )
    }

    /**
     * Answers with an empty object, then shows the content, which stops the error timer from
     * taking effect.
     */
    private fun onAppLoaded(event: ExternalAppEvent) {
        mfo.postMessage(
            mfoHandle,
            PostMessage(event.eventId, JSONObject())
        )

        showAppContent()

        appReady = true
    }

    /**
     * Publishes an empty result under FRAGMENT_RESULT_OK, closes the app's child fragment, then
     * removes itself; commitAllowingStateLoss lets the removal go through even after state is
     * saved.
     */
    private fun closeApp(event: ExternalAppEvent) {
        setFragmentResult("FRAGMENT_RESULT_OK", Bundle())

        mfo.closeApp(childFragmentManager, mfoHandle)

        parentFragmentManager
            .beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
    }

    /**
     * Closes the current handle before loadApp opens a new one and replaces mfoHandle.
     */
    private fun onRetryClicked(view: View) {
        mfo.closeApp(childFragmentManager, mfoHandle)

        appReady = false
        loadApp(mfo)
    }

    /**
     * Emits once after the given seconds and is delivered on the main thread, since the handler
     * touches views; the disposable is tied to the fragment lifecycle.
     */
    private fun startErrorViewTimer(errorViewTimeout: Long) {
        Observable
            .timer(errorViewTimeout, TimeUnit.SECONDS)
            .observeOn(SchedulerProvider.mainThread())
            .subscribeOn(SchedulerProvider.io())
            .subscribe(this::onErrorViewTimeout)
            .also { rxJavaDisposablesHandler.addDisposable(it) }
    }

    /**
     * With a timeout of 10, if ResumedEvent has not arrived by 10 s the error view is shown;
     * otherwise nothing happens.
     */
    private fun onErrorViewTimeout(aLong: Long?) {
        if(!appReady) {
            LoggerProvider.getLogger().warn("AppRendererFragment:setErrorViewTimer timer called before app was ready, showing error view")
            showErrorView()
        }
    }

    private fun updateCallId(activeCall: ParticipantCallObject?) {
        // Reads the trace header of the first participant; null when there is no call, the
        // participant is another type, or the header is missing, and null is still stored.
        val callId = (activeCall?.participants?.get(0) as? CallsModuleParticipant)?.callHeaders?.get("X-HDAP-TraceId")

        contextVars["callId"] = callId
    }

    /**
     * Each of these three helpers makes exactly one of the container, the spinner and the error
     * layout visible.
     */
    private fun showAppContent() {
        requireView().findViewById<FrameLayout>(R.id.app_container).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.GONE
    }

    private fun showErrorView() {
        requireView().findViewById<FrameLayout>(R.id.app_container).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE
    }

    private fun showLoading() {
        requireView().findViewById<FrameLayout>(R.id.app_container).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.GONE
    }

    /**
     * Needs an existing view, because it uses requireView and viewLifecycleOwner.
     */
    fun loadApp(mfo: ExternalAppsRegistry) {
        showLoading()

        mfoHandle = mfo
            .openApp(childFragmentManager, R.id.external_app_container, appId, relativePath, viewLifecycleOwner) { handleEvent(it) }

        startErrorViewTimer(errorViewTimeout)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Call state is observed only when the app sits in the in-call view.
        if(appLocation == AppLocation.IN_CALL_VIEW.location)
            observeCallState()

        loadApp(mfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing APP_ID, APP_URL or APP_LOCATION throws at !!; with no arguments at all the
        // lateinits stay unset.
        arguments?.run {
            appId = getString("APP_ID")!!
            relativePath = getString("APP_URL")!!
            appLocation = getString("APP_LOCATION")!!
            isDarkTheme = getBoolean("IS_DARK_THEME")

            // Values are stored under their own keys next to the key list that newInstance writes.
            getStringArray("CONTEXT_VAR_KEYS_SET")?.forEach { key ->
                contextVars[key] = getString(key)
            }
        }

        infrastructureManager = InfrastructureManager.getInstance()
        mfo = ExternalAppsRegistry.getInstance()
        // User data is synced before any app lookup in sendAppContext.
        appCenterManager = AppCenterManager.getInstance().also {
            it.syncUserData()
        }

        rxJavaDisposablesHandler = RxJavaDisposablesHandler(lifecycle)
        // Key, default 10, and a flag passed as false.
        errorViewTimeout = RemoteConfigManager.getInstance().getLong("MOBILE_MFO_ERROR_VIEW_TIMEOUT", 10, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The theme chooses between two layouts that must share the ids used by the show helpers.
        val layoutId = if(isDarkTheme) R.layout.fragment_apps_renderer_dark_theme else R.layout.fragment_apps_renderer_light_theme
        val view = inflater.inflate(layoutId, container, false)

        // Retry is wired here because the button lives in the inflated layout.
        view.findViewById<Button>(R.id.retry_button).setOnClickListener(this::onRetryClicked)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            appId: String,
            relativePath: String,
            appLocation: String,
            contextVars: Map<String, String?>?,
            isDarkTheme: Boolean
        ): AppRendererFragment {
            // Keys are stored as an array and each value under its own key so onCreate can rebuild
            // the map; a null map stores a null array and no values.
            return AppRendererFragment().apply {
                arguments = Bundle().apply {
                    putString("APP_ID", appId)
                    putString("APP_URL", relativePath)
                    putString("APP_LOCATION", appLocation)
                    putBoolean("IS_DARK_THEME", isDarkTheme)

                    putStringArray("CONTEXT_VAR_KEYS_SET", contextVars?.keys?.toTypedArray())

                    contextVars?.forEach {
                        putString(it.key, it.value)
                    }
                }
            }
        }
    }
}
