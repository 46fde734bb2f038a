/*
 * Runs the in-call screen and keeps it in step with the call manager. Bus events for call state,
 * device state, call parameters and JalvoToInfo reports arrive through the @Subscribe handlers.
 * Each handler either closes the screen through finishPendingInCall or calls refreshUiContent,
 * which shows either the audio view or the incoming-waiting view in a single container. Transfers,
 * adding a call and merging work through screens started for a result with the request codes
 * below; closeOpenTopViewsAndActivities finishes those screens when the active call changes or
 * ends. The park flow, the rating prompt and the shared visibility LiveData hang off the same
 * lifecycle, and the bus is registered only when onCreate finds an active call.
 */
package com.solvidor.timetocall.calls.in_call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallParameterStateChangeNotification;
import com.solvidor.calls.CallParkState;
import com.solvidor.calls.JalvoToInfo;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.DeviceStateChangeNotification;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.activities.CallFailedActivity;
import com.solvidor.timetocall.apps_center.call_notes.InCallCallNoteSlidingDrawer;
import com.solvidor.timetocall.calls.in_call.transfer.TransferHelpActivity;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.rateThisCall.RateThisCallFeedbackActivity;
import com.solvidor.timetocall.ui.OverlayBase;
import com.solvidor.timetocall.ui.ToastHelper;
import com.solvidor.timetocall.ui.contacts.InCallChooseContactActivity;

import app.analytics2.AnalyticsTracker;
import com.squareup.otto.Subscribe;
import app.chat.ActivityUtils;
import app.chat.ContactsUtils;
import app.chat.OverridableLoader;
import app.chat.ResponseWatchdog;
import lookup.ContactLookup;
import app.events.AppSingleton;
import app.incall.InCallCallbacks;
import app.incall.InCallIncomingWaitingUi;
import app.incall.InCallView;
import app.inappupdate.InAppUpdatesManager;
import app.launch.CallLauncher;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import power.WakeLockManager;
import app.rating.RateCallHistory;
import app.rating.RateThisCall;

