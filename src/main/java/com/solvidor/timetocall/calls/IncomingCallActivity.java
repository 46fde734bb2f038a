/*
 * Full-screen incoming-call screen. start() launches it from the application context. onCreate
 * finishes at once if CallsManager has no active call. Otherwise it shows over the lock screen,
 * registers on the event bus, fills in the caller's name, subtitle and avatar, and wires up a
 * GlowPadView whose four targets lead to answer, the reject click listener, reject and
 * remind-me-later. The answer, reject and remind-me-later paths end in finish(). A bus
 * notification that finds no active call also closes the screen. onResume acquires a wake lock and
 * onPause releases it, while onStart and onStop publish visibility into a static LiveData read
 * through isShowing and observeShowing. ACTION_ANSWER intents auto-answer, and a static timestamp
 * suppresses a repeat within three seconds.
 */
package com.solvidor.timetocall.calls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.squareup.otto.Subscribe;

import app.callreject2.IncomingCallRejectClickListener;

import app.calls.dispatch.CallsMediaService;
import app.calls.dispatch.CallsViewHelper;

import app.events.AppSingleton;

import app.launch.CallLauncher;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import power.WakeLockManager;
import power.WakeLockManager.WakeLock;

import app.analytics2.AnalyticsTracker;

import app.chat.ContactsUtils;
import app.chat.OverridableLoader;

import analytics.IncomingCallAnalyticsReporter;

import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.calls.glowpad.GlowPadView;
import com.solvidor.timetocall.model.InCallForegroundService;
import com.solvidor.timetocall.ui.AvatarView;
import com.solvidor.timetocall.ui.OverlayBase.OverlayListener;

import contacts2.Contact;

import java.util.concurrent.TimeUnit;

import remindmelater.RemindMeLaterDialogFragment;
import remindmelater.RemindMeLaterDialogFragment.RemindMeLaterListener;

public class IncomingCallActivity extends Activity implements RemindMeLaterListener, OverlayListener {

