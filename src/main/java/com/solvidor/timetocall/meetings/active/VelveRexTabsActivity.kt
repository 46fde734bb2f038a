/*
 * Shows an active meeting as a tabbed screen: a pager that cannot be swiped, whose tabs use custom
 * views and whose meeting tab carries a blinking recording indicator. onCreate resets the meeting
 * state, builds the pager and tabs, then observes MeetingsHandler.currentMeetingLiveData. Each
 * non-null meeting value hooks up event subscriptions and observers for recording and error state.
 * A null value records the duration, shows an ended toast and finishes, unless an error path has
 * cleared showEndedMessage or shouldFinish. Error dialogs report clicks back by tag to finish the
 * screen, and pause and resume switch isMediaReady and keep-screen-on.
 */
package com.solvidor.timetocall.meetings.active

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vocalocity.Administration.R
import com.solvidor.meetings.active.ConnectionState
import com.solvidor.meetings.active.JoinError
import com.solvidor.meetings.active.MeetingAction
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.meetings.join.CannotJoinBeforeOwnerActivity
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity
import com.solvidor.timetocall.permissions.PermissionManager
import com.solvidor.timetocall.ui.GeneralDialogFragment
import com.solvidor.timetocall.ui.NonSwipeableViewPager
import com.solvidor.timetocall.ui.OverlayBase
import com.solvidor.timetocall.ui.ToastHelper
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler
import velverex.VelveRexListener
import app.account.InfrastructureManager
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meetings.active.VelveRexAnalyticsReporter
import app.meetings.active.VelveRexPagerAdapter
import app.rating.AnalyticsTracker
import meeting.session.VelveRex
import meetings.MeetingsHandler
import java.util.concurrent.TimeUnit

/**
 * Acts as the click listener for the error dialogs it creates, so button presses come back to
 * onPositiveClicked and onNegativeClicked with the dialog's tag.
 */
