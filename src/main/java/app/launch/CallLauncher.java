package app.launch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.activities.DialThroughActivity;
import com.solvidor.timetocall.calls.in_call.InCallActivity;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.permissions.PermissionStatus;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import app.analytics2.AnalyticsTracker;
import app.chat.ContactsUtils;
import app.contacts.SpecialPhoneNumbers;
import app.dialog.dataplan.DataCallPlanErrorDialogFragment;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that decides how to execute a call and launches it:
 * <p>
 *     <li> Emergency numbers are dialed through the native dialer.
 *     <li> Dial through is used when the dial through setting is on, otherwise the call goes over VoIP.
 *     <li> Returns a dialog fragment for error display in case no network is connected for a VoIP call.
 * </p>
 */
public class CallLauncher {

    /**
     * Both call settings live in this one private file and are always opened through the
     * application context.
     */
    private static final String PREF_FILE_NAME = "CallLauncherPrefFile";
    private final String DIAL_THRU_PREF_KEY = "DialThruPrefKey";
    private final String BLOCK_INCOMING_CALLS_PREF_KEY = "BlockIncomingCallsKey";
    private final NativeCallRouter emergencyDialer = new NativeCallRouter();

    /**
     * Protected so subclasses can replace how a dial-through call is started.
     */
    protected void dialThrough(Context context, String phoneToDial, int usageCategory) {
        DialThroughActivity.startDialThrough(context,
                phoneToDial, usageCategory);
    }