import contacts2.Contact;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InCallActivity extends AppCompatActivity implements InCallView, InCallCallbacks, OverlayBase.OverlayListener {

    /**
     * View used for INCOMING_WAITING mode. It is built and inflated in initiateUiElements and
     * refreshed by createWaitingCallLayout.
     */
    private InCallIncomingWaitingUi waitingCallView;

    /**
     * Static, so every instance writes the same value: true from onStart and false from onStop.
     * postValue delivers the update later on the main thread, so isInCallVisible can briefly
     * return the previous value, and it returns false before any instance has started.
     */
    private static final MutableLiveData<Boolean> activityVisible = new MutableLiveData<>();

    /**
     * Used only to read the block-incoming-calls setting in isBlockIncomingCall.
     */
    private final CallLauncher callLauncher = new CallLauncher();
    /**
     * Non-null only while the park-success dialog exists. finishInCall checks it to delay finish()
     * until the dialog is dismissed, and resetParkDialog and clearDialogAndNotifyPresenter set it
     * back to null.
     */
    private AlertDialog parkDialog;
    /**
     * Last number read by readPhoneNumberFromIntent. Callers call toString() on it right after
     * reading, so a result intent must carry the INTENT_PHONE_NUMBER extra.
     */
    private CharSequence phoneNumber;
    /**
     * Created lazily in onResume and released and nulled in onPause, so each resume acquires a
     * fresh lock.
     */
    private WakeLockManager.WakeLock wakeLock;
    /**
     * Built only in initiateUiElements. It stays null when onCreate finishes early because no call
     * is active, which is why cleanInCall, onWindowFocusChanged and clearDialogAndNotifyPresenter
     * check it.
     */
    private InCallAudioUi presenter;
    /**
     * Sliding call-note drawer from the layout. finishInCall delays finishing while it is open.
     */
    private InCallCallNoteSlidingDrawer callNoteDrawer;
    /**
     * Shared by the audio UI and the waiting-call UI, which both receive it in their constructors.
     */
    private InCallAppCenterUi bottomSheet;
    /**
     * Active call seen by the previous refreshUiContent run. Comparing it with the manager's
     * current active call detects that the call changed. It also scopes the statistics shown by
     * updateOnScreenCallStatistics.
     */
    private CallSessionManager activeCall;
    /**
     * Latest quality report per call ID. Before each insert it is pruned to the IDs of the active
     * call's participants, so it holds one entry per participant shown.
     */
    private Map<String, JalvoToInfo> callStatistics = new HashMap<>(2);
    private RateThisCall rateCallTracker;
    private RateCallHistory callDurationTracker;
    /**
     * Call ID stored when a call ends without a general error. finishPendingInCall hands it to
     * finishInCall and then resets it to "".
     */
    private String pendingCallId = "";
    /**
     * Trace ID of the ended call. It is passed to the rating screen as HDAP_TRACE_ID and reset to
     * null by finishPendingInCall.
     */
    private String pendingHdapTraceId = null;
    /**
     * Activity-private preferences holding the TRANSFER_HELP_SHOWN flag. They are assigned only
     * when onCreate finds an active call.
     */
    private SharedPreferences preferences;
    /**
     * Number chosen for the latest transfer result. It is kept so showTransferSuccessDialog can
     * name the target once the transfer is accepted.
     */
    private String transferNumber;

    /**
     * Request codes for screens started for a result. onActivityResult routes on them,
     * closeOpenTopViewsAndActivities finishes screens by them, and getTransferTypeName maps them
     * to analytics names.
     */
    private static final int TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH = 101;
    private static final int TRANSFER_REQUEST_CODE_ANSWER_HOLD = 102;
    private static final int TRANSFER_REQUEST_CODE = 103;
    private static final int TRANSFER_MERGE_REQUEST_CODE = 104;
    private static final int TRANSFER_HELP_REQUEST_CODE = 105;

    /**
     * Extra under which the transfer help screen returns the request code to continue with.
     */
    private static final String TRANSFER_REQUEST_EXTRA = "TRANSFER_REQUEST_EXTRA";

    /**
     * Armed for 1000 in hangupActiveCall. It is cancelled by the next call state notification and
     * in onDestroy.
     */
    private final ResponseWatchdog hangupTimer = new ResponseWatchdog();

    /**
     * Loader that returns this activity. onCreate uses it to reach the activity-scoped
     * preferences.
     */
    private final OverridableLoader<Activity> activityProvider = new OverridableLoader<Activity>() {
        @Override
        public Activity load() {
            return InCallActivity.this;
        }
    };

    /**
     * Decides whether the screen should stay open. No active call gives false, and a merged call
     * with more than one participant gives true. With a single participant, an incoming call that
     * is still Ringing gives false and every other state gives true. Example: count 1 with an
     * incoming Ringing participant returns false.
     */
    protected boolean isInCallActive() {
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();

        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:isInCallActivityInActiveState() - enter");
        if (activeCall == null) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:isInCallActivityInActiveState() active call is null. No active calls.");
            return false;
        } else if (activeCall.count() > 1) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:isInCallActivityInActiveState() active call is a merged call. always active");
            return true;

        } else {
            // For a single call, only the first participant's direction and state are checked.
            Participant activeParticipant = activeCall.getParticipants().get(0);
            if (activeParticipant.isIncoming() && activeParticipant.getCallState() == Participant.CallState.Ringing) {
                LoggerProvider.getLogger()
                        .logDebugMessage(LogCategory.ACTIVITIES,
                                "InCallActivity:isInCallActivityInActiveState() active call has ended and only an incoming call exists. Incoming call activity will be opened.");
                return false;
            } else {
                LoggerProvider.getLogger()
                        .logDebugMessage(LogCategory.ACTIVITIES,
                                "InCallActivity:isInCallActivityInActiveState() InCall is active");
                return true;
            }
        }
    }

    /**
     * Called when the park dialog is displayed to the user.
     *
     * @param dialogInterface is the dialog that was displayed.
     */
    private void onParkDialogShown(DialogInterface dialogInterface) {
        // Runs from the show listener set in onParkStateChanged, so the typeface is applied to the
        // dialog after it is shown. It uses the parkDialog field rather than the passed interface.
        ActivityUtils.applyDialogTypeface(parkDialog, getApplicationContext());
    }

    /**
     * Called when the park dialog is dismissed.
     *
     * @param dialogInterface is the dialog that was dismissed.
     */
    private void onParkDialogDismissed(DialogInterface dialogInterface) {
        // Dismissing the dialog in any way goes through resetParkDialog, so the parked call is
        // hung up.
        resetParkDialog();
    }

    /**
     * Called when the positive button of the park dialog is clicked.
     *
     * @param dialogInterface is the dialog that was clicked.
     * @param which           the clicked button.
     */
    private void onParkDialogConfirmed(DialogInterface dialogInterface, int which) {
        // Pressing the positive button ends the same way as a dismissal: the field is cleared and
        // the active call is hung up.
        resetParkDialog();
    }

    /**
     * Observe the park state of the active call.
     */
    @Override
    public void parkCall() {
        // Assumes an active call exists, because getActiveCall() is dereferenced without a check.
        // The observer is bound to this activity's lifecycle. It then dials the park service.
        CallsManager.getInstance().getActiveCall().getParkStateLiveData().observe(this, this::onParkStateChanged);
        CallsManager.getInstance().dialParkService();
    }

    /**
     * Called when the park state is changed.
     *
     * @param callParkState The new park state.
     */
    private void onParkStateChanged(CallParkState callParkState) {
        // Only SUCCESSFUL and FAILED are handled; other park states are ignored. Success shows a
        // dialog titled with the park ID, and closing that dialog hangs up the call. Failure shows
        // a toast and hangs up at once. Each outcome is reported to analytics.
        if (callParkState.getParkState() == CallParkState.ParkState.SUCCESSFUL) {
            LoggerProvider.getLogger()
                    .logInfoMessage(LogCategory.ACTIVITIES, "InCallActivity park state SUCCESSFUL");
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(this, R.style.SolvidorAlertGeneralDialogStyle);
            dialogBuilder.setTitle(getString(R.string.in_call_park_dialog_title, callParkState.getParkId()));
            dialogBuilder.setMessage(R.string.in_call_park_dialog_message);
            dialogBuilder.setOnDismissListener(this::onParkDialogDismissed);
            dialogBuilder.setPositiveButton(R.string.general_Got_it, this::onParkDialogConfirmed);
            // With cancelable false, the back key and outside touches do not close the dialog, so
            // the Got it button or code has to close it, which then triggers the hang-up.
            dialogBuilder.setCancelable(false);
            parkDialog = dialogBuilder.create();
            // The show listener is set on the created dialog rather than on the builder, after
            // parkDialog is assigned, because onParkDialogShown reads that field.
            parkDialog.setOnShowListener(this::onParkDialogShown);
            parkDialog.show();
            reportPark(true);
        } else if (callParkState.getParkState() == CallParkState.ParkState.FAILED) {
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "InCallActivity park state failed");
            ToastHelper.makeToastWithText(this, 2131232083, getString(R.string.in_call_park_failed), Toast.LENGTH_LONG);
            hangupActiveCall();
            reportPark(false);
        }
    }

    /**
     * Reset the dialog and hang up the active call.
     */
    private void resetParkDialog() {
        // The field is cleared before hanging up. If it stayed set, a later finishInCall would
        // attach its finish() to a dialog that is already gone and the screen would never close.
        parkDialog = null;
        hangupActiveCall();
    }

    /**
     * Hangs up the active call, if there is one.
     */
    private void hangupActiveCall() {
        // Reads the manager's current active call rather than the cached field, so a call that
        // changed since the last refresh is still the one hung up.
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        if (activeCall == null) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onEndButtonClicked() - active call is NULL");
            return;
        }
        // The watchdog is armed before the hangup request. A state notification that arrives
        // during the hangup then still finds it running and cancels it.
        hangupTimer.start("InCallActivity:hangupActiveCall()", 1000);
        activeCall.hangup(false, false);
    }

    /**
     * Update the current participant.
     */
    private void updateCurrentParticipant() {
        // Uses the cached activeCall that refreshUiContent last stored. With no call or no
        // participants, the drawer keeps its previous participant.
        if (activeCall == null || activeCall.getParticipants().isEmpty()) {
            return;
        }
        Participant currentParticipant = activeCall.getParticipants().get(0);
        callNoteDrawer.setCurrentParticipant(currentParticipant);
    }


    /**
     * Refreshes the UI according to the state of the active and waiting calls.
     */
    private void refreshUiContent() {
        // A single Idle participant with no waiting call leaves the UI untouched. Otherwise, a
        // change of active call closes the transfer screens and the park dialog. An incoming
        // Ringing waiting call switches to the waiting view. Any other case rebuilds the audio UI
        // for a single call or for an active-plus-waiting pair. Example: the active call is
        // connected and the waiting call is outgoing, so createWaitingCallUi runs and the AUDIO
        // view is shown.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:refreshUIContent() enter");
        if (isActiveCallIdle()) {
            LoggerProvider.getLogger()
                    .logInfoMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:refreshUIContent() active call is idle, exiting");
            return;
        }
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:refreshUIContent() ");

        CallSessionManager acActiveCall = CallsManager.getInstance().getActiveCall();
        CallSessionManager acWaitingCall = CallsManager.getInstance().getWaitingCall();

        // On the first refresh the cache is null, so nothing is closed. Screens close only when a
        // previously seen call has been replaced or has gone.
        if (activeCall != null && acActiveCall != activeCall) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:refreshUIContent() Closing add call/transfer call because active call ended.");
            closeOpenTopViewsAndActivities();
        }
        // The cache is updated only after the comparison, so the next refresh compares against
        // this call.
        activeCall = acActiveCall;

        Participant waitingParticipant = null;
        if (acWaitingCall != null) {
            // Only the waiting call's first participant decides whether it counts as an incoming
            // prompt.
            waitingParticipant = acWaitingCall.getParticipants().get(0);
        }

        boolean isIncomingWaitingCall =
                        waitingParticipant != null && waitingParticipant.isIncoming()
                                && waitingParticipant.getCallState() == Participant.CallState.Ringing;
        if (isIncomingWaitingCall) {
            // Transfer and contact screens opened over the active call are closed first, so they
            // do not hide the answer prompt.
            closeOpenTopViewsAndActivities();
            createWaitingCallLayout();
            return;
        }

        if (acWaitingCall == null) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:refreshUIContent() waitingCall is null");

            // When neither call exists, the audio UI is not rebuilt, but the AUDIO view is still
            // selected below.
            if (acActiveCall != null) {
                presenter.createSingleCallUi(acActiveCall);
            }
        } else {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:refreshUIContent() waitingCall is not null: "
                                    + acWaitingCall.getFarEndDispalyName());
            presenter.createWaitingCallUi(acActiveCall, acWaitingCall);
        }
        // The view switch comes after the presenter is rebuilt, so the container shows the updated
        // audio view.
        changeToView(InCallMode.AUDIO);
        updateCurrentParticipant();
    }

    /**
     * Selects the waiting-call view first and then refreshes its content.
     */
    private void createWaitingCallLayout() {
        LoggerProvider.getLogger().logMessage("InCallActivity:createWaitingCallLayout() invoked");
        changeToView(InCallMode.INCOMING_WAITING);
        waitingCallView.refresh();
    }

    /**
     * Shows the view of the given mode in the in-call container, if it is not shown already.
     *
     * @param mode the view to show.
     */
    private void changeToView(InCallMode mode) {
        // The container holds one child, and only the first child is compared with the wanted
        // view. FLAG_KEEP_SCREEN_ON is cleared on every call, whether or not the view changes.
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:changeToView() changing to view: " + mode);
        LinearLayout container = findViewById(R.id.in_call_container_layout);
        View currentView = container.getChildAt(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view;
        switch (mode) {
            case AUDIO:
                view = presenter.getView();
                break;
            case INCOMING_WAITING:
                view = waitingCallView.getView();
                break;
            default:
                view = null;
                break;
        }
        // A reference comparison means a refresh that keeps the same mode does not detach and
        // re-add the view.
        if (view != currentView) {
            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * Logs the Call Waiting analytics event with Action Answer and Answer Type End. Any exception
     * is caught and logged, so an analytics failure cannot stop onAnswerAndEnd.
     */
    private void reportAnswerAndEnd() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Action", "Answer");
            params.put("Answer Type", "End");
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:reportAnswerAndEnd() - sending to Analytics event: " + "Call Waiting");
            AnalyticsTracker.getInstance().logEventWithParams("Call Waiting", params);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                            "InCallActivity:reportAnswerAndEnd() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Same event as above with Answer Type Hold. Exceptions are caught so onAnswerAndHold
     * continues.
     */
    private void reportAnswerAndHold() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Action", "Answer");
            params.put("Answer Type", "Hold");
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:reportAnswerAndHold() - sending to Analytics event: " + "Call Waiting");
            AnalyticsTracker.getInstance().logEventWithParams("Call Waiting", params);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                            "InCallActivity:reportAnswerAndHold() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Logs the Call Waiting event with Action Decline only. Failures are logged and swallowed.
     */
    private void reportDecline() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Action", "Decline");
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:reportDecline() - sending to Analytics event: " + "Call Waiting");
            AnalyticsTracker.getInstance().logEventWithParams("Call Waiting", params);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                            "InCallActivity:reportDecline() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Bus handler with three outcomes. If the screen should close and the end reason is not
     * transferAccepted, a general error opens the call-failed screen and finishes, and other
     * reasons only record duration and store the pending IDs. An accepted blind or voicemail
     * transfer shows the success toast. Anything else blocks a ringing waiting call or refreshes
     * the UI.
     */
    @Subscribe
    public void onCallStateChangeNotification(CallStateChangeNotification notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:onCallStateChangeNotification() notification = " + notification);

        // Any call state change counts as the response to a pending hang-up, so the watchdog is
        // stopped first.
        hangupTimer.cancel();

        Participant participant = notification.getParticipant();

        if (!isInCallActive()
                && notification.getCallEndParam() != CallStateChangeNotification.CallEndedParam.transferAccepted) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onCallStateChangeNotification() closing In Call activity");

            // Outside the general-error case, this branch does not finish the activity. The stored
            // IDs are used later, when another handler calls finishPendingInCall.
            String callId = participant.getCallID();
            if (notification.getCallEndParam() == CallStateChangeNotification.CallEndedParam.generalError){
                // The contact is looked up by the far-end caller ID so the call-failed screen can
                // show it along with the display name.
                Contact contact = ContactLookup.getInstance().findContactByNumber(participant.getFarEndCallerID());
                CallFailedActivity.startCallFailedActivity(this, getRemoteDisplayName(participant), participant.getFarEndCallerID(), contact);
                finishPendingInCall();
            } else {
                if (participant.getCallConnectedTime() != null) {
                    // Duration in whole seconds from the connect time to now. Example: connected
                    // at 1,000,000 ms and ended at 1,065,400 ms gives 65 s. Calls that never
                    // connected record nothing.
                    long callDuration = (System.currentTimeMillis() - participant.getCallConnectedTime().getTime()) / 1000;
                    rateCallTracker.addSuccessfulCall(callDuration);
                    callDurationTracker.recordDuration(callDuration);
                }
                pendingHdapTraceId = participant.getHdapTraceId();
                pendingCallId = callId;
            }
        } else if (notification.getCallEndParam() == CallStateChangeNotification.CallEndedParam.transferAccepted
                && (participant.getTransferState().equals(Participant.TransferState2.BlindTransferStarted) || participant
                .getTransferState().equals(Participant.TransferState2.VoicemailTransferStarted))) {
            LoggerProvider.getLogger().logInfoMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onCallStateChangeNotification() transferAccepted participant.getTransferState() = "
                                    + participant.getTransferState() + "notification = " + notification);
            showTransferSuccessDialog();
            reportCallTransferDone(participant.getTransferState());
        } else {
            // The active call is still in progress here, so any waiting call is either rejected or
            // shown by the refresh.
            CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();

            if (isBlockIncomingCall(waitingCall)) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                                "InCallActivity:onCallStateChangeNotification() blocking incoming call. Waiting call object: "
                                        + waitingCall);
                // Rejects the ringing waiting call by hanging up its first participant, without
                // refreshing the UI.
                waitingCall.getParticipants().get(0).hangup(false);
            } else {
                refreshUiContent();
            }
        }
    }

    /**
     * Device changes either close the screen when no active call remains or redraw it.
     */
    @Subscribe
    public void onDeviceStateChangeNotification(DeviceStateChangeNotification notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:onDeviceStateChangeNotification() notification = " + notification);
        if (!isInCallActive()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onDeviceStateChangeNotification() closing In Call activity");
            finishPendingInCall();
        } else {
            refreshUiContent();
        }
    }

    /**
     * Same close-or-refresh rule as device changes, applied to call parameter changes.
     */
    @Subscribe
    public void onCallParameterStateChangeNotification(CallParameterStateChangeNotification notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:onCallParameterStateChangeNotification() notification = " + notification);
        if (!isInCallActive()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onCallParameterStateChangeNotification() closing In Call activity");
            finishPendingInCall();
        } else {
            refreshUiContent();
        }
    }

    /**
     * Check whether incoming calls should be blocked.
     *
     * @param waitingCall object, optionally null.
     * @return true if blocking the incoming call.
     */
    private boolean isBlockIncomingCall(CallSessionManager waitingCall) {
        // Returns true only when a waiting call exists, the launcher setting to block incoming
        // calls is on, and the waiting call's first participant is incoming and Ringing. A null
        // waiting call returns false before the setting is read.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:isBlockIncomingCall() Waiting call: " + waitingCall);
        if (waitingCall == null) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:isBlockIncomingCall() waiting call is null");
            return false;
        }
        if (!callLauncher.isBlockIncomingCalls(getApplicationContext())) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:isBlockIncomingCall() blocking incoming calls is disabled");
            return false;
        }
        Participant participant = waitingCall.getParticipants().get(0);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:isBlockIncomingCall() Participant: " + participant);
        return participant.isIncoming() && participant.getCallState() == Participant.CallState.Ringing;
    }

    /**
     * Quality-change reports redraw the UI. Independently, when the manager's audio-quality dev
     * mode is on, every report also updates the on-screen statistics.
     */
    @Subscribe
    @SuppressLint("SetTextI18n")
    public void onJalvoToNotification(final JalvoToInfo jalvoToNotification) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:onJalvoToNotification() invoked. jalvoToNotification: " + jalvoToNotification);
        if (jalvoToNotification.isQualityChange()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onJalvoToNotification() call quality change, refresh UI.");
            refreshUiContent();
        }

        if (CallsManager.getInstance().isAudioQualityDevModeEnabled()) {
            updateOnScreenCallStatistics(jalvoToNotification);
        }
    }

    /**
     * Update the text on screen with call quality parameters from the received
     * {@link JalvoToInfo} (relevant for the active call).
     *
     * @param jalvoToNotification New call quality parameters to display.
     */
    private void updateOnScreenCallStatistics(final JalvoToInfo jalvoToNotification) {

        // Reports for a call ID that is not a participant of the cached active call show Wrong ID
        // and are not stored.
        if (activeCall == null || activeCall.findParticipant(jalvoToNotification.getCallId()) == null) {
            presenter.showDevInfo("Wrong ID");
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:updateOnScreenCallStatistics() for callID "+jalvoToNotification.getCallId()+", which is not the active call");
            return;
        }
        List<Participant> activeCallParticipantList = activeCall.getParticipants();

        // Entries whose call ID no longer matches any participant are removed through the
        // iterator, which avoids a ConcurrentModificationException during the loop.
        Iterator<Map.Entry<String, JalvoToInfo>> it = callStatistics.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, JalvoToInfo> entry = it.next();
            boolean found = false;

            for (int i = 0; i < activeCallParticipantList.size(); i++) {
                if (entry.getKey().equals(activeCallParticipantList.get(i).getCallID())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                it.remove();
            }
        }

        // A new report for the same call ID replaces the previous one.
        callStatistics.put(jalvoToNotification.getCallId(), jalvoToNotification);

        StringBuilder allParamsStr = new StringBuilder();
        it = callStatistics.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, JalvoToInfo> cqPair = it.next();
            // Example: connection info WiFi, codec Opus, jitter 12, loss 0.5, 24 kbps and RTT 80
            // give "WiFi: Opus", "J: 12ms", "PL: 0.5%", "BR: 24kbps" and "RTT: 80ms" on separate
            // lines. The percent sign is passed as an argument to avoid a format specifier. Jitter
            // must be an integer type for %d.
            String currentParamString =
                    String.format(Locale.US, "%s: %s\nJ: %dms\nPL: %s%s\nBR: %skbps\nRTT: %sms",
                            cqPair.getValue().getConnectionInfo(), cqPair.getValue().getCodec(),
                            cqPair.getValue().getJitter(), cqPair.getValue().getPacketLossFraction(),
                            "%", cqPair.getValue().getKbps(), cqPair.getValue().getRtt());
            allParamsStr.append(currentParamString);
            // The separator goes only between entries, never after the last one.
            if (callStatistics.size() > 1 && it.hasNext()) {
                allParamsStr.append("\n").append("-------").append("\n");
            }
        }

        presenter.showDevInfo(allParamsStr.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window so the screen shows over the lock screen, turns the display on and
        // uses a translucent status bar with sticky immersive layout. Volume keys control the
        // voice-call stream. With no active call, it finishes at once without inflating anything
        // or registering on the bus.
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onCreate() - enter");

        rateCallTracker = new RateThisCall(this);
        callDurationTracker = RateCallHistory.Companion.getInstance(getApplicationContext());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        if (!isInCallActive()) {
            finishPendingInCall();
        } else {
            // The views are built before bus registration so the handlers always find presenter
            // and callNoteDrawer. The first refresh runs once registration is done.
            initiateUiElements();
            AppSingleton.getInstance().getBus().register(this);
            refreshUiContent();
            // getPreferences gives a file scoped to this activity class. Because it is assigned
            // only here, isSpeakerOn and showEndCall need onCreate to have taken this branch.
            preferences = activityProvider.load().getPreferences(Activity.MODE_PRIVATE);
            callNoteDrawer.setOnApplyWindowInsetsListener(this::applyBottomInsets);
        }
    }

    /**
     * Apply window insets to the call note drawer.
     *
     * @param view The view the insets are applied to.
     * @param insets The window insets to apply.
     * @return The consumed insets.
     */
    private WindowInsets applyBottomInsets(View view, WindowInsets insets) {
        // Keeps the drawer above the system bars by adding a fixed 20 to the bottom system inset.
        // Example: an inset of 48 gives a margin of 68. It returns the insets with the system
        // window part consumed.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) callNoteDrawer.getLayoutParams();
        layoutParams.bottomMargin = insets.getSystemWindowInsetBottom() + 20;
        callNoteDrawer.setLayoutParams(layoutParams);
        return insets.consumeSystemWindowInsets();
    }

    /**
     * Creates the UI elements for the call screen.
     */
    private void initiateUiElements() {
        // The bottom sheet is created first because both the audio UI and the waiting-call UI take
        // it. Both inflate into the same container, and changeToView later picks which child is
        // shown.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:initiateUIElements() - enter");
        setContentView(R.layout.in_call_container);
        bottomSheet = new InCallAppCenterUi(findViewById(R.id.webViewBottomSheetView),
                findViewById(R.id.appsViewBottomSheet), getSupportFragmentManager());
        presenter = new InCallAudioUi(this, new Handler(), bottomSheet, this);
        LinearLayout currentActiveCallsContainer = findViewById(R.id.in_call_container_layout);
        presenter.inflateView(currentActiveCallsContainer);
        waitingCallView = new InCallIncomingWaitingUi(this, bottomSheet);
        waitingCallView.inflate(currentActiveCallsContainer);
        callNoteDrawer = findViewById(R.id.in_call_call_note_sliding_drawer);
        callNoteDrawer.setupNoteFragment(getSupportFragmentManager());
    }

    /**
     * Cleans the in-call UI of the presenter.
     */
    private void cleanInCall() {
        // Can run several times per instance, from finishInCall, showCallerInfo and onDestroy. The
        // null check covers an onCreate that finished early.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:cleanInCall() enter");
        if (presenter != null) {
            presenter.clean();
        }
    }

    /**
     * While finishing, every key is consumed. Headset hook and play/pause answer-and-hold a
     * ringing incoming waiting call, and otherwise end the active call through hideMute. Back
     * closes the note drawer if it is open, or else leaves through showCallerInfo. Back then
     * returns false, and onBackPressed only logs, so the framework does not close the screen by
     * itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (isFinishing()) {
            return true;
        }
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onKeyDown() invoked with keyCode " + keyCode);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();
                    if (waitingCall != null) {
                        Participant participant = waitingCall.getParticipants().get(0);
                        if (participant.isIncoming() && participant.getCallState() == Participant.CallState.Ringing) {
                            onAnswerAndHold();
                            return true;
                        }
                    }
                    hideMute();
                    return true;
                }
                case KeyEvent.KEYCODE_BACK: {
                    if (callNoteDrawer.isOpened()) {
                        callNoteDrawer.close();
                    } else {
                        showCallerInfo();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Get the remote display name of the participant.
     *
     * @param participant The participant to get the display name.
     * @return The presenter's header text if it is not empty, else the far end display name of the participant.
     */
    private String getRemoteDisplayName(Participant participant) {
        // Only reached after bus registration, which happens after presenter is built, so
        // presenter is non-null here. An empty or null header falls back to the participant's
        // far-end name.
        String presenterHeaderText = presenter.getHeaderText();
        if (presenterHeaderText != null && presenterHeaderText.length() > 0) {
            return presenterHeaderText;
        }
        return participant.getFarEndDispalyName();
    }

    /**
     * Logs the Initiate Call analytics screen on every resume. Failures are logged and swallowed.
     */
    private void reportInCallScreen() {
        try {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:reportInCallScreen() - sending to Analytics screen: " + "Initiate Call");
            AnalyticsTracker.getInstance().logScreen("Initiate Call");
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                            "InCallActivity:reportInCallScreen() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Report analytics about the park status.
     *
     * @param callParkStatus was successful or not.
     */
    private void reportPark(boolean callParkStatus) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:reportPark() - sending to analytics - isParkSuccessful = " + callParkStatus);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Status", callParkStatus ? "Success" : "Failure");
            AnalyticsTracker
                    .getInstance()
                    .logEventWithParams("Call Park", params);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                            "InCallActivity:reportPark() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Report analytics about the completed transfer of call.
     *
     * @param transferState of call, only Success status will be reported.
     */
    private void reportCallTransferDone(Participant.TransferState2 transferState) {
        // A voicemail transfer reports Voicemail Transfer; every other state reports Blind
        // Transfer. Status is always Success.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:reportCallTransferDone() - sending to analytics : transferState = " + transferState);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Type", transferState == Participant.TransferState2.VoicemailTransferStarted ?
                    "Voicemail Transfer" : "Blind Transfer");
            params.put("Status", "Success");
            AnalyticsTracker
                    .getInstance()
                    .logEventWithParams("Call Transfer Done", params);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                            "InCallActivity:reportCallTransferDone() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Report analytics about the start of transfer call.
     *
     * @param transferReqCode is the code for different transfer actions.
     */
    private void reportTransferStart(int transferReqCode) {
        // Reports the analytics type that getTransferTypeName derives from the request code.
        // setHoldState skips this for the merge code.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:reportTransferStart() invoked with transferReqCode: " + transferReqCode);
        String contactType = getTransferTypeName(transferReqCode);

        Map<String, Object> params = new HashMap<>();
        params.put("Type", contactType);
        AnalyticsTracker.getInstance().logEventWithParams("Call Transfer Start", params);
    }

    @NonNull
    private String getTransferTypeName(int transferReqCode) {
        String contactType;
        switch (transferReqCode) {
            case TRANSFER_REQUEST_CODE:
                contactType = "Voicemail Transfer";
                break;
            case TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH:
                contactType = "Attended Transfer";
                break;
            default:
                contactType = "Blind Transfer";
        }
        return contactType;
    }

    /**
     * Shows a long toast naming the display name of transferNumber, the target of the latest
     * transfer result.
     */
    private void showTransferSuccessDialog() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:showTransferSuccessDialog() invoked.");
        String phoneName = ContactsUtils.getDisplayName(this, transferNumber);
        ToastHelper.makeToastWithText(this, 2131232082, getString(R.string.in_call_transfer_finish, phoneName), Toast.LENGTH_LONG);
    }

    /**
     * Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP with
     * CLEAR_TOP brings back an existing instance instead of stacking a new one.
     */
    public static void start(Context context) {
        Intent startIntent = new Intent(context.getApplicationContext(), InCallActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.getApplicationContext().startActivity(startIntent);
    }

    /**
     * The isFinishing guard makes repeat calls do nothing. After cleaning the UI, it may open the
     * rating screen with the trace ID. The finish is then delayed until the open note drawer
     * closes or, failing that, until the park dialog is dismissed; otherwise it finishes
     * immediately.
     */
    private void finishInCall(String callId, String hdapTraceId) {
        if (isFinishing()) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:finishInCall() - called more than once - ignoring");
            return;
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "InCallActivity:finishInCall() - callId=" + callId);

        cleanInCall();
        // The rating prompt needs both conditions: the duration history must not block it, and the
        // rate tracker must ask for it.
        if (!callDurationTracker.isRatePromptBlocked(this) && rateCallTracker.shouldShowRatePrompt()) {
            Intent callRatingIntent = new Intent(this, RateThisCallFeedbackActivity.class);
            callRatingIntent.putExtra("HDAP_TRACE_ID", hdapTraceId);
            startActivity(callRatingIntent);
        }

        if (callNoteDrawer != null && callNoteDrawer.isOpened()) {
            // Only one delay is set up. An open drawer takes precedence, even when a park dialog
            // also exists.
            callNoteDrawer.setOnDrawerCloseListener(this::finishAfterDrawerClose);
        } else if (parkDialog != null) {
            // Replaces the dialog's earlier dismiss listener, so from now on dismissing it
            // finishes the screen instead of running the park reset and hang-up.
            parkDialog.setOnDismissListener(this::finishOnParkDialogDismiss);
        } else {
            finish();
        }
    }

    /**
     * Finishes the InCallActivity once the call note drawer is closed.
     */
    private void finishAfterDrawerClose() {
        finish();
    }

    /**
     * Called when the park dialog is dismissed.
     *
     * @param dialogInterface The dialog interface
     */
    private void finishOnParkDialogDismiss(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes to the audio UI as keypad visibility. The check covers an
        // instance that never built its views.
        if (presenter != null) {
            presenter.onKeypadVisibilityChanged(hasFocus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onResume() - enter");

        if (wakeLock == null) {
            WakeLockManager wakeLockManager = new WakeLockManager(getApplicationContext());
            // A dim screen wake lock with ON_AFTER_RELEASE keeps the display on while the screen
            // is resumed, and keeps it lit briefly after release.
            wakeLock = wakeLockManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "InCallActivity_WakeLock_Tag");
        }

        // Acquired on every resume and balanced by the release in onPause.
        wakeLock.acquire();
        reportInCallScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onPause() - enter");
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Cleared so the next onResume creates a new lock rather than reusing a released one.
        wakeLock = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onDestroy() - enter ");

        cleanInCall();
        // Screens started for a result are closed only if no active call remains. While a call
        // continues, they stay open.
        boolean isActiveCall = isInCallActive();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onDestroy() isActiveCall: " + isActiveCall);
        if (!isActiveCall) {
            closeOpenTopViewsAndActivities();
        }
        // Runs even when onCreate never registered; unregisterBus tolerates that. The watchdog is
        // also stopped so it does not outlive the screen.
        unregisterBus();
        hangupTimer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "InCallActivity:onStart() invoked.");
        // postValue is used, so the update reaches observers on the main thread rather than
        // immediately.
        activityVisible.postValue(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "InCallActivity:onStop() invoked.");
        activityVisible.postValue(false);
    }

    public static boolean isInCallVisible() {
        Boolean value = activityVisible.getValue();
        // A value that was never set counts as not visible.
        return value != null && value;
    }

    public static void observeInCallVisibility(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer) {
        // Observers receive the shared flag only while the owner's lifecycle is active, and they
        // are dropped when the owner is destroyed.
        activityVisible.observe(owner, observer);
    }

    /**
     * Closes open activities or popups that should close when the active call is finished.
     */
    private void closeOpenTopViewsAndActivities() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:closeOpenTopViewsAndActivities() invoked.");
        // finishActivity stops any screen started for a result with that code and has no effect
        // when none is open. The five codes cover every screen this activity starts for a result.
        finishActivity(TRANSFER_MERGE_REQUEST_CODE);
        finishActivity(TRANSFER_REQUEST_CODE_ANSWER_HOLD);
        finishActivity(TRANSFER_REQUEST_CODE);
        finishActivity(TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH);
        finishActivity(TRANSFER_HELP_REQUEST_CODE);
        clearDialogAndNotifyPresenter();
    }

    /**
     * Clears the park Dialog, and notifies the presenter that the transfer dialog is dismissed.
     */
    private void clearDialogAndNotifyPresenter() {
        if (parkDialog != null) {
            // Cancelling still runs whichever dismiss listener the dialog has at that moment. That
            // is either the park reset, which hangs up, or the finish set by finishInCall.
            parkDialog.cancel();
            parkDialog = null;
        }
        if (presenter != null) {
            // Also asks the audio UI to close its transfer dialog, so no transfer choice stays
            // open after the call ends.
            presenter.dismissTransferDialog();
        }
    }

    private void unregisterBus() {
        try {
            // Otto throws IllegalArgumentException when the object was never registered, which
            // happens when onCreate found no active call.
            AppSingleton.getInstance().getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:busUnregister(), wasn't registered");
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // No super call, so back never finishes the screen through this path. Leaving goes through
        // showCallerInfo from onKeyDown.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onBackPressed() - enter");
    }

    /**
     * Places a call to the {@code callNumber}.
     *
     * @param callNumber to dial
     */
    private void placeCall(String callNumber) {
        // Dials the chosen number for both adding a call and attended transfer. The third argument
        // is empty.
        CallsManager.getInstance().makeCall(callNumber, callNumber, "");
        CallsManager.getInstance().getActiveCall();
        CallsManager.getInstance().getWaitingCall();
    }

    public static class InCallActivityException extends RuntimeException {

        public InCallActivityException(String message) {
            super(message);
        }
    }

    @Override
    public void hideKeypad() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "onTransferNowButtonClicked:onTransferNowButtonClicked() invoked.");
        CallsManager.getInstance().completeAttendedTransfer();
        AnalyticsTracker.getInstance().logTiming("Call Transfer - Attended Transfer Now", null, null, 0L);
    }

    @Override
    public void showKeypad() {
        // Toggles the route: from the earpiece it goes to the speaker, and from any other route it
        // goes to the earpiece.
        if (CallsManager.AudioDevice.EARPIECE.equals(CallsManager.getInstance().getAudioRoute())) {
            CallsManager.getInstance().changeAudioRoute(CallsManager.AudioDevice.SPEAKER);
        } else {
            CallsManager.getInstance().changeAudioRoute(CallsManager.AudioDevice.EARPIECE);
        }
    }

    @Override
    public void setSpeakerVolume(int id) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:onMediaSourceSelected() invoked with id: " + id);
        // Maps the ID to a route. 2 gives Bluetooth and 1 gives the speaker. 0 gives a headset if
        // one is available, else the earpiece. Any other ID changes nothing.
        switch (id) {
            case 2:
                CallsManager.getInstance().changeAudioRoute(CallsManager.AudioDevice.BLUETOOTH);
                break;
            case 1:
                CallsManager.getInstance().changeAudioRoute(CallsManager.AudioDevice.SPEAKER);
                break;
            case 0: {
                CallsManager.AudioDevice selectedDevice;
                if (CallsManager.getInstance().isAudioDeviceAvailable(CallsManager.AudioDevice.HEADSET)) {
                    selectedDevice = CallsManager.AudioDevice.HEADSET;
                } else {
                    selectedDevice = CallsManager.AudioDevice.EARPIECE;
                }
                CallsManager.getInstance().changeAudioRoute(selectedDevice);
                break;
            }
        }
    }

    @Override
    public boolean isSpeakerOn() {
        // Returns whether the TRANSFER_HELP_SHOWN flag has been set, which is false until
        // showEndCall writes it.
        return preferences.getBoolean("TRANSFER_HELP_SHOWN", false);
    }

    @Override
    public void setHoldState(int reqCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:onChooseContactChosen() ivoked. reqCode = " + reqCode);
        // Opens the contact chooser for a result with the given code; onActivityResult later
        // routes the chosen number. The merge code is not reported as a transfer start.
        InCallChooseContactActivity.startContactSearchForResult(this, reqCode);
        if (reqCode != TRANSFER_MERGE_REQUEST_CODE) {
            reportTransferStart(reqCode);
        }
    }

    @Override
    public void showCallerInfo() {
        // When the update manager reports status 1, an immediate update dialog is shown and the
        // screen stays open.
        if (Integer.valueOf(1).equals(InAppUpdatesManager.INSTANCE.getUpdateStatus())) {
            InAppUpdatesManager.INSTANCE.showInCallImmediateUpdateDialog(this);
            return;
        }
        LoggerProvider.getLogger().logInfoMessage(LogCategory.ACTIVITIES,
                "InCallActivity:onBackButtonClicked() invoked. - multitasking");
        // Opens the main screen when this activity is the root of its task, so finishing does not
        // leave the task empty.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainNavigationActivity.class));
        }
        cleanInCall();
        finish();
    }

    @Override
    public void dismissDialog() {
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();

        if (waitingCall == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onSwitchCalls() - no waiting call");
            return;
        }

        List<Participant> inCallParticipants = waitingCall.getParticipants();
        if (inCallParticipants == null || inCallParticipants.isEmpty()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onSwitchCalls() - no participants");
            return;
        }

        // Switches calls only when the waiting call's first participant is InProgress and neither
        // call is on GSM. A ringing or held waiting call is left alone.
        if (inCallParticipants.get(0).getCallState() == Participant.CallState.InProgress && !activeCall.isGsmOn()
                && !waitingCall.isGsmOn()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                            "InCallActivity:onSwitchCalls() waitingCall's");
            CallsManager.getInstance().switchCalls();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "InCallActivity:onActivityResult() - enter. Req code: " + requestCode + ", result code: " + resultCode
                        + ", intent: " + data);

        // Codes 101, 102 and 103 carry a transfer target. 105 is the help screen's answer, and 104
        // adds a call to merge. Any other code is ignored.
        switch (requestCode) {
            case TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH:
            case TRANSFER_REQUEST_CODE_ANSWER_HOLD:
            case TRANSFER_REQUEST_CODE:
                handleTransferResult(data, resultCode, requestCode);
                break;
            case TRANSFER_HELP_REQUEST_CODE:
                handleTransferHelpResult(data, resultCode);
                break;
            case TRANSFER_MERGE_REQUEST_CODE: {
                addCallFromActivityResult(data, resultCode, TRANSFER_MERGE_REQUEST_CODE);
                break;
            }
            default:
                break;
        }
    }

    private void handleTransferHelpResult(Intent data, int resultCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:transferHelpActivityResult() the result code is " + resultCode);

        // On OK, the help screen's chosen code opens the contact chooser. It defaults to 101 when
        // the extra is missing. Example: the extra is 103, so setHoldState(103) opens the chooser
        // for a voicemail transfer.
        if (resultCode == RESULT_OK) {
            int requestCode = data.getIntExtra(TRANSFER_REQUEST_EXTRA, TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH);
            setHoldState(requestCode);
        }
    }

    @SuppressLint("SwitchIntDef")
    private void handleTransferResult(Intent data, int resultCode, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:transferActivityResult() the result code is " + resultCode);

        // The number is stored in transferNumber before the switch, so the success toast can name
        // the target later. Code 101 places the new call for an attended transfer, 102 passes the
        // number to holdCall on the active call, and 103 passes it to transferCall.
        if (resultCode == RESULT_OK) {
            readPhoneNumberFromIntent(data);
            transferNumber = phoneNumber.toString();
            switch (requestCode) {
                case TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH:
                    // The number is read again inside addCallFromActivityResult; the result is the
                    // same because it comes from the same intent.
                    addCallFromActivityResult(data, resultCode, TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH);
                    break;
                case TRANSFER_REQUEST_CODE_ANSWER_HOLD:
                    CallsManager.getInstance().getActiveCall().holdCall(transferNumber);
                    break;
                case TRANSFER_REQUEST_CODE:
                    CallsManager.getInstance().getActiveCall().transferCall(transferNumber);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the chosen phone number from the result intent.
     *
     * @param data extract the call number.
     */
    private void readPhoneNumberFromIntent(Intent data) {
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:getTheWantedPhoneNumberForAction() invoked.");
        // Stores the chosen number in the phoneNumber field, where the calling method reads it
        // right after this returns.
        phoneNumber = data.getStringExtra("INTENT_PHONE_NUMBER");
        LoggerProvider.getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:getTheWantedPhoneNumberForAction() phoneNumber: " + phoneNumber);
    }

    private void addCallFromActivityResult(Intent data, int resultCode, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "InCallActivity:addCallFromActivityResult() the result code is " + resultCode);
        // For the attended-transfer code, the transfer is started before dialing so the new call
        // belongs to the transfer. The merge code only places the new call. Non-OK results do
        // nothing.
        if (resultCode == RESULT_OK) {
            readPhoneNumberFromIntent(data);
            if (requestCode == TRANSFER_TO_CELL_RESULT_CONTACT_SEARCH) {
                CallsManager.getInstance().startAttendedTransfer();
            }
            placeCall(phoneNumber.toString());
        }
    }

    @Override
    public void onDeclineCall() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onDecline() - enter");
        // Analytics is logged before the null check, so a decline is reported even when no waiting
        // call exists.
        reportDecline();
        CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();

        if (waitingCall == null) {
            LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES,
                            "InCallActivity:onDecline() waitingCall is null");
            return;
        }

        // Only the waiting call is hung up; the active call continues.
        waitingCall.hangup(false);
    }

    @Override
    public void onAnswerAndHold() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onAnswerAndHold() - enter");
        reportAnswerAndHold();
        CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();

        if (waitingCall == null) {
            LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES,
                            "InCallActivity:onAnswerAndHold() waitingCall is null");
            return;
        }

        // Answers the waiting call and then asks the manager to switch calls. It returns early,
        // after the analytics event, when no waiting call exists.
        waitingCall.answer();
        FirebaseCrashlytics.getInstance().log("onAnswerAndHoldClicked() callId=" + waitingCall.getCallID());
        CallsManager.getInstance().switchCalls();
    }

    @Override
    public void onAnswerAndEnd() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onAnswerAndEnd() - enter");
        reportAnswerAndEnd();
        // Both calls are read before answer(). The hang-up then targets the call that was active
        // when the action started, even if answering changes what getActiveCall returns.
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();

        if (waitingCall != null) {
            waitingCall.answer();
            FirebaseCrashlytics.getInstance().log("onAnswerAndEndClicked() callId=" + waitingCall.getCallID());
        } else {
            LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES,
                            "InCallActivity:onAnswerAndEnd() waitingCall is null");
        }

        if (activeCall != null) {
            // The previous active call is hung up after the waiting call is answered. Each step
            // runs on its own, so a missing call only skips its part.
            activeCall.hangup(false);
        } else {
            LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES,
                            "InCallActivity:onAnswerAndEnd() activeCall is null");
        }
    }

    @Override
    public void hideMute() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onEndButtonClicked() invoked.");
        // The note drawer is told the call ended before the hang-up request. hangupActiveCall
        // handles a missing call and arms the watchdog.
        callNoteDrawer.onCallEnded();
        hangupActiveCall();
    }

    @Override
    public void showDialpad() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onMergeCallButtonClicked() ivoked.");
        // Asks the manager to merge the active and waiting calls.
        CallsManager.getInstance().mergeCalls();
    }

    @Override
    public void setStatusText(String digits) {
        // Sends the digits as DTMF only when an active call exists; otherwise they are dropped.
        if (CallsManager.getInstance().getActiveCall() != null) {
            CallsManager.getInstance().getActiveCall().sendDTMF(digits);
        }
    }

    @Override
    public void showRingtone() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onHoldButtonClicked() invoked.");
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        // Flips the local hold state of the active call. This needs an active call.
        activeCall.updateHoldStatus(!activeCall.isOnLocalHold(), false);

    }

    @Override
    public void hideRingtone() {
        // The help screen's OK result comes back through handleTransferHelpResult, which continues
        // to the contact chooser.
        Intent preferencesIntent = new Intent(this, TransferHelpActivity.class);
        startActivityForResult(preferencesIntent, TRANSFER_HELP_REQUEST_CODE);
    }

    @Override
    public void showRecording() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:onMuteButtonClicked() invoked.");
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        // Toggles mute on the manager's current active call.
        activeCall.toggleMute();
    }

    @Override
    public void showEndCall() {
        // Sets the flag that isSpeakerOn reports. apply() writes it in the background.
        preferences.edit().putBoolean("TRANSFER_HELP_SHOWN", true).apply();
    }

    /**
     * Determine whether the active call is idle, meaning that there is no waiting call and the
     * only participant of the active call is idle.
     *
     * @return true if the active call is idle.
     */
    private boolean isActiveCallIdle() {
        // Any waiting call makes the state non-idle. Otherwise, only a one-participant active call
        // whose participant is Idle counts. Example: a single Idle participant with no waiting
        // call returns true, and refreshUiContent leaves the UI as it is.
        if (CallsManager.getInstance().getWaitingCall() != null) {
            return false;
        }
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        boolean retVal =
                activeCall != null && activeCall.count() == 1 && activeCall.getParticipants().get(0) != null && activeCall
                        .getParticipants().get(0).getCallState() == Participant.CallState.Idle;
        LoggerProvider.getLogger()
                .logDebugFormattedIn(LogCategory.ACTIVITIES, "InCallActivity:isActiveCallIdle() retVal=%b", retVal);
        return retVal;
    }

    /**
     * Finishes the in-call screen with the pending call details and resets them.
     */
    private void finishPendingInCall() {
        // The stored IDs are reset after use, so a later finish does not report the previous
        // call's trace ID.
        finishInCall(pendingCallId, pendingHdapTraceId);
        pendingCallId = "";
        pendingHdapTraceId = null;
    }

}
