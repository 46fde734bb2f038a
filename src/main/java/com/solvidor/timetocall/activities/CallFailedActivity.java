package com.solvidor.timetocall.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.analytics2.AnalyticsTracker;
import app.events.AppSingleton;
import app.launch.CallLauncher;
import app.launch.DialogCancelAction;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.calls.CallParameterStateChangeNotification;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallsManager;
import com.solvidor.timetocall.ui.AvatarView;

import contacts2.Contact;

import com.squareup.otto.Subscribe;

/**
 * Shown after a call fails, offering cancel or call back. It closes itself as soon as any call
 * becomes active, and whenever it stops being visible.
 */
public class CallFailedActivity extends AppCompatActivity {

    private AvatarView avatarView;

    private String farEndName;
    private String farEndCallerId;
    private Contact contact;

    private TextView contactNameView;

    private ImageButton cancelButton;
    private TextView cancelText;

    private ImageButton callBackButton;
    private TextView callBackText;

    private CallLauncher callBackHelper = new CallLauncher();
    private DialogCancelAction callFailedHelper = new DialogCancelAction(this);

    /**
     * Falls back in order: name from the intent, then caller id, then the localized unknown
     * string, so the name view never shows empty text. Must run after extractDataFromIntent and
     * before initContactNamePhotoUi, which displays the result.
     */
    private void calcFarEndName() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:calcFarEndName() invoked.");

        if (StringUtils.isEmpty(farEndName)) {
            if (!StringUtils.isEmpty(farEndCallerId)) {
                farEndName = farEndCallerId;
            } else {
                farEndName = getString(R.string.general_Unknown);
            }
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:calcFarEndName() far end name: " + farEndName);
    }

    /**
     * Helper function to remove listeners.
     */
    private void clearClickListeners() {
        // Called before finishing so further taps do nothing while the activity is going away.
        cancelButton.setOnClickListener(null);
        cancelText.setOnClickListener(null);
        callBackButton.setOnClickListener(null);
        callBackText.setOnClickListener(null);
    }

    /**
     * Extracts the extra data that was passed via the intent.
     */
    private void extractDataFromIntent() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:extractDataFromIntent() invoked.");