    /**
     * Starts a call.
     * Emergency numbers go to the native dialer. Without the record audio permission the permission is requested.
     * With the dial through setting on, the call is dialed through, otherwise a data network check is performed
     * and a VoIP call is initiated if a network is connected, otherwise the fragment instance for
     * showing an error message is returned.
     * The caller shall handle the API failed action with a given callback {@link DialogActionHandler}.
     *
     * @param activity activity which triggers the call
     * @param farEndCallerId far end caller id
     * @param displayName far end display name of the call
     * @param DTMFSequence DTMF sequence
     * @param errorAction is an action to execute at the API error button (PositiveButton).
     * @return In case the place call is not available a DialogFragment will be returned for implicit UI actions.
     */
    public DialogFragment executeCall(Activity activity,
                                       String farEndCallerId,
                                       String displayName,
                                       String DTMFSequence,
                                       DialogActionHandler errorAction) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallLauncher:executeCall() " +
                "Executes call with params: " +
                "Far End Caller ID: " + farEndCallerId + " " +
                "Display Name: " + displayName + " " +
                "DTMF Sequence: " + DTMFSequence + " " +
                "is emergency number: " + CountryRelatedValues.isEmergencyNumber(farEndCallerId));
        // Emergency numbers skip the permission check and the dial-through setting, always go to
        // the native dialer, and return null.
        if (CountryRelatedValues.isEmergencyNumber(farEndCallerId)) {
            emergencyDialer.dialNumber(activity, farEndCallerId);
            return null;
        } else if (PermissionManager.getInstance().getPermission(Manifest.permission.RECORD_AUDIO)
                .getPermissionStatus(activity) == PermissionStatus.GRANTED) {
            // Falls back to the raw input when the number cannot be formatted as E.164.
            String e164Number = ContactsUtils.getFormattedNumber(SolvidorMobile.getInstance(),
                    farEndCallerId, PhoneUtils.PhoneNumberFormat.E164);
            String numberToDial = e164Number == null ? farEndCallerId : e164Number;

            DialogFragment fragment = null;
            // The dial-through path always returns null; only the VoIP path can return an error
            // fragment.
            if (isDialThroughPlan(activity)) {
                dialThrough(activity, numberToDial, 0);
            } else {
                fragment = buildCallFragment(activity, numberToDial, displayName, DTMFSequence, errorAction);
            }
            return fragment;
        } else {
            // Nothing here places the call after the permission result comes back; the user has to
            // start it again.
            requestRecordAudioPermission(activity, Manifest.permission.RECORD_AUDIO);
        }

        return null;
    }

    /**
     * Returns an unshown DataCallPlanErrorDialogFragment when no network is connected, and the
     * caller must show it. Otherwise it returns null. errorAction may be null, as callFlip passes
     * it.
     */
    private DialogFragment buildCallFragment(Context context, String far_end_caller_id, String displayName, String DTMFSequence, DialogActionHandler errorAction) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallLauncher:executeCallViaTorsaRix() invoked. Far end caller ID: " + far_end_caller_id + ", Display name: " + displayName + ", DTMF: " + DTMFSequence + ", Context: " + context + ", error action api: " + errorAction);
        DataCallPlanErrorDialogFragment fragment = null;
        if (isDataCallPlanAvailable(context)) {
            executeCallViaTorsaRix(context, far_end_caller_id, displayName, DTMFSequence);
        } else {
            fragment = new DataCallPlanErrorDialogFragment();
            fragment.setErrorListener(errorAction);
        }
        return fragment;
    }

    public boolean isDialThroughPlan(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Dial through defaults to off when it was never set.
        boolean bRet = preferences.getBoolean(DIAL_THRU_PREF_KEY, false);
        LoggerProvider.getLogger().logDebugFormatted("CallLauncher.isDialThroughPlan bRet=%s", bRet?"true":"false");
        return bRet;
    }

     /**
     * Starts a VoIP call, unless there is a waiting call or an active call that is not in progress.
     *
     * @param context            screen context whom triggers the call
     * @param far_end_caller_id  far end caller id
     * @param displayName        far end display name of the call
     * @param DTMFSequence       DTMF sequence
     */
    private void executeCallViaTorsaRix(@NonNull Context context,
                                    String far_end_caller_id,
                                    String displayName,
                                    String DTMFSequence) {
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallLauncher:executeCallViaTorsaRix() activeCallObject: " + activeCall);
        // A waiting call blocks a new call and shows a dialog. An active call that is not
        // InProgress also blocks it, but that case is only logged.
        if (CallsManager.getInstance().getWaitingCall() != null) {
            showCannotMakeMoreThanTwoCallsDialog(context);
        } else {
            // Only the first participant's state is checked, which assumes an active call always
            // has at least one participant.
            if ((activeCall != null) && (activeCall.getParticipants().get(0).getCallState() != Participant.CallState.InProgress)) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                        "CallLauncher:executeCallViaTorsaRix() Could not execute another call while there is an active call with state != InProgess");
            } else {
                CallsManager.getInstance().makeCall(far_end_caller_id, displayName, DTMFSequence);
                // The in-call screen opens only after makeCall has returned.
                InCallActivity.start(context);  // after call started
                reportCallsMade(far_end_caller_id);
            }
        }
    }

    /**
     * Answers incoming call
     * @param context screen context whom triggers the answered call
     * @param callSessionManager call object, must be an incoming call
     */
    public void answerCall(Context context, CallSessionManager callSessionManager) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallLauncher:answerCall(): " + callSessionManager.getFarEndDispalyName());
        // The call is answered before the in-call screen is opened.
        callSessionManager.answer();
        FirebaseCrashlytics.getInstance().log("answerCall() callId=" + callSessionManager.getCallID());
        InCallActivity.start(context);  // after call started
    }

    /**
     * Executes a VoIP call to the call flip number - from call flip screen
     * In case no network is connected, returns the fragment to show error message.
     *
     * @param context screen context whom triggers the call
     * @return fragment for error display in case no network is connected, otherwise null
     */
    public DialogFragment callFlip(Context context) {
        // Always goes over VoIP: the emergency, permission and dial-through checks in executeCall
        // are skipped. No error action is set.
        return buildCallFragment(context, SpecialPhoneNumbers.getCallFlipNumber(), "Call Flip", "", null);
    }

    private boolean isDataCallPlanAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any connected network counts, whatever its type. A null or empty network list gives
        // false.
        Network[] allNetworks = conMgr.getAllNetworks();
        boolean bRet = false;
        if (allNetworks == null) {
            LoggerProvider.getLogger().logWarning
                    (Logger2.LogCategory.CALLS, "isDataCallPlanAvailable(): Connectivity manager returned null for getAllNetworks()");
        } else {
            LoggerProvider.getLogger().logDebugFormattedIn
                    (Logger2.LogCategory.CALLS, "isDataCallPlanAvailable(): Number of available networks: %d", allNetworks.length);
            for (Network network : allNetworks) {
                NetworkInfo nInfo = conMgr.getNetworkInfo(network);
                LoggerProvider.getLogger().logDebugFormattedIn
                        (Logger2.LogCategory.CALLS, "isDataCallPlanAvailable(): Network: [%s] Connected: [%s]", nInfo.getTypeName(), nInfo.isConnected() ? "true" : "false");
                if (nInfo.isConnected()) {
                    bRet = true;
                }
            }
        }

        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.CALLS, "isDataCallPlanAvailable(): result = %s", bRet ? "true" : "false");

        return bRet;
    }

    /**
     * Removes both the dial-through and the block-incoming-calls settings. apply() writes
     * asynchronously.
     */
    public synchronized void clearPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Always returns true. apply() writes asynchronously, so the result does not confirm the
     * write.
     */
    public boolean changeDialThroughSetting(boolean isDialThrough, Context context) {
        LoggerProvider.getLogger().logFormattedInfo("CallLauncher.changeDialThroughSettingSelection isDialThrough=%s", isDialThrough?"true":"false");
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DIAL_THRU_PREF_KEY, isDialThrough);
        editor.apply();
        reportCallSettingScreen();
        return true;
    }

    private void reportCallSettingScreen() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallLauncher:report() - sending to Analytics screen: " + "Call Setting");
        AnalyticsTracker.getInstance().logScreen("Call Setting");
    }

    /**
     * Get the default call mode.
     * @param context - application context
     * @return always 1
     */
    public int getDefaultCallMode(Context context) {
        return 1;
    }

    private void requestRecordAudioPermission(Activity activity, String permission) {
        // Only RECORD_AUDIO is requested; any other permission is ignored.
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            PermissionManager.getInstance().requestPermission(activity,
                    Manifest.permission.RECORD_AUDIO,
                    R.string.call_launcher_no_record_audio_permission_rational_dialog_title,
                    R.string.call_launcher_no_record_audio_permission_rational_dialog_msg,
                    R.string.call_launcher_no_record_audio_permission_settings_dialog_title,
                    R.string.call_launcher_no_record_audio_permission_settings_dialog_msg,
                    0, 50);
        }
    }

    private void showCannotMakeMoreThanTwoCallsDialog(@NonNull Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallLauncher:showCannotMakeMoreThanTwoCallsDialog()");
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.call_launcher_call_cannot_complete))
                .setMessage(context.getString(R.string.call_launcher_only_two_calls_same_time))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Each placed VoIP call adds 1 to "Calls Made". Calls to the call flip number also send a
     * "Call Flip" event.
     */
    private void reportCallsMade(String far_end_caller_id) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CallLauncher:reportCallsMadeProfile() - sending to Analytics profile: " + "Calls Made");
        AnalyticsTracker.getInstance().logValue("Calls Made", 1L);

        if (SpecialPhoneNumbers.isCallFlipNumber(far_end_caller_id)) {
            reportCallFlip();
        }
    }

    private void reportCallFlip() {
        // Analytics failures are logged and never affect the call.
        try {
            Map<String, Object> params = new HashMap<>(1);
            params.put("Completed", "Submitted");
            AnalyticsTracker.getInstance().logEventWithParams("Call Flip", params);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "CallLauncher:reportCallFlip() ", e);
        }
    }

    public boolean isBlockIncomingCalls(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences blockIncomingCallsPref = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Blocking defaults to off when it was never set.
        return blockIncomingCallsPref.getBoolean(BLOCK_INCOMING_CALLS_PREF_KEY, false);
    }

    public void setBlockIncomingCalls(Context context, boolean isBlock) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallLauncher:setBlockIncomingCalls() invoked. isBlock: " + isBlock);
        Context appContext = context.getApplicationContext();
        SharedPreferences blockIncomingCallsPref = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        blockIncomingCallsPref.edit().putBoolean(BLOCK_INCOMING_CALLS_PREF_KEY, isBlock).apply();
        // The stored flag and CallsManager are updated together, so the setting takes effect at
        // once.
        CallsManager.getInstance().setAudioPathEnabled(isBlock);
    }
}
