/*
 * Builds and refreshes the shared in-call screen: subclasses supply the layout, view ids, inactive
 * alpha and audio-route display, and this base class inflates the layout, binds the controls and
 * fills them from CallSessionManager objects. Callers must run inflateView before anything else,
 * then call createSingleCallUi or createWaitingCallUi whenever call state changes. Which call is
 * shown in the top and bottom header lives in two fields that refreshHeaders rearranges, and the
 * header click listeners and timer placement read them. A single self-reposting CallTimerRunnable
 * on the given Handler ticks the elapsed-time text once per second until updateActiveTimer or
 * clean removes it.
 */
package com.solvidor.timetocall.calls.in_call;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.calls.dispatch.CallsViewHelper;
import app.incall.InCallView;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.calls.JalvoToInfo;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;

import java.util.Locale;

public abstract class InCallUiBase {
    /**
     * Delay between timer ticks; CallTimerRunnable adds exactly one second per tick, so the
     * displayed count only matches real time while this stays 1000.
     */
    private static final int UPDATE_TIMER_INTERVAL_MS = 1000;

    protected InCallView callback;
    /**
     * The timer runnable is posted here and writes to a TextView, so this handler's looper has to
     * be the thread that owns the views.
     */
    protected Handler handler;
    protected View rootView;

    /**
     * The call shown in the top header of the waiting layout, and the call timed by
     * createSingleCallUi; refreshHeaders may swap it with bottomHeaderCallObject.
     */
    protected CallSessionManager topHeaderCallObject;
    protected CallSessionManager bottomHeaderCallObject;
    /**
     * At most one timer chain runs: every path that starts a new one removes this one from the
     * handler first, and null means no timer is ticking.
     */
    protected CallTimerRunnable timerRunnable;

    protected View dialpadButton;
    protected View muteButton;
    protected TextView displayNameView;
    protected View holdButton;
    protected View audioButton;
    protected TextView networkWarningView;
    protected View singleCallHeader;
    protected View waitingCallHeader;

    @LayoutRes
    protected abstract int getLayoutId();

    @IdRes
    protected abstract int getDialpadButtonId();

    @IdRes
    protected abstract int getMuteButtonId();

    @IdRes
    protected abstract int getDisplayNameId();

    @IdRes
    protected abstract int getAudioButtonId();

    @IdRes
    protected abstract int getHoldButtonId();

    @IdRes
    protected abstract int getSingleCallHeaderId();

    @IdRes
    protected abstract int getWaitingCallHeaderId();

    @IdRes
    protected abstract int getTimerViewId();

    @IdRes
    protected abstract int getNetworkWarningId();

    protected abstract boolean shouldHideNetworkWarning();

    /**
     * findViewById may return null for this id; bindViews only wires a click listener when the
     * layout actually contains the view.
     */
    @IdRes
    protected abstract int getOptionalButtonId();

    /**
     * Alpha applied to whichever waiting-layout header holds the active call; the other header is
     * reset to full opacity.
     */
    protected abstract float getInactiveAlpha();

    // Ids in order: top header, top name, top status, bottom header, bottom name, bottom status
    protected abstract int[] getWaitingHeaderIds();

    /**
     * Called from refreshButtons with the route CallsManager currently reports, so the audio
     * button can reflect it.
     */
    protected abstract void updateAudioRoute(CallsManager.AudioDevice route);

    public InCallUiBase(InCallView viewCallback, Handler handler) {
        this.callback = viewCallback;
        this.handler = handler;
    }

    /**
     * Must be called before any other view method here, because bindViews and everything after it
     * dereference rootView. attachToRoot is false, so parent only supplies layout params and the
     * caller adds getView() itself.
     */
    public void inflateView(ViewGroup parent) {
        rootView = LayoutInflater.from(callback.getContext()).inflate(getLayoutId(), parent, false);

        this.bindViews();
    }

