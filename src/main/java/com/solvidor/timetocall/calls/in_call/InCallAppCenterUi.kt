/*
 * Runs two in-call bottom sheets: a list of apps for the in-call location and a web view sheet
 * that hosts an app renderer fragment. setBottomOffset is the entry point. It sets up both sheets
 * on the view queue, then loads the apps once. It then either reopens the app index saved for the
 * active call or collapses the list. Choosing an app hides the list, expands the web view, and
 * saves the index under the call ID in private SharedPreferences; the back button undoes this.
 * Sheet changes are published to stateLiveData as SheetState values so observers can track the
 * expanded or collapsed state and its visible height.
 */
package com.solvidor.timetocall.calls.in_call

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AnalyticsTracker
import app.incall.AppCenterAdapter
import app.logging.LoggerProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vocalocity.Administration.R
import com.solvidor.calls.CallsManager
import com.solvidor.calls.internal.CallsModuleParticipant
import com.solvidor.timetocall.apps_center.AppRendererFragment
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterCatalog
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager
import com.solvidor.timetocall.apps_center.app_center_manager.AppLocation

/**
 * The internal constructor takes every collaborator as a parameter; the public one below builds
 * them from the views and singletons.
 */
class InCallAppCenterUi internal constructor(
    private val webViewBottomSheetView: View,
    private val appsBottomSheetView: View,
    private val supportFragmentManager: FragmentManager,
    private val appsSheetBehavior: BottomSheetBehavior<View>,
    private val webViewSheetBehavior: BottomSheetBehavior<View>,
    private val callsManager: CallsManager,
    private val appCenterManager: AppCenterManager,
    private val localWebAppsManager: AppCenterCatalog,
    val stateLiveData: MutableLiveData<SheetState>,
    private val sharedPreferences: SharedPreferences,
) {
    /**
     * BottomSheetBehavior.from throws if a view has no BottomSheetBehavior in its
     * CoordinatorLayout params, so both views must already be set up as bottom sheets.
     */
    constructor(
        webViewBottomSheetView: View,
        appsBottomSheetView: View,
        supportFragmentManager: FragmentManager,
    ) : this(
        webViewBottomSheetView,
        appsBottomSheetView,
        supportFragmentManager,
        BottomSheetBehavior.from(appsBottomSheetView),
        BottomSheetBehavior.from(webViewBottomSheetView),
        CallsManager.getInstance(),
        AppCenterManager.getInstance(),
        AppCenterCatalog.instance,
        MutableLiveData(),
        webViewBottomSheetView.context.getSharedPreferences(
            IN_CALL_APP_CENTER_ADAPTER_SHARED_PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )
    )

    companion object {
        // Name of the preference file whose keys are call IDs and whose values are the last opened
        // app index.
        private const val IN_CALL_APP_CENTER_ADAPTER_SHARED_PREFERENCES_NAME = "IN_CALL_APP_CENTER_ADAPTER_SHARED_PREFERENCES_NAME"
    }

    /**
     * Collapsed carries the peek height so observers know how much of the sheet stays on screen.
     */
    sealed class SheetState {
        object Expanded : SheetState()
        class Collapsed(val visibleHeight: Int) : SheetState()
    }

    /**
     * Filled by loadApps; configured makes the first setup run once, and savedAppIndex caches the
     * stored index, with null meaning none is known.
     */
    private var appList: List<AppCenterApplicationData> = listOf()
    private var configured: Boolean = false
    private var savedAppIndex: Int? = null

    /**
     * The sheet is made non-hideable first, because the sheet callback hides any hideable sheet
     * that settles expanded or collapsed.
     */
    private fun <T : View> setSheetState(behavior: BottomSheetBehavior<T>, sheetState: Int) {
        behavior.setHideable(false)
        behavior.setState(sheetState)
    }

    /**
     * Shows the apps list in the given state and hides the web view; both are posted so they run
     * after pending layout on each view.
     */
    private fun scheduleSheetState(sheetState: Int) {
        webViewBottomSheetView.post {
            hideSheet(webViewSheetBehavior)
        }

        appsBottomSheetView.post {
            setSheetState(appsSheetBehavior, sheetState)
            if (sheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                stateLiveData.postValue(SheetState.Collapsed(appsSheetBehavior.peekHeight))
            } else {
                stateLiveData.postValue(SheetState.Expanded)
            }
        }
    }

    /**
     * The saved index is checked against the current list, e.g. a saved 3 with only 2 apps falls
     * back to the collapsed list.
     */
    private fun showSavedOrFirstApp(list: List<AppCenterApplicationData>) {
        val index = getSavedAppIndex()
        if (index != null && index < list.size) {
            showWebAppAtIndex(list, index)
        } else {
            scheduleSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    private fun showWebAppAtIndex(list: List<AppCenterApplicationData>, index: Int) {
        val app = list[index]

        // The callId value is the trace header of the active call's first participant, or null
        // when there is no call, the participant has another type or the header is absent.
        val data = mapOf("callId" to
        ((callsManager.getActiveCall()?.participants?.get(0) as? CallsModuleParticipant)?.callHeaders?.get("X-HDAP-TraceId")))

        val permissionId = app.permissionId
        val appLocation = AppLocation.IN_CALL_VIEW
        // Without a relative path the method returns before touching the sheets, the saved index
        // or the fragment.
        val relativePath = localWebAppsManager.getRelativePath(permissionId, appLocation) ?: run {
            LoggerProvider.getLogger().error("InCallAppCenterUI:showWebAppAtIndex Couldn't find the app relativePath")
            return
        }

        // The index is saved only while a call is active; the back button returns to the expanded
        // list and forgets the index for that call.
        webViewBottomSheetView.post {
            setSheetState(webViewSheetBehavior, BottomSheetBehavior.STATE_EXPANDED)
            callsManager.getActiveCall()?.let { saveAppIndex(it.callID, index) }
            webViewBottomSheetView.findViewById<View>(R.id.backButton).setOnClickListener {
                scheduleSheetState(BottomSheetBehavior.STATE_EXPANDED)
                callsManager.getActiveCall()?.let { clearSavedAppIndex(it.callID) }
            }
        }

        appsBottomSheetView.post {
            hideSheet(appsSheetBehavior)
        }

        val postInitData = data
        val animate = true
        val appRendererFragment = AppRendererFragment.newInstance(
            app.permissionId,
            relativePath,
            appLocation.location,
            postInitData,
            animate
        )
        // replace keeps only one renderer in the container, so switching apps swaps the previous
        // fragment out.
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.bottomSheetContainer, appRendererFragment)
            .commit()

        // Posted here as well as from the sheet callback, so observers learn of the expansion
        // before the posted sheet change runs.
        stateLiveData.postValue(SheetState.Expanded)
        sendAppAnalytics(app)
    }

    /**
     * Negative offsets are clamped, e.g. -20 becomes 0; 40 passes through unchanged.
     */
    fun setBottomOffset(offset: Int) {
        configureBottomSheetBehavior(if (offset < 0) 0 else offset)
    }

    private fun configureBottomSheetBehavior(offset: Int) {
        LoggerProvider.getLogger().logMessage("InCallAppCenter:configureBottomSheetBehavior offset: $offset")

        // The expanded offset and the bottom padding get the same value, so expanded content is
        // kept clear of the offset area; the peek height is reused as it stands.
        webViewBottomSheetView.post {
            webViewSheetBehavior.setExpandedOffset(offset)
            webViewBottomSheetView.setPadding(0, 0, 0, offset)
            configureSheet(webViewSheetBehavior, "WebView", webViewSheetBehavior.peekHeight, false)
        }

        appsBottomSheetView.post {
            appsSheetBehavior.setExpandedOffset(offset)
            appsBottomSheetView.setPadding(0, 0, 0, offset)
            configureSheet(appsSheetBehavior, "Apps", appsSheetBehavior.peekHeight, false)
        }

        // Runs only on the first call, which loads the apps and may open the saved app.
        initializeIfNeeded()

        // Later offset changes make the sheets visible again, but only when apps were found.
        if (appList.isNotEmpty()) {
            webViewBottomSheetView.visibility = View.VISIBLE
            appsBottomSheetView.visibility = View.VISIBLE
        }
    }

    // The last opened app index is stored per call ID
    private fun getSavedAppIndex() : Int? {
        // Reads by the active call's ID, with -1 meaning nothing stored; a found value is cached,
        // so later reads skip SharedPreferences.
        if (savedAppIndex == null) {
            val index = sharedPreferences.getInt(callsManager.getActiveCall()?.callID, -1)
            if (index != -1) {
                savedAppIndex = index
            }
        }
        return savedAppIndex
    }


    /**
     * The sheet must be hideable for STATE_HIDDEN to be accepted.
     */
    private fun <T : View> hideSheet(behavior: BottomSheetBehavior<T>) {
        behavior.setHideable(true)
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    /**
     * Runs only with a non-empty list, from initializeIfNeeded.
     */
    private fun setupAppsList(apps: List<AppCenterApplicationData>) {
        showSavedOrFirstApp(apps)

        webViewBottomSheetView.visibility = View.VISIBLE
        appsBottomSheetView.visibility = View.VISIBLE

        val appsContainer = appsBottomSheetView.findViewById<RecyclerView>(R.id.in_call_dialog_fragment_recycler_view).apply {
            layoutManager = LinearLayoutManager(appsBottomSheetView.context)
            // The adapter reports the tapped position, which indexes the same apps list.
            adapter = AppCenterAdapter({ index ->
                showWebAppAtIndex(apps, index)
            }, apps, true)
        }
    }

    /**
     * A sheet still hideable after settling expanded or collapsed is hidden again. A non-hideable
     * sheet that stops half-expanded is either reported as expanded or snapped to collapsed,
     * depending on keepExpanded.
     */
    private fun <T : View> addSheetCallback(behavior: BottomSheetBehavior<T>, sheetName: String, visibleHeight: Int, keepExpanded: Boolean) {
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        stateLiveData.postValue(SheetState.Expanded)
                        LoggerProvider.getLogger().logMessage("$sheetName BottomSheet STATE_EXPANDED isHideable: ${behavior.isHideable}")
                        if (behavior.isHideable) {
                            hideSheet(behavior)
                        }
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        LoggerProvider.getLogger().logMessage("$sheetName BottomSheet STATE_HALF_EXPANDED isHideable: ${behavior.isHideable}")
                        if (!behavior.isHideable) {
                            if (keepExpanded) {
                                stateLiveData.postValue(SheetState.Expanded)
                            } else {
                                setSheetState(behavior, BottomSheetBehavior.STATE_COLLAPSED)
                            }
                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        stateLiveData.postValue(SheetState.Collapsed(visibleHeight))
                        LoggerProvider.getLogger().logMessage("$sheetName BottomSheet STATE_COLLAPSED isHideable: ${behavior.isHideable}, visibleHeight: $visibleHeight")
                        if (behavior.isHideable) {
                            hideSheet(behavior)
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * Turning off fit-to-contents makes the behavior honour setExpandedOffset and permits the
     * half-expanded state handled in the callback.
     */
    private fun <T : View> configureSheet(behavior: BottomSheetBehavior<T>, sheetName: String, visibleHeight: Int, keepExpanded: Boolean) {
        behavior.isFitToContents = false
        addSheetCallback(behavior, sheetName, visibleHeight, keepExpanded)
        behavior.setPeekHeight(visibleHeight)
    }

    /**
     * Only view visibility changes; the behaviors keep their states, and setBottomOffset can show
     * the views again.
     */
    fun hideSheets() {
        webViewBottomSheetView.visibility = View.GONE
        appsBottomSheetView.visibility = View.GONE
    }

    /**
     * Replaces appList on each call and reports whether any in-call app exists.
     */
    fun loadApps() : Boolean {
        appList = localWebAppsManager.getAppsForLocation(AppLocation.IN_CALL_VIEW, appCenterManager)
        return appList.isNotEmpty()
    }

    private fun initializeIfNeeded() {
        if (!configured) {
            // The flag is set before loading, so an empty result is not retried by later offset
            // changes.
            configured = true

            if (loadApps()) {
                setupAppsList(appList)
            }
        }
    }

    private fun clearSavedAppIndex(callId: String?) {
        // apply writes in the background, while the cache is cleared at once so the next read goes
        // back to preferences.
        sharedPreferences.edit().remove(callId).apply()
        savedAppIndex = null
    }

    private fun saveAppIndex(callId: String?, index: Int) {
        // The cache is set directly, so getSavedAppIndex returns this index without waiting for
        // the write.
        sharedPreferences.edit().putInt(callId, index).apply()
        savedAppIndex = index
    }

    private fun sendAppAnalytics(appCenterApplicationData: AppCenterApplicationData) {
        // Apps without an id are logged and produce no analytics event.
        if (appCenterApplicationData.appId == null) {
            LoggerProvider.getLogger().warn("InCallAppCenterUI:sendAppAnalytics App id is null")
            return
        }

        val analyticsParams = HashMap<String, Any>()

        analyticsParams["App"] = appCenterApplicationData.appId
        analyticsParams["Source"] = "In-Call"

        AnalyticsTracker.getInstance().logEventWithParams("My Apps", analyticsParams)
    }
}
