/*
 * Drives the in-meeting control bar. Camera, microphone, speaker, screen-share, flip, end, more
 * and back buttons act on the current meeting from meetingProvider, and refreshButtonsStates
 * redraws their states from that meeting's publisher controller. Once the view exists, the meeting
 * LiveData is observed and the publisher's state, event and optimization streams are subscribed.
 * These feed connection changes, UI refreshes and forced-mute dialogs. Screen sharing runs as a
 * chain: capture consent, a stored grant, a MediaProjection, a VirtualDisplay drawing into an
 * ImageReader, then a publish from the display callback or a delayed runnable. Dialog buttons
 * report back through the listener methods, told apart by tag strings.
 */
package velverex

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.opentok.android.BaseAudioDevice.OutputMode
import com.vocalocity.Administration.R
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity
import com.solvidor.timetocall.permissions.PermissionManager
import com.solvidor.timetocall.ui.BaseDialogFragment
import com.solvidor.timetocall.ui.GeneralDialogFragment
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler

import app.account.InfrastructureManager
import app.meetings.active.VelveRexAnalyticsReporter
import app.common.ParticipantFilter
import lookup.ContactLookup
import io.reactivex.rxjava3.functions.Consumer
import app.chat.OverridableLoader
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meeting.ConnectionState
import app.meeting.MeetingOptimization
import app.meeting.PublisherMuteForcedEventArgs
import meetings.MeetingsHandler
import meetings.MeetingsHandler2
import app.meeting.conflict.MeetingParticipantUtils
import schedulers.SchedulerProvider
import meeting.session.ParticipantStream

/**
 * [Fragment] implementation which is responsible for showing active meeting buttons and statuses.
 */