    /**
     * The eight ids fetched here are used without null checks later, so each one must exist in the
     * layout from getLayoutId.
     */
    protected void bindViews() {
        this.dialpadButton = rootView.findViewById(getDialpadButtonId());
        this.muteButton = rootView.findViewById(getMuteButtonId());
        this.displayNameView = rootView.findViewById(getDisplayNameId());
        this.audioButton = rootView.findViewById(getAudioButtonId());
        this.holdButton = rootView.findViewById(getHoldButtonId());
        this.networkWarningView = rootView.findViewById(getNetworkWarningId());
        this.singleCallHeader = rootView.findViewById(getSingleCallHeaderId());
        this.waitingCallHeader = rootView.findViewById(getWaitingCallHeaderId());

        this.dialpadButton.setOnClickListener(new InCallButtonClickListener() {
            @Override
            protected void onButtonClicked() {
                callback.hideMute();
            }
        });

        this.muteButton.setOnClickListener(new InCallButtonClickListener() {
            @Override
            protected void onButtonClicked() {
                callback.showRecording();
            }
        });

        // Besides the active-call check in InCallButtonClickListener, this listener acts only
        // while refreshButtons has left the hold button enabled.
        this.holdButton.setOnClickListener(new InCallButtonClickListener() {
            @Override
            protected void onButtonClicked() {
                if (holdButton.isEnabled()) {
                    callback.showRingtone();
                }
            }
        });

        View optionalButton = rootView.findViewById(getOptionalButtonId());
        if (optionalButton != null) {
            optionalButton.setOnClickListener(InCallUiBase.this::onRootViewClicked);
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Wraps every main button click: it logs the view id and drops the click when CallsManager
     * reports no active call, so onButtonClicked implementations may assume one exists.
     */
    protected abstract class InCallButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallButtonClickedListener:onClick() [view ID = " + v.getId() + "]");

            if (CallsManager.getInstance().getActiveCall() == null) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallButtonClickedListener:onClick() No active call, not responding to click events");
                return;
            }
            onButtonClicked();
        }