        Intent i = getIntent();
        // Any of these is null when the extra is absent. calcFarEndName covers the name and
        // number, and the avatar receives the contact as it is.
        farEndName = i.getStringExtra("name");
        farEndCallerId = i.getStringExtra("number");
        contact = (Contact)i.getSerializableExtra("contact");
    }

    /**
     * Initialization of the activity's UI.
     */
    private void initBasicUiSettings() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:initBasicUiSettings() invoked.");
        // Lets the failure appear over the lock screen and wakes the display, because this screen
        // can be started from outside any visible activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_call_failed);
    }

    /**
     * Initialization of the UI for the call failed controls
     */
    private void initCallFailedControls() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:initCallFailedControls() invoked.");
        cancelButton = (ImageButton) findViewById(R.id.call_failed_cancel_btn);
        cancelText = (TextView) findViewById(R.id.call_failed_cancel_btn_text);
        CancelClickListener cancelListener = new CancelClickListener();
        cancelButton.setOnClickListener(cancelListener);
        cancelText.setOnClickListener(cancelListener);

        callBackButton = (ImageButton) findViewById(R.id.call_failed_call_back_btn);
        callBackText = (TextView) findViewById(R.id.call_failed_call_back_text);
        CallBackClickListener callBackListener = new CallBackClickListener();
        callBackButton.setOnClickListener(callBackListener);
        callBackText.setOnClickListener(callBackListener);
    }

    /**
     * Initialization of the UI for the avatar image and far end name.
     */
    private void initContactNamePhotoUi() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:initContactNamePhotoUi() invoked.");
        avatarView = (AvatarView) findViewById(R.id.call_failed_avatar);

        contactNameView = (TextView) findViewById(R.id.call_failed_contact_name);
        contactNameView.setText(farEndName);

        bindContactToAvatar();
    }

    /**
     * Reports to analytics that the call failed screen is now being viewed
     */
    private void reportInCallScreen() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InCallActivity:reportInCallScreen() - sending to Analytics screen: " + "Call Failed");
        // Runs from onResume, so every return to this screen is logged as another view.
        AnalyticsTracker.getInstance().logScreen("Call Failed");
    }

    /**
     * Bind the contact to the avatarView.
     */
    private void bindContactToAvatar() {
        // contact may be null when the caller passed none.
        avatarView.setContact(contact);
    }

    /**
     * Starts this activity with passed parameters.
     *
     * @param cntx context to start activity
     * @param farEndName far end name to display
     * @param farEndCallerId far end number
     * @param contact contact of the far end number
     */
    public static void startCallFailedActivity(Context cntx, String farEndName, String farEndCallerId, Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:startCallFailedActivity() " +
                                                    "[inContext = " + cntx + ", farEndName = " + farEndName +
                                                    ", farEndCallerID = " + farEndCallerId + ", contact = " + contact + "]");
        Intent i = new Intent(cntx, CallFailedActivity.class);
        // Required because cntx may be a non-activity context, and starting an activity from one
        // without NEW_TASK throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("name", farEndName);
        i.putExtra("number", farEndCallerId);
        i.putExtra("contact", contact);
        cntx.startActivity(i);
    }

    /**
     * Closes this screen if there is an active call.
     */
    private void terminateIfThereIsActiveCall() {
        // Get the active call
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:terminateIfThereIsActiveCall() invoked. Active Call: " + activeCall);

        // A new call has taken over, so this screen is stale. The check runs on creation and on
        // every call notification.
        if (activeCall != null) {
            terminateScreen();
        }
    }

    /**
     * Removes the click listeners and finishes the activity.
     */
    private void terminateScreen() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:terminateScreen() invoked.");
        clearClickListeners();
        finish();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Call/callback activity event handlers - overrides, listeners
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onBackPressed() invoked.");
        finish();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // System captures, click listeners and intent handlers
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Captures change of the call parameters.
     */
    @Subscribe
    public void onCallParameterStateChangeNotification(CallParameterStateChangeNotification callParameterNotification) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onCallParameterStateChangeNotification() " +
                                                    "Notification: " + callParameterNotification);
        // Both call notifications are used only to detect a newly active call.
        terminateIfThereIsActiveCall();
    }

    @Subscribe
    public void onCallStateChangeNotification(CallStateChangeNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onCallStateChangeNotification() " +
                                                    "invoked. Notification: " + notification);
        terminateIfThereIsActiveCall();
    }

    /**
     * First lifecycle phase of this activity.
     * @param savedInstanceState will be ignored as the activity's Intent is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onCreate() invoked.");
        initBasicUiSettings();
        extractDataFromIntent();
        calcFarEndName();
        initContactNamePhotoUi();
        initCallFailedControls();
        // Registered before the check below, so a call that becomes active around creation is
        // caught either by the check or by an event.
        AppSingleton.getInstance().getBus().register(this);
        // Must stay after initCallFailedControls, because terminateScreen clears the listeners on
        // the buttons found there. Earlier they would still be null.
        terminateIfThereIsActiveCall();
    }

    /**
     * Removes all registrations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onDestroy() invoked.");
        // Pairs with the register in onCreate, so bus events stop reaching this activity.
        AppSingleton.getInstance().getBus().unregister(this);
    }

    /**
     * Lifecycle phase
     */
    @Override
    protected void onPause() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onPause() invoked.");
        super.onPause();
    }

    /**
     * Lifecycle phase
     */
    @Override
    protected void onResume() {
        super.onResume();
        reportInCallScreen();
    }

    /**
     * Lifecycle phase
     */
    @Override
    protected void onStart() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onStart() invoked.");
        super.onStart();
    }

    /**
     * Finishes the activity once it is no longer visible.
     */
    @Override
    protected void onStop() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallFailedActivity:onStop() invoked.");
        super.onStop();
        // Leaving the screen in any way ends it, so a stale failure screen is never resumed later.
        finish();
    }

    /**
     * Listener for the cancel button
     */
    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "OnCancelClickListener:onClick() invoked.");
            terminateScreen();
        }
    }

    /**
     * Listener for the callback button
     */
    private class CallBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "OnCallBackClickListener:onClick() invoked.");

            // A non-null result is a dialog to show, and it is added by tag below.
            DialogFragment fragment = callBackHelper.executeCall(CallFailedActivity.this, farEndCallerId, farEndName, "", callFailedHelper);

            if (fragment != null) {
                // commitAllowingStateLoss because state may already be saved. A plain commit
                // would throw IllegalStateException in that case.
                CallFailedActivity.this.getSupportFragmentManager()
                        .beginTransaction()
                        .add(fragment, "call_failed_no_internet_connection")
                        .commitAllowingStateLoss();
            } else {
                // Finishes only when no dialog fragment was returned, so a dialog stays visible and
                // the buttons still work once it is closed. The listeners are cleared first so a
                // second tap cannot start another call attempt.
                terminateScreen();
            }
        }
    }
}