class VelveRexFragment : Fragment(), GeneralDialogFragment.DialogClickListener,
    GeneralDialogFragment.NeutralDialogListener {

    /**
     * Set to the host activity in onAttach.
     */
    private var listener: VelveRexListener? = null

    /**
     * The user's camera wish. It is passed as the start-video flag whenever initVideoPublisher
     * rebuilds the publisher, after a permission result or when screen sharing stops. It is
     * cleared when the connection reaches OPTIMIZED.
     */
    private var videoStartRequested = false

    /**
     * Constructed in onCreateView from the view lifecycle, so each new view gets a fresh handler
     * for its stream subscriptions.
     */
    private lateinit var disposablesHandler: RxJavaDisposablesHandler

    /**
     * Result of the screen-capture consent activity. It is kept so a later share can build a new
     * MediaProjection without asking again. createMediaProjection force-unwraps both values, so it
     * may only run once both are set.
     */
    private var resultCode: Int? = null
    private var resultData: Intent? = null

    /**
     * Reused by startScreenShare while non-null. stopVideo clears it, so the next share builds a
     * projection from the stored grant.
     */
    private var mediaProjection: MediaProjection? = null
    private var projectionManager: MediaProjectionManager? = null
    /**
     * Recreated on every setUpVirtualDisplay call. publishScreenShare reads it, so publishing must
     * not happen before a display has been set up once.
     */
    private lateinit var shareScreenImageReader: ImageReader
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * Set when a virtual display is set up and cleared as soon as publishScreenShare runs. The
     * delayed runnable checks it and skips publishing once the flag is false.
     */
    private var publishScreenShareNeeded = false
    /**
     * Carries the delayed publish runnable. It is replaced on each display setup, and its pending
     * runnable is removed before replacement and in stopVideo.
     */
    private var handler: Handler? = null
    /**
     * Keeps the camera error dialog to at most one showing per fragment instance.
     */
    private var cameraErrorShown = false

    /**
     * Bound in onCreateView. refreshButtonsStates and both animation methods read these, so they
     * may only run once the view has been created.
     */
    private lateinit var toggleCameraButton: TextView
    private lateinit var toggleMicButton: TextView
    private lateinit var toggleSpeakersButton: TextView
    private lateinit var toggleShareScreenButton: TextView
    private lateinit var flipButton: TextView
    private lateinit var hiddenButtonsShadow: ImageView
    private lateinit var endButton : TextView
    private lateinit var moreButton : TextView
    /**
     * Nullable, so updates to these views are skipped when the layout does not contain them.
     */
    private var meetingTitle: TextView? = null
    private var participantCountText: TextView? = null
    private var backButton: ImageButton? = null

    /**
     * Every read of the current meeting in this class goes through load(), so this object is the
     * single source of the meeting.
     */
    private val meetingProvider =
        object : OverridableLoader<MeetingsHandler2>() {
            override fun load() = MeetingsHandler
        }

    /**
     * The user's microphone wish. toggleMicrophone sets it, OPTIMIZED clears it, and
     * initVideoPublisher receives it as the audio flag.
     */
    private var audioEnabled = true

    /**
     * The host activity must implement VelveRexListener, otherwise attaching throws
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VelveRexListener) {
            listener = context
        } else {
            throw ClassCastException("$activity must implement VelveRexFragmentEvents")
        }
    }

    /**
     * Binds every control, attaches its click handler, applies the initial states and starts
     * observing the meeting.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingTabFragment:onCreateView ")
        // Built from the view lifecycle and created again for each new view.
        disposablesHandler = RxJavaDisposablesHandler(viewLifecycleOwner.lifecycle)
        val v = inflater.inflate(R.layout.fragment_meeting_tab, container, false)

        // end button
        hiddenButtonsShadow = v.findViewById(R.id.hidden_buttons_shadow)
        endButton = v.findViewById(R.id.active_meeting_end_button)
        // The end button opens a leave or end-for-all confirmation and does not act directly.
        endButton.setOnClickListener { handleEndButtonClick() }

        toggleSpeakersButton = v.findViewById(R.id.active_meeting_speaker_button)
        toggleSpeakersButton.setOnClickListener {
            toggleSpeakerOutput()
            // Each action in the extra row also toggles that row, so a tap that is made while the
            // row is open closes it.
            toggleButtonsAnimation()
        }

        // camera toggle button
        toggleCameraButton = v.findViewById(R.id.active_meeting_camera_button)
        // Camera taps go through the permission check, which either toggles video or requests
        // CAMERA.
        toggleCameraButton.setOnClickListener { checkCameraPermission() }

        // microphone toggle button
        toggleMicButton = v.findViewById(R.id.active_meeting_mic_button)
        toggleMicButton.setOnClickListener { toggleMicrophone() }

        // flip camera button
        flipButton = v.findViewById(R.id.active_meeting_flip_button)
        flipButton.setOnClickListener {
            // Flipping happens only when a meeting exists, while the refresh and the row toggle
            // run in either case.
            meetingProvider.load().currentMeetingLiveData.value?.let {
                it.cycleCamera()
                VelveRexAnalyticsReporter.reportCameraFlipped(it.isGuestMode, it.sessionId)
            }
            refreshButtonsStates()
            toggleButtonsAnimation()
        }

        // share screen toggle button
        toggleShareScreenButton = v.findViewById(R.id.active_meeting_share_screen_button)
        toggleShareScreenButton.setOnClickListener {
            toggleScreenShare()
            toggleButtonsAnimation()
        }

        // more button
        moreButton = v.findViewById(R.id.active_meeting_more_button)
        // The more button only opens or closes the extra row of flip, speaker and share buttons
        // with their shadow.
        moreButton.setOnClickListener { toggleButtonsAnimation() }

        // The orientation is read once per view creation, so the tap-to-hide handler exists only
        // on views inflated in landscape.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v.findViewById<ConstraintLayout>(R.id.in_meeting_base_layout)?.let {
                it.setOnClickListener {
                    toggleButtonsVisibility()
                }
            }
        }

        // Initial states are drawn before the observer below delivers a meeting. With no current
        // meeting, the buttons keep their layout defaults.
        refreshButtonsStates()

        meetingTitle = v.findViewById(R.id.active_meeting_title)
        // The title is set only when both the meeting and its accountName are non-null. Otherwise
        // the layout text stays.
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            meeting.accountName?.let {
                meetingTitle?.text = it
            }
        }
        participantCountText = v.findViewById(R.id.participant_number)

        backButton = v.findViewById(R.id.active_meeting_back_button)
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the title does not
        // shift.
        if (InfrastructureManager.getInstance().accountData.isBackNavigationEnabled) {
            backButton?.visibility = View.VISIBLE
            backButton?.setOnClickListener { onBackClicked() }
        } else {
            backButton?.visibility = View.INVISIBLE
        }

        // Runs for each meeting value while the view lives. A null meeting skips every
        // subscription through the safe calls.
        meetingProvider.load().currentMeetingLiveData.observe(viewLifecycleOwner) { meeting ->
            meeting
                ?.publisherController
                ?.stateEvents
                ?.observeOn(SchedulerProvider.mainThread())?.let { observable ->
                disposablesHandler.addDisposable(observable.subscribe {
                    onConnectionStateChanged(it.state)
                })
            }

            // Publisher events are not moved to the main thread here, so refreshButtonsOnUi posts
            // the refresh to the UI thread itself.
            meeting
                ?.publisherController
                ?.publisherEvents
                ?.let { observable ->
                    disposablesHandler.addDisposable(observable.subscribe(Consumer {
                        refreshButtonsOnUi()
                    }))
                }

            // Each forced-mute or optimization event carries a reason that picks which dialog
            // showMuteForcedDialog shows.
            meeting
                ?.publisherController
                ?.optimizationEvents
                ?.let { observable ->
                    disposablesHandler.addDisposable(observable.subscribe(Consumer { args: PublisherMuteForcedEventArgs ->
                        showMuteForcedDialog(
                            args.reason
                        )
                    }))
                }

            meeting?.meetingRecordLiveData?.observe(viewLifecycleOwner, Observer { meetingWithParticipants ->
                meetingWithParticipants?.let {
                    // The count selects the plural form and also fills its placeholder. For
                    // example, 3 active participants gives the plural text for 3, formatted with
                    // 3.
                    val number = ParticipantFilter.getActiveParticipants(it).size
                    participantCountText?.text = resources.getQuantityString(R.plurals.active_meeting_participant_number,
                        number, number)
                }

            })
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Clears any fixed orientation on every resume, so the screen may rotate freely while this
        // fragment is shown.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * With permission, a tap made while sharing the screen switches back to camera video through
     * stopVideo. Otherwise it toggles publishing. Without permission it marks video as wanted and
     * requests CAMERA under REQUEST_CODE_PERMISSIONS, the code onActivityResult answers by
     * rebuilding the publisher.
     */
    private fun checkCameraPermission() {
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            if (PermissionManager.getInstance().check(Manifest.permission.CAMERA).isGranted) {
                // if video is being screen shared, we want to the video on,
                // other times just toggle it according to if it is shown or not
                if (meeting.publisherController.isScreenSharing()) {
                    // The wish is set before stopVideo because stopVideo passes it to
                    // initVideoPublisher, which then starts camera video.
                    videoStartRequested = true
                    stopVideo()
                } else {
                    // The wish is the inverse of the current state. If video is published,
                    // hasPublisherVideo is true, so the wish becomes false, matching the toggle
                    // that turns video off.
                    videoStartRequested = !meeting.publisherController.hasPublisherVideo()
                    meeting.publisherController.togglePublishVideo()
                }
                // Checked after the toggle. showCameraErrorDialog itself blocks repeats after its
                // first showing.
                if (meetingProvider.load().shouldShowCameraError) {
                    showCameraErrorDialog()
                }
            } else {
                // Recorded before the permission request, so a later grant can start video without
                // a second tap.
                videoStartRequested = true
                activity?.let {
                    PermissionManager.getInstance().requestPermission(it,
                        Manifest.permission.CAMERA,
                        R.string.active_meeting_no_camera_permission_rational_dialog_title,
                        R.string.active_meeting_no_camera_permission_rational_dialog_msg,
                        R.string.active_meeting_no_camera_permission_settings_dialog_title,
                        R.string.active_meeting_no_camera_permission_settings_dialog_msg,
                        0,
                        REQUEST_CODE_PERMISSIONS)
                }
            }
            // Reports the requested state, even when only a permission request was started.
            VelveRexAnalyticsReporter.reportVideoToggled(videoStartRequested,
                meeting.publisherController.isScreenSharing(), meeting.isGuestMode)
        }

        refreshButtonsStates()
    }

    /**
     * The leave dialog's positive button leaves, and the end-for-all dialog's positive button ends
     * the meeting for everyone. Other tags, and a null tag, match neither branch, so those
     * dialogs' OK buttons only close them.
     */
    override fun onPositiveClicked(dialogTag: String?, dialogId: String?, args: Bundle?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:onOkPressed dialogTag = $dialogTag")
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            if (dialogTag.equals(LEAVE_MEETING_DIALOG)) {
                meeting.leaveMeeting()
            } else if (dialogTag.equals(END_FOR_ALL_MEETING_DIALOG)) {
                meeting.endMeetingForAll()
            }
        }
    }

    override fun onNegativeClicked(dialogTag: String?, dialogId: String?, args: Bundle?) {}

    /**
     * Only the end-for-all dialog has a neutral button. It leaves the meeting without ending it
     * for others.
     */
    override fun onNeutralClicked(dialogTag: String?, dialogId: String?, args: Bundle?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:onNeutralPressed dialogTag = $dialogTag")
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            if (dialogTag.equals(END_FOR_ALL_MEETING_DIALOG)) {
                meeting.leaveMeeting()
            }
        }
    }

    /**
     * Ends screen sharing and rebuilds the camera publisher from current permissions and the
     * stored video and audio wishes. Removing the pending runnable stops a delayed publish from
     * sharing again after the stop. Nulling the projection makes the next share build a new one
     * from the stored grant.
     */
    private fun stopVideo() {
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            mediaProjection = null
            virtualDisplay = null
            handler?.removeCallbacks(publishScreenShareRunnable)
            meeting.stopScreenShare()
            meeting.publisherController.initVideoPublisher(
                PermissionManager.getInstance().check(Manifest.permission.CAMERA).isGranted,
                PermissionManager.getInstance().check(Manifest.permission.RECORD_AUDIO).isGranted,
                videoStartRequested,
                audioEnabled
            )
        }
    }

    /**
     * Chooses by the publisher's current sharing state rather than a local flag, so the button
     * follows the real state.
     */
    private fun toggleScreenShare() {
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            if (meeting.publisherController.isScreenSharing()) {
                stopVideo()
                VelveRexAnalyticsReporter.reportShareScreen(false, meeting.isGuestMode)
            } else {
                startScreenShare()
                VelveRexAnalyticsReporter.reportShareScreen(true, meeting.isGuestMode)
            }
        }
    }

    /**
     * Any mode other than SpeakerPhone switches to SpeakerPhone. Only SpeakerPhone switches back
     * to Handset.
     */
    private fun toggleSpeakerOutput() {
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            meeting.setAudioOutputMode(
                if (meeting.getAudioOutputMode() == OutputMode.SpeakerPhone) OutputMode.Handset else OutputMode.SpeakerPhone)
        }

        refreshButtonsStates()
    }

    /**
     * The audio wish is the inverse of the current audio state and is set before either path. A
     * permission request therefore leaves the wish stored for onActivityResult to apply.
     */
    private fun toggleMicrophone() {
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            audioEnabled = !meeting.publisherController.hasPublisherAudio()
            val hasAudioPermission = PermissionManager.getInstance().check(Manifest.permission.RECORD_AUDIO).isGranted
            if (hasAudioPermission) {
                meeting.publisherController.togglePublishAudio()
            } else {
                activity?.let {
                    PermissionManager.getInstance().requestPermission(it,
                        Manifest.permission.RECORD_AUDIO,
                        R.string.active_meeting_no_record_audio_permission_rational_dialog_title,
                        R.string.active_meeting_no_record_audio_permission_rational_dialog_msg,
                        R.string.active_meeting_no_record_audio_permission_settings_dialog_title,
                        R.string.active_meeting_no_record_audio_permission_settings_dialog_msg,
                        0,
                        REQUEST_CODE_PERMISSIONS)
                }
            }
            VelveRexAnalyticsReporter.reportMicToggled(audioEnabled, meeting.isGuestMode)
        }

        refreshButtonsStates()
    }

    /**
     * Recomputes every button from the meeting. With no current meeting nothing changes.
     */
    private fun refreshButtonsStates() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingTabFragment:refreshButtonsStates")
        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            val isMicOn = meeting.publisherController.publisherState?.isPinned ?: false
            val isSelectedAsMain = meeting.publisherController.publisherState?.isMainViewLocked?.let { locked ->
                locked && !meeting.publisherController.isScreenSharing()
            }
                ?: false
            val hasAudioPermission =
                PermissionManager.getInstance().check(Manifest.permission.RECORD_AUDIO).isGranted
            val hasVideoPermission =
                PermissionManager.getInstance().check(Manifest.permission.CAMERA).isGranted

            // if we are in a process of connection disable all buttons
            val showButtons = meeting.publisherController.connectionStateValue != ConnectionState.CONNECTING
                    && meeting.publisherController.connectionStateValue != ConnectionState.DISCONNECTED

            toggleMicButton.isEnabled = !hasAudioPermission || showButtons
            toggleMicButton.isActivated = hasAudioPermission && toggleMicButton.isEnabled
            toggleMicButton.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(toggleMicButton.context,
                    if (isMicOn) R.drawable.active_meeting_mic_on else R.drawable.active_meeting_mic_off),
                null, null)
            toggleCameraButton.isEnabled = !hasVideoPermission || showButtons
            toggleCameraButton.isSelected = isSelectedAsMain
            toggleCameraButton.isActivated = hasVideoPermission && toggleCameraButton.isEnabled
            toggleShareScreenButton.isSelected = meeting.publisherController.isScreenSharing()
            toggleSpeakersButton.isSelected = meeting.getAudioOutputMode() == OutputMode.SpeakerPhone
            // Flip works only while camera video is published and no screen is being shared.
            flipButton.isEnabled = meeting.publisherController.hasPublisherVideo() && !meeting.publisherController.isScreenSharing()
        }
    }

    /**
     * If another participant already shares, shows the occupied dialog and stops. Otherwise it
     * reuses a live projection, rebuilds one from a stored consent grant, or starts the system
     * consent intent under REQUEST_CODE_SHARE_SCREEN, which onActivityResult routes to
     * onShareScreenResult.
     */
    private fun startScreenShare() {
        meetingProvider.load().currentMeetingLiveData.value?.getScreenShareParticipant()?.let {
            showShareScreenOccupiedDialog(it)
            return
        }
        // Created lazily and kept, so the system service is looked up only once per fragment.
        if (projectionManager == null) {
            projectionManager =
                requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        }

        if (mediaProjection != null) {
            setUpVirtualDisplay()
        } else if (resultCode != null && resultData != null) {
            createMediaProjection()
            setUpVirtualDisplay()
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "MeetingTabFragment:screenShare Requesting confirmation")
            activity?.startActivityForResult(projectionManager!!.createScreenCaptureIntent(),
                REQUEST_CODE_SHARE_SCREEN)
        }
    }

    /**
     * Permissions are read fresh because the user may have just granted or denied them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:onActivityResult requestCode = $requestCode resultCode = $resultCode")
        val hasVideoPermission =
            PermissionManager.getInstance().check(Manifest.permission.CAMERA).isGranted
        val hasAudioPermission =
            PermissionManager.getInstance().check(Manifest.permission.RECORD_AUDIO).isGranted
        when (requestCode) {
            // Rebuilds the publisher from current grants and the stored wishes.
            REQUEST_CODE_PERMISSIONS -> {
                meetingProvider.load().currentMeetingLiveData.value?.publisherController?.let { publisherController ->
                    // don't change the published state if sharing screen and camera permission is not granted
                    if (publisherController.isScreenSharing() && !hasVideoPermission) return
                    meetingProvider.load().currentMeetingLiveData.value?.publisherController?.initVideoPublisher(
                        hasVideoPermission,
                        hasAudioPermission,
                        videoStartRequested,
                        audioEnabled
                    )
                }
            }
            REQUEST_CODE_SHARE_SCREEN -> onShareScreenResult(resultCode, data)
            else -> return
        }
    }

    @VisibleForTesting
    fun refreshButtonsOnUi() {
        activity?.let {
            it.runOnUiThread { refreshButtonsStates() }
        }
    }

    /**
     * The dialog reports to this fragment, but its tag matches no branch in onPositiveClicked, so
     * OK only closes it. Buttons are refreshed afterwards to show the failed state.
     */
    private fun showPublisherConnectionFailed() {
        BaseDialogFragment.getInstance(getString(R.string.activity_join_meeting_general_error_title),
            getString(R.string.activity_join_meeting_general_error_text),
            getString(R.string.activity_join_meeting_error_button),
            null,
            null,
            this).show(parentFragmentManager, PUBLISHER_CONNECTION_FAILED_DIALOG)
        refreshButtonsStates()
    }

    private fun onConnectionStateChanged(state: ConnectionState) {
        // In OPTIMIZED, both wishes are cleared, so any later publisher rebuild starts with audio
        // and video off.
        if (state == ConnectionState.OPTIMIZED) {
            audioEnabled = false
            videoStartRequested = false
        }
        // Every state ends in a button refresh. CONNECTED refreshes through onPublisherAdded, and
        // CONNECTION_FAILED refreshes after showing the failure dialog.
        when (state) {
            ConnectionState.CONNECTED -> onPublisherAdded()
            ConnectionState.CONNECTION_FAILED -> showPublisherConnectionFailed()
            else -> refreshButtonsStates()
        }
    }

    private fun showCameraErrorDialog() {
        if (cameraErrorShown) return

        LoggerProvider.getLogger().logWarning(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:showCameraErrorDialog")
        val dialog = BaseDialogFragment.getInstance(getString(R.string.camera_error_title),
            getString(R.string.camera_error_text),
            getString(R.string.general_OK),
            null,
            null,
            this)

        dialog.show(parentFragmentManager, CAMERA_ERROR_DIALOG)

        // Set only after show, so the flag records a dialog actually handed to the fragment
        // manager.
        cameraErrorShown = true
    }

    private fun showLeaveMeetingDialog() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:showLeaveMeetingDialog")
        BaseDialogFragment.getInstance(getString(R.string.meeting_leave_dialog_title),
            getString(R.string.meeting_leave_dialog_text),
            getString(R.string.meeting_leave_dialog_leave),
            getString(R.string.general_Cancel),
            null,
            this).show(parentFragmentManager, LEAVE_MEETING_DIALOG)
    }

    /**
     * A meeting owner gets the end-for-all dialog with a neutral leave choice. A non-owner, or a
     * meeting whose owner value is null, gets the plain leave dialog. With no current meeting, the
     * activity is asked to finish.
     */
    private fun handleEndButtonClick() {
        meetingProvider.load().currentMeetingLiveData.value ?: run {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "MeetingTabFragment:endButtonClick - active meeting null")
            activity?.finish()
        }

        meetingProvider.load().currentMeetingLiveData.value?.owner?.let { isModerator ->
            if (isModerator) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "MeetingTabFragment: end for all dialog")
                BaseDialogFragment.newInstanceWithNeutral(
                    getString(R.string.meeting_end_for_all_dialog_title),
                    getString(R.string.meeting_end_for_all_dialog_text),
                    getString(R.string.meeting_end_for_all_dialog_end_for_all),
                    getString(R.string.general_Cancel),
                    getString(R.string.meeting_end_for_all_dialog_leave),
                    null, this).show(parentFragmentManager, END_FOR_ALL_MEETING_DIALOG)
            } else {
                showLeaveMeetingDialog()
            }
        } ?: run {
            showLeaveMeetingDialog()
        }
    }

    /**
     * Leaves the meeting screen for multitasking. When this activity is the task root, the main
     * navigation activity is started first, so finishing does not leave the task without a screen.
     */
    private fun onBackClicked() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "MeetingTabFragment:onBackClicked start multitasking")
        VelveRexAnalyticsReporter.reportMultitasking()
        activity?.let {
            if (it.isTaskRoot) {
                startActivity(Intent(it, MainNavigationActivity::class.java))
            }
        }
        activity?.finish()
    }

    /**
     * A cancelled consent stores nothing. A granted one is stored before the occupied check, so a
     * later attempt can reuse it without another consent prompt.
     */
    private fun onShareScreenResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "MeetingTabFragment:onShareScreenActivityResult User cancelled")
            return
        }

        this.resultCode = resultCode
        this.resultData = data

        meetingProvider.load().currentMeetingLiveData.value?.getScreenShareParticipant()?.let {
            showShareScreenOccupiedDialog(it)
            return
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:onShareScreenActivityResult Starting screen capture")
        createMediaProjection()
        setUpVirtualDisplay()
    }

    /**
     * Precondition: resultCode and resultData are both set, otherwise the force-unwraps throw.
     * Each call replaces mediaProjection with a new projection from the stored grant.
     */
    private fun createMediaProjection() {
        if (projectionManager == null) {
            projectionManager =
                requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        }
        mediaProjection =
            projectionManager!!.getMediaProjection(resultCode!!, resultData!!)
    }

    /**
     * The flag is cleared first, so the delayed runnable will skip publishing. Audio goes out with
     * the share only if it was already being published, and the permission is passed separately.
     */
    private fun publishScreenShare() {
        publishScreenShareNeeded = false

        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            val hasAudioPermission = PermissionManager.getInstance().check(Manifest.permission.RECORD_AUDIO).isGranted
            val publishAudio: Boolean = meeting.publisherController.hasPublisherAudio()
            meeting.publisherController.publishScreenShare(hasAudioPermission, publishAudio, shareScreenImageReader,
                mediaProjection, virtualDisplay)
        }
    }

    /**
     * Sizes the capture to the full default display. For example, a 1080x2340 screen at 440 dpi
     * gives a 1080x2340 RGBA_8888 ImageReader holding up to MAX_BUFFERS_IMAGE_READER images, and a
     * virtual display of the same size and density.
     */
    @SuppressLint("WrongConstant")
    private fun setUpVirtualDisplay() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:setUpVirtualDisplay")

        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val screenDensity = metrics.densityDpi
        val defaultDisplay = requireActivity().windowManager.defaultDisplay
        val size = Point()
        defaultDisplay.getSize(size)

        // Set before the display is created, so the delayed runnable publishes unless onResumed's
        // publish has already cleared it.
        publishScreenShareNeeded = true

        shareScreenImageReader =
            ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, MAX_BUFFERS_IMAGE_READER)

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:setUpVirtualDisplay Setting up a VirtualDisplay: " + size.x + "x" + size.y + " (" + screenDensity + ")")
        // AUTO_MIRROR makes the virtual display show the content of the default display.
        val flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
        virtualDisplay = mediaProjection!!.createVirtualDisplay("ScreenCapture",
            size.x,
            size.y,
            screenDensity,
            flags,
            this.shareScreenImageReader.surface,
            object : VirtualDisplay.Callback() {
                override fun onResumed() {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "MeetingTabFragment:setUpVirtualDisplay:VirtualDisplay.Callback:onResumed")

                    // Publishes only while a display reference exists. After stopVideo has nulled
                    // it, a late resume does nothing.
                    if (virtualDisplay != null) {
                        publishScreenShare()
                    }
                }
            },
            null)

        // Any earlier pending publish is removed, then a new Handler on the calling thread's
        // looper posts the runnable after SCREEN_SHARE_DELAY_MILI. The runnable publishes only if
        // onResumed has not done so already.
        handler?.removeCallbacks(publishScreenShareRunnable)
        handler = Handler()
        handler?.postDelayed(publishScreenShareRunnable, SCREEN_SHARE_DELAY_MILI)
    }

    /**
     * Chooses the dialog text from the optimization reason. When the meeting reports media not
     * ready, nothing is shown. With no current meeting, the dialog is still shown.
     */
    private fun showMuteForcedDialog(optimization: MeetingOptimization) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "MeetingTabFragment:onPublisherMuteForced reason=$optimization")

        meetingProvider.load().currentMeetingLiveData.value?.let { meeting ->
            if (!meeting.isMediaReady) {
                LoggerProvider.getLogger().logInfoMessage(
                    Logger2.LogCategory.MEETINGS,
                    "Not showing mute forced dialog because the app is not in foreground. A toast should appear instead"
                )
                return
            }
        }

        when (optimization) {
            // let runs on a nullable value, so the block always runs, and a missing timeout falls
            // back to 1 for both the plural choice and its number. For example, a timeout of 30
            // gives the plural text for 30.
            MeetingOptimization.PUBLISHER_OPTIMIZATIONS -> meetingProvider.load().currentMeetingLiveData.value?.publisherController?.getStreamTimeout()?.toInt().let { streamTimeout ->
                val titleRes = R.string.publisher_join_muted_dialog_title
                val messageRes = resources.getQuantityString(
                    R.plurals.publisher_join_muted_publisher_optimization_dialog_text, streamTimeout
                        ?: 1, streamTimeout ?: 1)
                val buttonRes = R.string.publisher_join_muted_dialog_button
                showMuteDialog(getString(titleRes), messageRes, getString(buttonRes))
            }
            // Same pattern as above with the minimum participant count. For example, 50 selects
            // and fills the plural for 50, and null uses 1.
            MeetingOptimization.LARGE_MEETING -> meetingProvider.load().currentMeetingLiveData.value?.publisherController?.joinMutedMinParticipants?.toInt().let { minParticipants ->
                val titleRes = R.string.publisher_join_muted_dialog_title
                val messageRes = resources.getQuantityString(
                    R.plurals.publisher_join_muted_large_meeting_dialog_text, minParticipants
                        ?: 1, minParticipants ?: 1)
                val buttonRes = R.string.publisher_join_muted_dialog_button
                showMuteDialog(getString(titleRes), messageRes, getString(buttonRes))
            }
            MeetingOptimization.MUTE_FORCED_STREAM -> {
                val titleRes = R.string.mute_forced_stream_alert_title
                val messageRes = R.string.mute_forced_stream_alert_content
                val buttonRes = R.string.mute_forced_stream_alert_ok_button
                showMuteDialog(getString(titleRes), getString(messageRes), getString(buttonRes))
            }
            MeetingOptimization.MUTE_FORCED_ALL -> {
                val titleRes = R.string.mute_forced_all_alert_title
                val messageRes = R.string.mute_forced_all_alert_content
                val buttonRes = R.string.mute_forced_all_alert_ok_button
                showMuteDialog(getString(titleRes), getString(messageRes), getString(buttonRes))
            }
            else -> { //do nothing
            }
        }
    }

    /**
     * All forced-mute dialogs share one tag, and onPositiveClicked ignores that tag, so OK only
     * closes them.
     */
    private fun showMuteDialog(title: String, message: String, buttonText: String) {
        val dialog = BaseDialogFragment.getInstance(title, message, buttonText, null, null, this)
        dialog.show(parentFragmentManager, PUBLISHER_MUTE_FORCED_DIALOG)
    }

    /**
     * Names the participant already sharing, resolved through the contact number and identifier
     * caches.
     */
    private fun showShareScreenOccupiedDialog(participant: ParticipantStream) {
        BaseDialogFragment.getInstance(getString(R.string.meeting_share_screen_occupied_dialog_title),
            getString(R.string.meeting_share_screen_occupied_dialog_text,
                MeetingParticipantUtils.getParticipantDisplayName(participant,
                    ContactLookup.getContactsNumbersCache(),
                    ContactLookup.getContactsUniqueIdentifierCache(),
                    requireContext())),
            getString(R.string.meeting_share_screen_occupied_dialog_got_it),
            null,
            null,
            this)
            .show(parentFragmentManager, SHARE_SCREEN_OCCUPIED_DIALOG)
    }

    /**
     * Delayed fallback publish posted by setUpVirtualDisplay. It acts only while
     * publishScreenShareNeeded is still true.
     */
    private val publishScreenShareRunnable = Runnable {
        if (publishScreenShareNeeded) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "MeetingTabFragment:publishScreenShareRunnable need to publish")
            publishScreenShare()
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "MeetingTabFragment:publishScreenShareRunnable no need to publish (already published )")
        }
    }

    /**
     * Runs when the publisher connects, so the buttons leave their disabled connecting state.
     */
    private fun onPublisherAdded() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingTabFragment:onPublisherAdded")
        refreshButtonsStates()
    }

    /**
     * Landscape base-layout tap. If the extra row is open, the first tap only closes it. Otherwise
     * the four main buttons slide out, becoming GONE when their animation ends, or slide back in.
     * endButton stands for the visibility of all four.
     */
    private fun toggleButtonsVisibility() {

        if (flipButton.isVisible) {
            toggleButtonsAnimation()
        } else {
            val fadeButtonsArray = arrayOf(toggleCameraButton, toggleMicButton, endButton, moreButton)

            if (!endButton.isGone) {
                fadeButtonsArray.asList().onEach {
                    val anim = AnimationUtils.loadAnimation(context, (R.anim.position_to_right))
                    anim.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            // GONE is set at animation end, so the slide-out animation stays
                            // visible while it plays.
                            it.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })

                    it.startAnimation(anim)
                }
            } else {
                fadeButtonsArray.asList().onEach {
                    it.startAnimation(AnimationUtils.loadAnimation(context, (R.anim.left_to_position)))
                    // Visibility is set right after the slide-in starts, so the views appear and
                    // animate from their start position.
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * flipButton stands for the visibility of all four extra views. Fading in sets alpha to 0 and
     * VISIBLE before animating to 1. Fading out sets GONE only when the animation ends.
     */
    private fun toggleButtonsAnimation() {

        val animationDuration: Long = 945L
        val fadeButtons = arrayOf(flipButton, toggleSpeakersButton, toggleShareScreenButton, hiddenButtonsShadow)

        if (flipButton.isGone) {
            fadeButtons.asList().onEach { view ->
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.animate()
                    .alpha(1f)
                    .setDuration(animationDuration)
                    .setListener(null)
            }

        } else {

            fadeButtons.asList().onEach { view ->
                view.animate()
                    .alpha(0f)
                    .setDuration(animationDuration)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.visibility = View.GONE
                        }
                    })
            }
        }
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell the screen-capture consent result from
         * permission results.
         */
        private const val REQUEST_CODE_SHARE_SCREEN = 945
        private const val REQUEST_CODE_PERMISSIONS = 100

        // screen share constants
        private const val MAX_BUFFERS_IMAGE_READER = 2
        /**
         * Delay in milliseconds before the fallback publish runs after a virtual display is set
         * up.
         */
        private const val SCREEN_SHARE_DELAY_MILI = 2000L

        /**
         * Dialog tags, used both for the fragment manager and to pick the action in the dialog
         * listener callbacks.
         */
        private const val CAMERA_ERROR_DIALOG = "CAMERA_ERROR_DIALOG"
        private const val LEAVE_MEETING_DIALOG = "LEAVE_MEETING_DIALOG"
        private const val END_FOR_ALL_MEETING_DIALOG = "END_FOR_ALL_MEETING_DIALOG"
        private const val PUBLISHER_CONNECTION_FAILED_DIALOG = "PUBLISHER_CONNECTION_FAILED_DIALOG"
        private const val PUBLISHER_MUTE_FORCED_DIALOG = "PUBLISHER_MUTE_FORCED_DIALOG"
        private const val SHARE_SCREEN_OCCUPIED_DIALOG = "SHARE_SCREEN_OCCUPIED_DIALOG"
    }
}