        protected abstract void onButtonClicked();
    }

    /**
     * Buttons and the network warning follow the passed call, but the name and timer follow
     * CallsManager's active call through topHeaderCallObject. The waiting header is set GONE, so
     * it takes no space in single-call mode.
     */
    public void createSingleCallUi(CallSessionManager callObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:createSingleCallUI() invoked.");
        this.refreshButtons(callObject);
        refreshNetworkWarning(callObject);

        topHeaderCallObject = CallsManager.getInstance().getActiveCall();

        singleCallHeader.setVisibility(View.VISIBLE);
        waitingCallHeader.setVisibility(View.GONE);

        String displayName = getDisplayName(callObject);
        displayNameView.setText(displayName);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "InCallUIBase:createSingleCallUI() displayName: " + displayName + ", visibility: " + displayNameView.getVisibility());

        // updateActiveTimer either writes a hold or ringing status into this view or starts the
        // timer on it.
        TextView timerView = (TextView) rootView.findViewById(getTimerViewId());
        updateActiveTimer(topHeaderCallObject, timerView);
    }

    @VisibleForTesting
    public String getDisplayName(CallSessionManager callObject) {
        return CallsViewHelper.displayNameForCall(callback.getContext(), callObject);
    }

    /**
     * refreshHeaders must run first, because the name texts, colours and timer placement below all
     * read the top and bottom header fields it sets. viewIds is indexed as in getWaitingHeaderIds:
     * 0 and 3 are the headers, 1 and 4 the names, 2 and 5 the status texts.
     */
    public void createWaitingCallUi(final CallSessionManager activeCallObject, final CallSessionManager waitingCallObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:createWaitingCallUI() We have a call waiting. Active: "
                        + activeCallObject.getFarEndDispalyName()
                        + " Waiting: "  + waitingCallObject.getFarEndDispalyName());

        refreshHeaders(activeCallObject, waitingCallObject);

        this.refreshButtons(activeCallObject);
        refreshNetworkWarning(activeCallObject);

        int[] viewIds = getWaitingHeaderIds();
        final LinearLayout topHeader = (LinearLayout) rootView.findViewById(viewIds[0]);
        final LinearLayout bottomHeader = (LinearLayout) rootView.findViewById(viewIds[3]);

        // INVISIBLE rather than GONE, so the single-call header keeps its layout space while the
        // waiting header is shown.
        singleCallHeader.setVisibility(View.INVISIBLE);
        waitingCallHeader.setVisibility(View.VISIBLE);

        topHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:onClick() upper header");

                // The listener captures activeCallObject from this invocation, and reacts only
                // when that call is not the one in the top header and its first participant is
                // InProgress.
                if (!activeCallObject.equals(topHeaderCallObject) &&
                        activeCallObject.getParticipants().get(0).getCallState() == Participant.CallState.InProgress) {
                    callback.dismissDialog();
                }
            }
        });


        bottomHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:onClick() bottom header");

                // Mirror of the top header rule: acts only when the captured active call is not
                // the one in the bottom header and its first participant is InProgress.
                if (!activeCallObject.equals(bottomHeaderCallObject) &&
                        activeCallObject.getParticipants().get(0).getCallState() == Participant.CallState.InProgress) {
                    callback.dismissDialog();
                }
            }
        });

        ((TextView) rootView.findViewById(viewIds[1])).setText(CallsViewHelper.displayNameForCall(callback.getContext(), topHeaderCallObject));
        ((TextView) rootView.findViewById(viewIds[4])).setText(CallsViewHelper.displayNameForCall(callback.getContext(), bottomHeaderCallObject));

        // The header holding the active call gets the header colour, the inactive alpha and the
        // running timer; the other header shows the waiting call's status. For example, with the
        // active call in the bottom header, the timer goes to viewIds[5] and the waiting call's
        // status to viewIds[2].
        if (CallsManager.getInstance().getActiveCall().equals(topHeaderCallObject)) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "InCallUIBase:createWaitingCallUI() active call equals to top header call object");
            topHeader.setBackgroundColor(ContextCompat.getColor(callback.getContext(), R.color.in_call_headers));
            topHeader.setAlpha(getInactiveAlpha());
            bottomHeader.setBackgroundColor(ContextCompat.getColor(callback.getContext(), R.color.transparent));
            bottomHeader.setAlpha(1.0f);
            updateActiveTimer(topHeaderCallObject, (TextView) rootView.findViewById(viewIds[2]));
            setHeaderCallStatus(waitingCallObject, (TextView) rootView.findViewById(viewIds[5]));
        }
        else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "InCallUIBase:createWaitingCallUI() active call equals to bottom header call object");
            bottomHeader.setBackgroundColor(ContextCompat.getColor(callback.getContext(), R.color.in_call_headers));
            bottomHeader.setAlpha(getInactiveAlpha());
            topHeader.setBackgroundColor(ContextCompat.getColor(callback.getContext(), R.color.transparent));
            topHeader.setAlpha(1.0f);
            updateActiveTimer(bottomHeaderCallObject, (TextView) rootView.findViewById(viewIds[5]));
            setHeaderCallStatus(waitingCallObject, (TextView) rootView.findViewById(viewIds[2]));
        }
    }

    /**
     * Keeps each call in the header it already occupies. If the active call currently sits in
     * topHeaderCallObject, the order is kept (top=active, bottom=waiting); otherwise they are
     * swapped, so with active A and waiting B where A was in the bottom, top becomes B and bottom
     * A.
     */
    private void refreshHeaders(CallSessionManager topHeader, CallSessionManager bottomHeader) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:refreshHeaders() invoked.");

        // With no waiting call, the top slot is reset to the active call, so the check below
        // always takes the first branch.
        if (bottomHeader == null){
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "InCallUIBase:refreshHeaders() waitingCall is null, setting the active call to be the topHeaderCallObject");
            topHeaderCallObject = CallsManager.getInstance().getActiveCall();
        }

        if(CallsManager.getInstance().getActiveCall().equals(topHeaderCallObject)) {
            topHeaderCallObject = topHeader;
            bottomHeaderCallObject = bottomHeader;
        }
        else {
            topHeaderCallObject = bottomHeader;
            bottomHeaderCallObject = topHeader;
        }
    }

    /**
     * Uses only the first participant's state. The hold button is disabled and unselected unless
     * that participant is InProgress; then it is enabled when the call is not GSM and is either
     * not voicemail or already on local hold, and its selected state mirrors local hold.
     */
    protected void refreshButtons(CallSessionManager callObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:refreshButtons() invoked.");

        muteButton.setSelected(callObject.getIsOnMute());

        CallsManager.AudioDevice audioRoute = CallsManager.getInstance().getAudioRoute();
        updateAudioRoute(audioRoute);

        if (callObject.getParticipants().get(0).getCallState() != Participant.CallState.InProgress)
        {
            holdButton.setEnabled(false);
            holdButton.setSelected(false);
        }
        else {
            holdButton.setEnabled(!callObject.isGsmOn() &&
                    (!callObject.isVoicemail() || callObject.isOnLocalHold()));
            holdButton.setSelected(callObject.isOnLocalHold());
        }
    }

    /**
     * Always times CallsManager's active call, not a caller-chosen one. The old runnable is
     * removed before the new one is posted so only one chain updates the text; the new one runs at
     * once rather than after the first interval.
     */
    protected void resetTimer(TextView timerView) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:resetTimerWithActiveCallObject() [activeCallRemoteHeader = ]");

        CallSessionManager call = CallsManager.getInstance().getActiveCall();

        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }

        timerRunnable = new CallTimerRunnable(call, timerView);
        handler.post(timerRunnable);
    }

    @VisibleForTesting
    public void updateActiveTimer(CallSessionManager callObject, TextView timerView) {
        if (!setHeaderCallStatus(callObject, timerView)) {
            // The timer is restarted only when none runs or the running one tracks a different
            // call or view, so repeated refreshes of the same call keep counting instead of
            // resetting.
            if (timerRunnable == null ||
                    !callObject.equals(timerRunnable.getCall()) ||
                    !timerView.equals(timerRunnable.getTimerView())) {
                resetTimer(timerView);
            }
        }
        else {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    /**
     * The warning appears only when every condition holds: poor network quality, first participant
     * InProgress, not on hold, not GSM and not voicemail; any failing condition hides it.
     */
    protected void refreshNetworkWarning(CallSessionManager callObject) {
        if (shouldHideNetworkWarning()) {
            networkWarningView.setVisibility(View.GONE);
        }
        else {

            Participant participant = callObject.getParticipants().get(0);
            if (callObject.getJalvoTo() == JalvoToInfo.JalvoTo.JalvoToPoor &&
                    participant.getCallState() == Participant.CallState.InProgress &&
                    !callObject.getIsOnHold() && !callObject.isGsmOn() && (!callObject.isVoicemail())) {
                String warning = callback.getContext().getString(R.string.in_call_limited_network_availability);
                networkWarningView.setVisibility(View.VISIBLE);
                networkWarningView.setText(warning);
            }
            else {
                networkWarningView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when it wrote a status into timeView and false when the caller should show the
     * running timer instead. Merged calls (count above 1) always get the timer.
     */
    protected boolean setHeaderCallStatus(CallSessionManager callObject, TextView timeView) {
        LoggerProvider.getLogger().logMessage("InCallUIBase:setHeaderCallStatus() [callObject = " + callObject + "]");

        if (callObject.count() > 1)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:setHeaderCallStatus() merged calls should only be in the InProgress state");
            return false;
        }

        Participant second = callObject.getParticipants().get(0);

        // Hold is checked before the call state, so a held participant shows the on-hold text
        // whatever its state.
        if (second.getIsOnHold()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:setHeaderCallStatus() set on hold");
            timeView.setText(callback.getContext().getString(R.string.in_call_on_hold));
            return true;
        }
        else if (second.getCallState () != Participant.CallState.InProgress) {
            String callStatus = null;
            if (second.getCallState() == Participant.CallState.Connecting) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:setHeaderCallStatus() set calling");
                callStatus = callback.getContext().getString(R.string.in_call_calling);
            }
            else if (second.getCallState() == Participant.CallState.Ringing)
            {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:setHeaderCallStatus() set ringing");
                callStatus = callback.getContext().getString(R.string.in_call_ringing);
            }

            if (callStatus != null) {
                String displayName = CallsViewHelper.secondaryNameForCall(callback.getContext(), callObject);
                // Without a secondary name the one-word ellipsis format is used; otherwise the
                // two-word format combines status and name.
                if (displayName == null) {
                    timeView.setText(String.format(callback.getContext().getString(R.string.in_call_add_ellipsis), callStatus));
                }
                else {
                    timeView.setText(String.format(callback.getContext().getString(R.string.in_call_add_ellipsis_two_words), callStatus, displayName));
                }
                return true;
            }
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:setHeaderCallStatus() no call state to set.");
        return false;
    }


    /**
     * Splits whole seconds into fields, adding an hours field only from 3600 upward. For 3725:
     * minutes=62, hours=1, seconds=5, displayMinutes=2, giving "01:02:05"; for 125 it gives
     * "02:05". Locale.US keeps the digits ASCII whatever the device locale.
     */
    protected String formatTimerString(long totalTime) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:getFormattedTimerString() [totalTime = " + totalTime + "]");

        long minutes = totalTime / 60;
        long hours = minutes / 60;

        long displaySeconds = totalTime % 60;
        long displayMinutes = minutes % 60;

        String formattedTime;
        if (hours > 0) {
            formattedTime = String.format(Locale.US, "%02d:%02d:%02d", hours, displayMinutes, displaySeconds);
        }
        else {
            formattedTime = String.format(Locale.US, "%02d:%02d", displayMinutes, displaySeconds);
        }

        return formattedTime;
    }

    /**
     * Stops the timer chain so the handler no longer posts into these views; calling it again does
     * nothing once timerRunnable is null.
     */
    public void clean() {
        if (timerRunnable != null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallUIBase:clean() invoked");

            this.handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }

    }

    /**
     * Shows the audio source chooser only when a Bluetooth device or a headset is available;
     * otherwise it falls back to callback.showKeypad.
     */
    protected void onAudioClicked() {
        if (CallsManager.getInstance().isAudioDeviceAvailable(CallsManager.AudioDevice.BLUETOOTH) ||
                CallsManager.getInstance().isAudioDeviceAvailable(CallsManager.AudioDevice.HEADSET)) {
            showAudioSourceDialog();
        }
        else {
            callback.showKeypad();
        }
    }

    /**
     * Built with rootView's context so the dialog uses the screen's context with the given style.
     */
    protected void showAudioSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext(), R.style.SolvidorAlertDialogStyle);
        builder.setTitle(R.string.in_call_choose_source);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list index of the tapped item, so its meaning depends on which of
                // the two arrays below was shown.
                callback.setSpeakerVolume(which);
                dialog.dismiss();
            }
        };

        if (CallsManager.getInstance().isAudioDeviceAvailable(CallsManager.AudioDevice.BLUETOOTH)) {
            builder.setItems(R.array.in_call_sources_with_bluetooth, listener);
        }
        else {
            builder.setItems(R.array.in_call_sources_without_bluetooth, listener);
        }
        builder.create().show();
    }

    /**
     * Click handler for the optional button wired in bindViews; unlike the main buttons it is not
     * gated on an active call.
     */
    private void onRootViewClicked(View view) {
        callback.showCallerInfo();
    }

    /**
     * One tick loop for one call and one TextView; updateActiveTimer compares getCall and
     * getTimerView to decide whether a restart is needed.
     */
    protected class CallTimerRunnable implements Runnable {

        private long elapsedSeconds;
        private CallSessionManager call;
        private TextView timerView;

        public CallTimerRunnable(CallSessionManager callObject, TextView view) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CallTimerRunnable:CallTimerRunnable() [callObject = " + callObject + "]");

            call = callObject;
            // Seeds the count from the call's connected time in whole seconds, with integer
            // division dropping the remainder: connected 65.7 s ago gives 65.
            elapsedSeconds = (System.currentTimeMillis() - callObject.getCallConnectedTime().getTime()) / 1000;
            timerView = view;
        }

        public CallSessionManager getCall() {
            return call;
        }

        public TextView getTimerView() {
            return timerView;
        }

        @Override
        public void run() {
            // Increments before displaying, so with a seed of 65 the first tick, posted
            // immediately by resetTimer, shows "01:06".
            elapsedSeconds++;

            timerView.setText(formatTimerString(elapsedSeconds));

            // Reposts the runnable held in timerRunnable one interval later, keeping the loop
            // going until removeCallbacks takes it off the handler.
            handler.postDelayed(timerRunnable, UPDATE_TIMER_INTERVAL_MS);
        }
    }
}