    /**
     * Each load() returns this activity instance itself as the Context.
     */
    private final OverridableLoader<Context> contextGetter = new OverridableLoader<Context>() {
        @Override
        public Context load() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:contextGetter() - enter get()");
            return IncomingCallActivity.this;
        }
    };

    /**
     * Taken from the singleton in onCreate and dropped in finish() and onDestroy(). onKeyDown
     * checks it for null because it is only set late in onCreate.
     */
    private CallsMediaService mediaService;

    private CallLauncher callAnswerer = new CallLauncher();
    private GlowPadView glowPadView;
    private WakeLock wakeLock;
    /**
     * Records that a volume key was pressed. onCreate reads it after getting mediaService, and it
     * stays true once set.
     */
    private boolean volumeKeyPressed = false;

    /**
     * Set only after the bus registration succeeds, so onDestroy unregisters only when onCreate
     * got that far. The early exit for a missing call never registers.
     */
    private boolean busRegistered;

    /**
     * Static, so all instances share it. postValue delivers on the main thread asynchronously,
     * which means isShowing can lag slightly behind onStart and onStop.
     */
    private static final MutableLiveData<Boolean> foregroundLiveData = new MutableLiveData<>();
    /**
     * The elapsedRealtime of the last accepted auto-answer. It is static, so it survives across
     * instances. Starting at 0, the first answer passes once the device has been up for more than
     * three seconds.
     */
    private static long lastAnswerTimeMs = 0L;

    private void handleAutoAnswerIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.solvidor.timetocall.calls.IncomingCallActivity.ACTION_ANSWER".equals(action)) {
            final long currentTime = SystemClock.elapsedRealtime();
            // Example: a last answer at 10000 ms and a new one at 12000 ms differ by 2000, which
            // is under 3000, so the second is ignored and the screen closes. A new one at 13500 ms
            // differs by 3500 and is answered.
            if (currentTime - lastAnswerTimeMs < TimeUnit.SECONDS.toMillis(3)) {
                LoggerProvider.getLogger().logInfoMessage(LogCategory.CALLS,"IncomingCallActivity.handleAutoAnswerReject() Double click detected, ignoring");
                finish();
            }
            else {
                onAnswerButtonClicked();
                // The timestamp is updated only on accepted answers, so ignored repeats do not
                // stretch the window.
                lastAnswerTimeMs = currentTime;
            }
        }
    }

    private void initAnimation() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:initAnimation() ");
        AnimationUtils.loadAnimation(this, R.anim.disappear);
    }

    private void initUi() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:initiateUIElements() ");
        setContentView(R.layout.incoming_call);
        glowPadView = (GlowPadView) findViewById(R.id.incomingCallWidget);
    }

    public static boolean isShowing() {
        Boolean value = foregroundLiveData.getValue();
        // Before the first postValue the LiveData holds null, which counts as not showing.
        return value == null ? false : value;
    }

    public static void observeShowing(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<Boolean> observer) {
        // LiveData delivers to the observer only while the owner is at least started and removes
        // it when the owner is destroyed.
        foregroundLiveData.observe(lifecycleOwner, observer);
    }

    private void onAnswerButtonClicked() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:answerIncomingCallButton onClick() ");
        // The guard keeps a second trigger, for example the glow pad plus an auto-answer intent,
        // from answering again once finishing has begun.
        if (isFinishing()) {
            return;
        }
        prepareFinish();
        // answerCall finishes the activity itself. The "Answer Call" screen is reported
        // afterwards, and only on this path, not on headset answers.
        answerCall();
        reportAnswerScreen();
        finish();
    }

    private void answerCall() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:answerIncomingCall()");
        CallSessionManager call = CallsManager.getInstance().getActiveCall();
        // The call may have ended between the user's trigger and this point. In that case nothing
        // is answered but the screen still closes.
        if (call == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:answerIncomingCall call was already removed");
        }
        else {
            callAnswerer.answerCall(this, call);
            IncomingCallAnalyticsReporter.getInstance().setReportStatusFromCall(call, "Answered");
        }
        finish();
    }

    private String getCallerName() {
        String callerName = "";
        CallSessionManager call = CallsManager.getInstance().getActiveCall();
        // The display name comes from the active call looked up again here, not from the call
        // onCreate checked.
        callerName = CallsViewHelper.displayNameForCall(this, call);
        return callerName;
    }

    private void prepareFinish() {

    }

    private void rejectCall() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:rejectIncomingCallButton onClick() ");
        // The status is recorded before the isFinishing guard, so a repeated reject marks the call
        // "Rejected" again even when the rest is skipped.
        IncomingCallAnalyticsReporter.getInstance().setReportStatusFromCall(CallsManager.getInstance().getActiveCall(), "Rejected");

        if (isFinishing()) {
            return;
        }
        prepareFinish();

        // The reject goes out as a broadcast built by InCallForegroundService rather than a direct
        // call into CallsManager.
        sendBroadcast(InCallForegroundService.createRejectIntent(this));

        finish();
    }

    private void clickGlowPad() {
        // Glow pad target 1 delegates to a new IncomingCallRejectClickListener, with the glow pad
        // as the clicked view.
        new IncomingCallRejectClickListener().onClick(glowPadView);
    }

    private void remindMeLater() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onClick() remind me later button clicked.");
        if (isFinishing()) {
            return;
        }
        RemindMeLaterDialogFragment remindMeLaterDialogFragment = RemindMeLaterDialogFragment.newInstance();
        // Uses the framework fragment manager, which fits the plain Activity base.
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved, at
        // the cost of not restoring it.
        getFragmentManager().beginTransaction()
                .add(remindMeLaterDialogFragment, "remind_me_later")
                .commitAllowingStateLoss();
        // The call is not rejected here. Rejection waits for onRemindMeScheduled, once the dialog
        // reports that a reminder was scheduled.
        IncomingCallAnalyticsReporter.getInstance().setReportStatusFromCall(CallsManager.getInstance().getActiveCall(), "Remind me Later");
    }

    private void setGlowPadTargets(CallSessionManager call) {
        // Assumes at least one participant. An empty list throws IndexOutOfBoundsException.
        String callerId = call.getParticipants().get(0).getFarEndCallerID();
        LoggerProvider.getLogger().logMessage("IncomingCallActivity:setGlowPadButtons() isFirstSyncWasFinish = " + SyncContactsManager.getInstance().isFirstSyncCompleted() + " callerID = " + callerId);

        // The 3-way targets are used only when the first contact sync is unfinished and the caller
        // ID cannot be formatted as E.164. Either of the other cases chooses the 4-way set.
        if (!SyncContactsManager.getInstance().isFirstSyncCompleted()
                && ContactsUtils.getFormattedNumber(this, callerId, PhoneUtils.PhoneNumberFormat.E164) == null) {
            glowPadView.setTargetResources(R.array.incoming_call_widget_3way_targets_audio);
        }
        else {
            glowPadView.setTargetResources(R.array.incoming_call_widget_4way_targets_audio);
        }
        glowPadView.setHandledDrawable(R.drawable.ic_incall_error_reject);
        glowPadView.setOnTriggerListener(new GlowPadTriggerListener() {
            @Override
            public void onTrigger(View v, int target) {
                // The handle is reset before acting, so the pad returns to rest even on paths that
                // keep the activity open, such as remind-me-later.
                glowPadView.reset(false);
                // Targets outside 0 to 3 match no case and are ignored.
                switch (target) {
                    case 0:
                        // Answer
                        onAnswerButtonClicked();
                        break;
                    case 1:
                        clickGlowPad();
                        break;
                    case 2:
                        // Reject
                        rejectCall();
                        break;
                    case 3:
                        // Remind Me Later
                        remindMeLater();
                        break;
                }
            }
        });
    }

    private void setUiContent() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:setUIElementsContent() ");
        // Despite its name, callerId holds the display name computed for the active call.
        String callerId = getCallerName();
        TextView contactNameTextView = (TextView) findViewById(R.id.incoming_call_contact_name);
        contactNameTextView.setText(callerId);

        CallSessionManager call = CallsManager.getInstance().getActiveCall();
        Participant participant = call.getParticipants().get(0);
        Contact contact = CallsViewHelper.findContactByNumber(participant.getFarEndCallerID());
        ImageView spamShield = (ImageView)findViewById(R.id.spam_shield_icn);

        AvatarView avatarView = (AvatarView) findViewById(R.id.incoming_call_avatar);
        TextView contactSubtitleTextView = (TextView) findViewById(R.id.incoming_call_contact_subtitle);
        // An unknown number shows the participant's display name as its subtitle. A matched
        // contact shows the audio-call label instead.
        if (contact == null) {
            contactSubtitleTextView.setText(CallsViewHelper.displayName(this, participant));
        }
        else {
            contactSubtitleTextView.setText(getResources().getString(R.string.incoming_call_audio_call_label));
        }

        // Spam is detected by text. Only a caller with no matching contact, whose display name
        // equals the call_suspected_spam string, gets the shield icon in place of the avatar.
        if(contactSubtitleTextView.getText().toString().equals(getString(R.string.call_suspected_spam)))
        {
            spamShield.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        else {
            avatarView.setVisibility(View.VISIBLE);
            spamShield.setVisibility(View.GONE);
            // When the caller is an unknown non-spam number, contact is null here.
            avatarView.setContact(contact);
        }

    }

    public static void start(final Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, IncomingCallActivity.class);
        // NEW_TASK is required because the application context is not an Activity. SINGLE_TOP
        // together with CLEAR_TOP reuses an instance already on top and routes the intent to
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appContext.startActivity(intent);
    }

    @Override
    public void onRemindMeScheduled() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingallActivity:onRemindMeLaterClicked() accessed.");
        // Once a reminder is scheduled, the call is rejected along the same path as a swipe to
        // reject.
        rejectCall();
    }

    @Override
    public void finish() {
        // Only this activity's reference is dropped. The media service singleton itself is left
        // untouched.
        super.finish();
        if (mediaService != null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:finish() mediaService " + mediaService);
            mediaService = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never dismisses the incoming-call screen.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onBackPressed() ");
    }

    @Subscribe
    public void onCallStateChangeNotification(CallStateChangeNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onCallStateChangeNotification() notification = " + notification);

        CallSessionManager call = CallsManager.getInstance().getActiveCall();
        if (call == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onCallStateChangeNotification() active call is null. Call has ended.");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onCreate() - enter");
        CallSessionManager call = CallsManager.getInstance().getActiveCall();
        if (call == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onCreated() No active call. Finishing.");
            // finishAndRemoveTask also removes the task, which start() creates with
            // FLAG_ACTIVITY_NEW_TASK.
            finishAndRemoveTask();
            return;
        }
        // These flags let the window appear over the keyguard and turn the screen on when it is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onCreate() Call object: " + call);
        AppSingleton.getInstance().getBus().register(this);
        busRegistered = true;
        initAnimation();
        initUi();
        setUiContent();
        // While the screen is shown, the volume keys act on the ring stream.
        setVolumeControlStream(AudioManager.STREAM_RING);
        setGlowPadTargets(call);
        mediaService = CallsMediaService.getInstance(getApplicationContext());
        // A volume key pressed earlier silences the incoming call.
        if (volumeKeyPressed) {
            mediaService.silenceIncomingCall();
        }
    }

    @Override
    protected void onDestroy() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onDestroy() ");
        super.onDestroy();
        if (busRegistered) {
            AppSingleton.getInstance().getBus().unregister(this);
        }
        if (mediaService != null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onDestroy() mediaService " + mediaService);
            mediaService = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "IncomingCall:onKeyDown() invoked with keyCode " + keyCode);
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:    // Accept the incoming call if a headset is connected
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // A headset or media key answers directly, without the isFinishing guard
                        // or the "Answer Call" screen report that onAnswerButtonClicked adds.
                        answerCall();
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // The key is consumed only when mediaService exists. Otherwise the flag is
                        // set and false is returned, so the system handles the key as usual.
                        if (mediaService != null) {
                            mediaService.silenceIncomingCall();
                            volumeKeyPressed = true;
                            return true;
                        }
                        volumeKeyPressed = true;
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Delivers auto-answer intents to an instance already reused through the single-top flags.
        handleAutoAnswerIntent(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (wakeLock != null) {
            wakeLock.release();
        }

        // Cleared after release so that the next onResume builds a new wake lock.
        wakeLock = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (wakeLock == null) {
            WakeLockManager wlm = new WakeLockManager(this);
            // The PowerManager flags ask for a dim screen lock that wakes the device when acquired
            // and keeps the screen on briefly after release.
            wakeLock = wlm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "IncomingCallActivity_WakeLock_Tag");
        }

        wakeLock.acquire();

        // The screen is reported on every resume, so returning to it logs "Incoming Call" again.
        reportIncomingScreen();
    }

    @Override
    protected void onStart() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onStart() invoked");
        super.onStart();
        glowPadView.showGlowPadInRepeat();
        // Marks the screen as visible to isShowing and to observers, and onStop posts false.
        foregroundLiveData.postValue(true);
        // Handles the launching intent, so an ACTION_ANSWER start answers as soon as the screen
        // becomes visible.
        handleAutoAnswerIntent(getIntent());
    }

    @Override
    protected void onStop() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"IncomingCallActivity:onStop() invoked");
        super.onStop();
        foregroundLiveData.postValue(false);
    }

    public void reportAnswerScreen() {
        String analyticsScreenName = "Answer Call";
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"InCallActivity:reportTransferSuccessScreen() - sending to Analytics screen: " + analyticsScreenName);
        AnalyticsTracker.getInstance().logScreen(analyticsScreenName);
    }

    public void reportIncomingScreen() {
        String analyticsScreenName = "Incoming Call";
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"InCallActivity:reportTransferSuccessScreen() - sending to Analytics screen: " + analyticsScreenName);
        // Logs the "Incoming Call" screen name to analytics, as reportAnswerScreen does for
        // "Answer Call".
        AnalyticsTracker.getInstance().logScreen(analyticsScreenName);
    }

    /**
     * Supplies empty or default versions of the other OnTriggerListener callbacks, so
     * setGlowPadTargets only overrides onTrigger. Releasing the handle restarts the repeating glow
     * hint.
     */
    abstract class GlowPadTriggerListener implements GlowPadView.OnTriggerListener {

        @Override
        public void onReleased(View v, int handle) {
            glowPadView.showGlowPadInRepeat();
        }

        @Override
        public void onGrabbed(View v, int handle) {
        }

        @Override
        public void onGrabbedStateChange(View v, int handle) {
        }

        @Override
        public void onFinishFinalAnimation() {
        }
    }

}