class VelveRexTabsActivity :
        AppCompatActivity(),
        VelveRexListener,
        GeneralDialogFragment.DialogClickListener,
        OverlayBase.OverlayListener {

    /**
     * Assigned in onCreate before the first refreshTabs. createTabView dereferences it with !!, so
     * tabs must not be rebuilt before that assignment.
     */
    private var pagerAdapter: VelveRexPagerAdapter? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: NonSwipeableViewPager

    /**
     * Created from the activity lifecycle in onCreate and collects each Rx subscription made in
     * handleVelveRex.
     */
    private lateinit var disposablesHandler: RxJavaDisposablesHandler

    /**
     * Start time in milliseconds of current active session
     */
    private var startTimeMillis: Long? = null

    /**
     * Index of the currently selected tab
     */
    private var selectedTabIndex: Int = 1

    /**
     * boolean to control ended message shown or not
     */
    private var showEndedMessage = true

    /**
     * Flag to decide whether we should close the activity or not when the active meeting is gone
     */
    private var shouldFinish = true

    /**
     * Holds the last error dialog shown by handleMeetingEndedReason, so resetMeetingState can
     * dismiss it when a meeting restarts.
     */
    private var currentDialog: GeneralDialogFragment? = null


    @SuppressLint("InflateParams")
    private fun createTabView(position: Int, isSelected: Boolean): View {
        // Position indexes MeetingPageType by ordinal, so tab order must match the enum's
        // declaration order. A position past the enum's size throws.
        val type = MeetingPageType.values()[position]
        // Inflated with a null parent, so the root's layout params are not applied here and the
        // tab decides the sizing.
        val customView = LayoutInflater.from(this).inflate(R.layout.active_meeting_tab_view_layout, null)
        val imageView = customView.findViewById<ImageView>(R.id.active_meeting_tab_view_layout_image)
        val textView = customView.findViewById<TextView>(R.id.active_meeting_tab_view_layout_text)
        textView.text = pagerAdapter!!.getPageTitle(position)

        // A selected tab gets the selected icon and title colour, and every other tab gets the
        // plain pair.
        if(isSelected){

            imageView.setImageResource(type.selectedIconResId)
            textView.setTextColor(ContextCompat.getColor(this,R.color.meetings_tab_title_color_selected))
        }
        else{

            imageView.setImageResource(type.iconResId)
            textView.setTextColor(ContextCompat.getColor(this,R.color.meetings_tab_title_color))
        }

        return customView
    }

    /**
     * Runs from onCreate and onNewIntent, so a relaunch into this existing activity rejoins just
     * like a fresh start.
     */
    private fun resetMeetingState(){
        // Connects only from DISCONNECTED or INITIALIZING. A null meeting or any other state
        // leaves the connection alone.
        when(MeetingsHandler.currentMeetingLiveData.value?.connectionState){

            ConnectionState.DISCONNECTED,
            ConnectionState.INITIALIZING -> {

                val permissions = arrayOf<String>(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                // Connection is started right after this request call returns, in the same step.
                PermissionManager.getInstance().requestPermissions(this, permissions, true, 0, 100)
                MeetingsHandler.currentMeetingLiveData.value?.connectToSession()
            }
            else -> {
                // Do nothing
            }
        }

        // Both flags go back to true, so after an error path cleared them, a later null meeting
        // again shows the ended toast and finishes.
        showEndedMessage = true
        shouldFinish = true

        // Removes any error dialog left over from the previous meeting.
        currentDialog?.dismiss()
    }

    /**
     * Called for every emission of currentMeetingLiveData. Null means the meeting is gone, and any
     * other value is the live session to wire up.
     */
    private fun handleVelveRex(velveRex: VelveRex?) {
        if (velveRex == null) {

            if (showEndedMessage) {

                // Duration is sent in whole seconds, truncated. For example, start 1,000,000 ms
                // and end 1,065,500 ms gives 65,500 ms and records 65.
                startTimeMillis?.let {

                    AnalyticsTracker.getInstance(applicationContext).recordMeetingDuration(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - it))
                    AnalyticsTracker.getInstance(applicationContext).onMeetingFinished(this)
                }

                Toast.makeText(this, R.string.meeting_ended, Toast.LENGTH_SHORT).show()
            }
            if (shouldFinish) {
                finish()
            }
        }
        else {

            // Events from meetingEventSubject go to onOperationFailed, and events from
            // endEventSubject go to onOperationSucceeded.
            MeetingsHandler.currentMeetingLiveData.value?.meetingEventSubject?.let {
                val disposable = it.subscribe { operation ->
                    onOperationFailed(operation)
                }
                disposablesHandler.addDisposable(disposable)
            }

            MeetingsHandler.currentMeetingLiveData.value?.endEventSubject?.let {
                val disposable = it.subscribe { operation ->
                    onOperationSucceeded(operation)
                }
                disposablesHandler.addDisposable(disposable)
            }

            // Any change in recording state rebuilds all tabs, so the indicator on the meeting tab
            // follows archiveActive.
            velveRex.archiveActive.observe(this, Observer { isRecorded ->
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity: recording state changed isRecorded = $isRecorded")
                refreshTabs()
            })

            velveRex.errorLiveData.observe(this, Observer { reason ->
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity: meeting ended with reason reason = $reason")
                handleMeetingEndedReason(reason)
            })
        }
    }

    private fun handleMeetingEndedReason(reason: JoinError?){
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onMeetingEndedWithReason: $reason")

        // Pins requestedOrientation to whichever of landscape or portrait the screen shows now, so
        // it stops following rotation from here on.
        requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // boolean set to false to disable the 'Meeting ended' message
        showEndedMessage = false

        // LOCKED, FULL, NETWORK_ERROR and INTERNAL_ERROR clear shouldFinish and show a dialog
        // whose tag the click handlers match to finish. CREATE_FAILED leaves shouldFinish
        // untouched, and null or other reasons do nothing more.
        when(reason){

            JoinError.LOCKED -> {
                shouldFinish = false

                currentDialog = GeneralDialogFragment.newInstanceWithResources(this, R.string.meeting_locked_title, R.string.meeting_locked_text, R.string.meeting_locked_ok, 0, null)

                currentDialog!!.show(supportFragmentManager,"meeting_locked_dialog")
            }
            JoinError.FULL -> {
                shouldFinish = false

                currentDialog = GeneralDialogFragment.newInstanceWithResources(this, R.string.meeting_full_title, R.string.meeting_full_text, R.string.meeting_full_ok, 0, null)

                currentDialog!!.show(supportFragmentManager,"meeting_full_dialog")

                VelveRexAnalyticsReporter.reportFullMeeting()
            }
            JoinError.CREATE_FAILED -> {
                // Uses the application context, so the toast does not depend on this activity
                // staying alive.
                ToastHelper.makeToast(SolvidorMobile.getInstance().applicationContext, R.drawable.toast_bg_radius_failure, R.string.meeting_create_failed, Toast.LENGTH_LONG)
            }
            JoinError.CANNOT_JOIN_BEFORE_OWNER -> {
                shouldFinish = false

                // finish() runs only when a meeting exists. If the value is null, this activity
                // stays open with shouldFinish false.
                MeetingsHandler.currentMeetingLiveData.value?.let {
                    // Passes the meeting's pin code, account name and display name on to the
                    // waiting screen.
                    CannotJoinBeforeOwnerActivity.start(this,it.pinCode,it.accountName,it.displayName)

                    finish()
                }
            }
            JoinError.NETWORK_ERROR -> {
                shouldFinish = false

                currentDialog = GeneralDialogFragment.newInstanceWithResources(this, R.string.activity_join_meeting_network_error_title, R.string.activity_join_meeting_network_error_text, R.string.general_OK, 0, null)

                currentDialog!!.show(supportFragmentManager,"network_error_dialog")
            }
            JoinError.INTERNAL_ERROR -> {
                shouldFinish = false

                currentDialog = GeneralDialogFragment.newInstanceWithResources(this, R.string.internal_error_title, R.string.internal_error_text, R.string.general_OK, 0, null)

                currentDialog!!.show(supportFragmentManager,"internal_error_dialog")
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Only a failed INVITE shows a toast, and every other action is just logged.
     */
    private fun onOperationFailed(operation: MeetingAction) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onOperationFailed operation = $operation")

        if (operation == MeetingAction.INVITE) {
            ToastHelper.makeToast(this, R.drawable.toast_bg_radius_failure, R.string.meeting_invite_failed, Toast.LENGTH_LONG)
        }
    }
    /**
     * Only a successful INVITE shows a toast, and other actions are ignored without logging.
     */
    private fun onOperationSucceeded(operation: MeetingAction) {
        if (operation == MeetingAction.INVITE) {
            ToastHelper.makeToast(this, R.drawable.toast_bg_radius_success, R.string.meeting_invite_Succeeded, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Refresh the tabs to make sure selection according to [selectedTabIndex],
     * and refresh both the RecordingDot & RecordingCircle Views Visibility according to [VelveRex.getArchiveActive]
     */
    private fun refreshTabs(){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:refreshTabs selectedTabIndex = $selectedTabIndex")

        // Null when there is no meeting or no recording value yet. The check below needs exactly
        // true, so null counts as not recording.
        val isRecording = MeetingsHandler.currentMeetingLiveData.value?.archiveActive?.value

        for (pos in 0 until tabLayout.tabCount) {

            val tab: TabLayout.Tab = tabLayout.getTabAt(pos)!!

            // Each refresh inflates fresh views for every tab, so a tab's look comes only from
            // selectedTabIndex and isRecording.
            tab.customView = null

            tab.customView = createTabView(pos,pos == selectedTabIndex)

            // Only the MEETING tab has the recording circle and dot.
            if(pos == MeetingPageType.MEETING.position){

                val recordingCircle = tab.customView!!.findViewById<ImageView>(R.id.active_meeting_tab_view_layout_recording_circle)
                val recordingDot = tab.customView!!.findViewById<ImageView>(R.id.active_meeting_tab_view_layout_recording_dot)

                if(isRecording == true){


                    // Fades from fully transparent to opaque over 1000 ms, then reverses,
                    // endlessly: a 2-second blink cycle.
                    val anim = AlphaAnimation(0.0f, 1.0f).apply {
                        duration = 1000
                        repeatCount = Animation.INFINITE
                        repeatMode = Animation.REVERSE
                    }
                    recordingDot.startAnimation(anim)
                    recordingCircle.visibility = View.VISIBLE
                    recordingDot.visibility = View.VISIBLE
                }
                else{

                    // Stops the blink started on an earlier view state before the dot is hidden.
                    recordingDot.clearAnimation()
                    recordingCircle.visibility = View.GONE
                    recordingDot.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Any of the four error dialog tags finishes the activity, and other tags are ignored.
     * onNegativeClicked behaves the same way.
     */
    override fun onPositiveClicked(tag: String?, content: String?, b: Bundle?) {

        if(tag == "meeting_locked_dialog"
           || tag == "meeting_full_dialog"
           || tag == "network_error_dialog"
           || tag == "internal_error_dialog"){

            finish()
        }
    }

    override fun onNegativeClicked(tag: String?, content: String?, b: Bundle?) {

        if(tag == "meeting_locked_dialog"
           || tag == "meeting_full_dialog"
           || tag == "network_error_dialog"
           || tag == "internal_error_dialog"){

            finish()
        }
    }

    /**
     * Hands every result to every attached fragment whatever the request code, so each fragment
     * must skip codes it did not use.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onActivityResult requestCode = $requestCode, resultCode = $resultCode")

        super.onActivityResult(requestCode, resultCode, data)

        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The fragment back stack is popped first. Otherwise back leaves only when multitasking is
     * enabled, and with it disabled the press does nothing because super is not called.
     */
    override fun onBackPressed() {

        if (supportFragmentManager.backStackEntryCount != 0) {

            supportFragmentManager.popBackStack()
        }
        else{
            val accountData = InfrastructureManager.getInstance().accountData

            if (accountData.isMultitaskingEnabled()) {

                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onBackPressed start multitasking")

                VelveRexAnalyticsReporter.reportMultitasking()

                // When this is the task's only root, the main navigation screen is started first,
                // so finishing does not leave the task empty.
                if (isTaskRoot) {
                    startActivity(Intent(this, MainNavigationActivity::class.java))
                }
                // Only the screen closes. The meeting in MeetingsHandler is not touched here.
                finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Base time for the duration recorded when the meeting value turns null.
        startTimeMillis = System.currentTimeMillis()

        disposablesHandler = RxJavaDisposablesHandler(lifecycle)

        // Runs before setContentView. It uses no views, and currentDialog is still null at this
        // point.
        resetMeetingState()

        setContentView(R.layout.activity_active_meeting_tabs)

        // Turns the screen on and shows this activity above the lock screen, for example when it
        // is started while the device is locked.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)

        pagerAdapter = VelveRexPagerAdapter(supportFragmentManager, this)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)

        // With swiping off, pages change only by tab taps or code.
        viewPager.swipeable = false

        refreshTabs()

        // Set before the page listener is added, so onPageSelected does not fire for it. The
        // default selectedTabIndex of 1 keeps the tabs built just above in step with this page.
        viewPager.currentItem = 1

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // The index is recorded before the rebuild so refreshTabs marks the new tab as
                // selected.
                selectedTabIndex = position

                refreshTabs()
            }

        })

        // LiveData delivers the current value once started, so a null meeting finishes the
        // activity straight away when shouldFinish is true.
        MeetingsHandler.currentMeetingLiveData.observe(this,Observer {
            handleVelveRex(it)
        })

        // In landscape the tab bar is hidden and the pager stays on its current page.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            tabLayout.visibility = View.GONE
        }
    }

    /**
     * Rejoins and restores the flags but keeps startTimeMillis, so the duration still counts from
     * the first onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        resetMeetingState()
    }

    override fun onPause() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onPause")
        super.onPause()
        // Marks media as not ready while paused and lets the screen sleep. onResume undoes both.
        MeetingsHandler.currentMeetingLiveData.value?.isMediaReady = false

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onResume")
        super.onResume()

        // This runs before the null check. On a null meeting the call is skipped, and
        // keep-screen-on is never added.
        MeetingsHandler.currentMeetingLiveData.value?.isMediaReady = true

        if (MeetingsHandler.currentMeetingLiveData.value == null) {

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexTabsActivity:onResume - active meeting null")

            if (shouldFinish) {
                finish()
            }

            return
        }

        // Keep-screen-on is added only while resumed with a meeting present.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


}
