/*
 * Drives the audio-call screen on top of InCallUiBase. It binds the call-control views and routes
 * their clicks through one shared listener to callback. Whenever refreshButtons runs, it
 * recomputes each button's enabled and visible state from the active and waiting call sessions. It
 * also swaps the button grid for a digit keypad, shows a transfer-options dialog, updates the
 * audio-route button and positions an animated ripple behind the transfer-now button. Once the
 * active call's first participant has a server ID, it follows presenter's bottom-sheet state to
 * move the lower button, toggle the avatar and log open/close analytics. bindViews must run first,
 * since the other methods use the fields it assigns.
 */
package com.solvidor.timetocall.calls.in_call;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import app.analytics2.AnalyticsTracker;
import app.chat.NotificationUtils;
import app.incall.InCallView;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.torsarix.ParticipantCallObject;
import com.skyfishjy.library.RippleBackground;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.calls.internal.CallsModuleParticipant;
import com.solvidor.timetocall.ui.AvatarView;
import contacts2.Contact;
import lookup.ContactLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * UI management of audio capabilities.
 */
public class InCallAudioUi extends InCallUiBase {

    /**
     * The open transfer dialog, or null. showTransferDialog cancels any earlier one before
     * creating another, and dismissTransferDialog clears it.
     */
    private AlertDialog transferDialog;
    private TextView transferButton;
    private TextView addCallButton;
    private TextView mergeCallButton;
    private TextView keypadButton;
    private TextView parkButton;
    private TextView transferNowButton;
    private TextView keypadHideButton;
    /**
     * Made visible in bindViews only when audio-quality dev mode is enabled; showDevInfo writes
     * into it.
     */
    private TextView torsarixDevInfoView;
    private RippleBackground transferNowRipple;
    private TextView endCallExpandedButton;
    /**
     * Supplies the bottom-sheet state LiveData and the loadApps flag, and receives the bottom
     * offset measured from the hold button.
     */
    private final InCallAppCenterUi presenter;
    private AvatarView avatarView;
    /**
     * False until the first collapsed state is applied. After that, later margin changes use a
     * zero duration and jump to the end value instead of animating for 300 ms.
     */
    private boolean bottomSheetAnimated = false;
    /**
     * Last bottom-sheet state sent to analytics, "Open" or "Close". It starts as "Close", so an
     * initial collapsed state logs nothing.
     */
    private String bottomSheetState = "Close";
    /**
     * Owner for every LiveData observer registered here; onCallsChanged removes observers by this
     * owner.
     */
    private final LifecycleOwner lifecycleOwner;

    public InCallAudioUi(InCallView rootView, Handler handler, InCallAppCenterUi presenter, LifecycleOwner lifecycleOwner) {
        super(rootView, handler);
        this.presenter = presenter;
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Shared by the six call-managing buttons bound in bindViews. It dispatches on view ID and
     * ignores every click while CallsManager reports no active call, so the handlers below run
     * only with an active call present.
     */
    private View.OnClickListener callButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:onClick() [view ID = " + view.getId() + "]");

            if (CallsManager.getInstance().getActiveCall() == null) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:onClick() No active call, not responding to click events");
                return;
            }

            // Keypad, transfer and add-call go through their own handlers; transfer-now, merge and
            // park forward straight to callback methods.
            switch (id) {
                case R.id.tv_in_call_keypad:
                    onKeypadButtonClicked(id);
                    break;
                case R.id.tv_in_call_transfer_now:
                    callback.hideKeypad();
                    break;
                case R.id.tv_in_call_transfer:
                    onTransferClicked();
                    break;
                case R.id.tv_in_call_add_call:
                    onAddCallClicked();
                    break;
                case R.id.tv_in_call_merge_call:
                    callback.showDialpad();
                    break;
                case R.id.tv_in_cal_park:
                    callback.parkCall();
                    break;
            }

        }
    };


    /**
     * Passes code 104 to callback.setHoldState, the same entry point the transfer dialog uses with
     * 101 to 103.
     */
    private void onAddCallClicked() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:addCallButtonClicked() invoked.");
        callback.setHoldState(104);
    }

    /**
     * Registers setFunction as the update listener so each animation frame applies the current
     * value, then starts with the given duration. A duration of 0 jumps straight to the end value.
     */
    private void animateValue(ValueAnimator vAnim, Consumer<ValueAnimator> setFunction, long duration) {
        vAnim.addUpdateListener(anim -> setFunction.accept(anim));
        vAnim.setDuration(duration);
        vAnim.start();
    }

    /**
     * Runs when the active call first has a server ID. The padding adjustment is posted to
     * holdButton so it reads positions after layout. If presenter.loadApps() is true, the button
     * block's top padding animates to 20. From then on, every sheet state goes to
     * updateCallAppCenter.
     */
    private void setupCallButtons(int height) {
        View allButtons = rootView.findViewById(R.id.in_call_all_buttons);

        holdButton.post(() -> adjustButtonsPadding(allButtons, height));

        if (presenter.loadApps()) {
            animatePaddingTop(allButtons);
        }

        endCallExpandedButton.setOnClickListener(new InCallButtonClickListener() {
            @Override
            protected void onButtonClicked() {
                callback.hideMute();
            }
        });

        presenter.getStateLiveData().observe(lifecycleOwner, state -> updateCallAppCenter(state));
    }

    /**
     * Watches the active-call LiveData until onCallsChanged finds a first participant with a
     * server ID. height is the avatar height, or 0, and is carried through to the bottom-offset
     * computation.
     */
    private void observeCallStates(int height ){
        MutableLiveData<ParticipantCallObject> data = CallsManager.getInstance().getActiveCallData();
        data.observe(lifecycleOwner, callObject -> {
            onCallsChanged(height, data, callObject);
        });
    }

    /**
     * Maps a keypad view ID to its string resource. Any ID not listed, including dialer_hash,
     * falls to the hash string.
     */
    private String getDialerDigit(View view){
        int id = view.getId();
        int stringDigit;

        switch (id) {
            case R.id.dialer_0:
                stringDigit = R.string.dialer_0;
                break;
            case R.id.dialer_1:
                stringDigit = R.string.dialer_1;
                break;
            case R.id.dialer_2:
                stringDigit = R.string.dialer_2;
                break;
            case R.id.dialer_3:
                stringDigit = R.string.dialer_3;
                break;
            case R.id.dialer_4:
                stringDigit = R.string.dialer_4;
                break;
            case R.id.dialer_5:
                stringDigit = R.string.dialer_5;
                break;
            case R.id.dialer_6:
                stringDigit = R.string.dialer_6;
                break;
            case R.id.dialer_7:
                stringDigit = R.string.dialer_7;
                break;
            case R.id.dialer_8:
                stringDigit = R.string.dialer_8;
                break;
            case R.id.dialer_9:
                stringDigit = R.string.dialer_9;
                break;
            case R.id.dialer_asterisk:
                stringDigit = R.string.dialer_asterisk;
                break;
            default:
                stringDigit = R.string.dialer_hash_tag;
        }

        return callback.getContext().getString(stringDigit);
    }

    /**
     * Adapter for the transfer dialog's list that disables rows whose position is in
     * disabledPositions. A disabled row's view reports isEnabled() false, and
     * onTransferOptionSelected checks that to ignore the click.
     */
    private static class TransferOptionsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;
        private List<Integer> disabledPositions;

        TransferOptionsAdapter(Context context, String[] itemsArray, List<Integer> disabledPositions) {
            inflater = LayoutInflater.from(context);
            items = itemsArray;
            this.disabledPositions = disabledPositions;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A fresh row is inflated for each position rather than reusing the passed view, so a
            // disabled state set on one row never carries over to another.
            TextView textView = (TextView) inflater.inflate(R.layout.alert_dialog_with_disabled_items_item, null);
            textView.setText(items[i]);

            if (disabledPositions.contains(i)) {
                textView.setEnabled(false);
            }

            return textView;
        }
    }

    /**
     * These ID getters tell the base class where its shared views live in the in_call_audio
     * layout.
     */
    @Override
    protected int getOptionalButtonId() {
        return R.id.in_call_back_button;
    }

    @Override
    protected int getMuteButtonId() {
        return R.id.in_call_audio_mute_button;
    }

    @Override
    protected int getAudioButtonId() {
        return R.id.tv_in_call_media;
    }

    @Override
    protected int getDisplayNameId() {
        return R.id.in_call_tv_name;
    }

    @Override
    protected int getDialpadButtonId() {
        return R.id.in_call_audio_end_button;
    }

    @Override
    protected int getTimerViewId() {
        return R.id.in_call_tv_label_name;
    }

    @Override
    protected int getNetworkWarningId() {
        return R.id.in_call_message;
    }

    @Override
    protected int getWaitingCallHeaderId() {
        return R.id.in_call_with_call_waiting;
    }

    @Override
    protected int getHoldButtonId() {
        return R.id.tv_in_call_hold;
    }

    @Override
    protected int getSingleCallHeaderId() {
        return R.id.in_call_single_caller;
    }

    /**
     * 1.0 keeps inactive elements fully opaque on this screen.
     */
    @Override
    protected float getInactiveAlpha() {
        return 1.0F;
    }

    public String getHeaderText() {
        return displayNameView.getText().toString();
    }

    /**
     * Shows the keypad, then assigns the digit and hide listeners. setOnClickListener replaces the
     * previous listener, so opening the keypad repeatedly does not stack handlers.
     */
    private void onKeypadButtonClicked(int id) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:keypadButtonClicked() - buttonId = " + id);
        setKeypadVisibility(true);
        this.setupDialerButtons();
        keypadHideButton.setOnClickListener(view -> onKeypadHideClicked(view));
    }

    /**
     * Offset = hold button's window y, minus the button block's current top padding, plus 20,
     * minus height. For example, with y 900, padding 120 and avatar height 200: 900 - 120 + 20 -
     * 200 = 600.
     */
    private void adjustButtonsPadding(View allButtons, int height) {
        int[] location = new int[2];
        holdButton.getLocationInWindow(location);
        int offset = location[1];
        presenter.setBottomOffset(offset - (allButtons.getPaddingTop()) + 20 - height);
    }

    /**
     * Null objects, empty participant lists and participants without a server ID keep the observer
     * waiting. The first update that passes sets up the sheet, then removes every observer this
     * owner has on the LiveData so later call updates do not repeat the setup.
     */
    private void onCallsChanged(int height, MutableLiveData<ParticipantCallObject> liveData, ParticipantCallObject callObject) {
        if(callObject!=null) {
            List<Participant> cp = callObject.getParticipants();
            if (cp.size() > 0) {
                if (cp.get(0).getServerID() != null) {
                    setupCallButtons(height);
                    liveData.removeObservers(lifecycleOwner);
                }
            }
        }
    }

    /**
     * Posted from createSingleCallUi, so it runs after the avatar is laid out and getHeight
     * returns its measured size. A hidden avatar contributes 0.
     */
    private void configureBottomSheet() {
        int height = 0;
        if (avatarView.getVisibility() == View.VISIBLE) {
            height = avatarView.getHeight();
        }
        LoggerProvider.getLogger().logMessage("InCallAppCenter:configureBottomSheetBehavior height: " + height);
        observeCallStates(height);
    }

    /**
     * In the collapsed state, the lower button's bottom margin animates to the visible sheet
     * height plus 16; for example, visibleHeight 240 gives a margin of 256. Only the first
     * collapse animates over 300 ms. Collapsed shows dialpadButton and the avatar and hides the
     * expanded end button; any other state does the reverse.
     */
    private void updateCallAppCenter(InCallAppCenterUi.SheetState state) {
        boolean collapsed = state instanceof InCallAppCenterUi.SheetState.Collapsed;
        int visibleHeight = 0;
        if (collapsed) {
            visibleHeight = ((InCallAppCenterUi.SheetState.Collapsed) state).getVisibleHeight();
            View button = dialpadButton;
            // The cast requires dialpadButton's parent to be a RelativeLayout, and the animator
            // writes into this same params object on each frame.
            final RelativeLayout.LayoutParams bottomOffsetParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            animateValue(ValueAnimator.ofInt(bottomOffsetParams.bottomMargin, visibleHeight + 16),
                    vAnim -> applyBottomMargin(bottomOffsetParams, vAnim), bottomSheetAnimated ? 0 : 300);
            bottomSheetAnimated = true;
        }

        LoggerProvider.getLogger().logMessage("InCallAudioUI:initiateUIElements inCallAppCenterView state: " + state + " VisibleHeight: " + visibleHeight);
        endCallExpandedButton.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        dialpadButton.setVisibility(collapsed ? View.VISIBLE : View.GONE);
        avatarView.setVisibility(collapsed ? View.VISIBLE : View.GONE);

        trackBottomSheetAction(collapsed);
    }

    /**
     * Casting to int matches the ValueAnimator.ofInt built in updateCallAppCenter.
     */
    private static void applyBottomMargin(RelativeLayout.LayoutParams layoutParams, ValueAnimator animation) {
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
    }

    /**
     * Hides the keypad and restores a header. With a waiting call, the two-call header shows and
     * the single header turns INVISIBLE, so it still takes its space. Without one, the single
     * header shows and the waiting header is GONE.
     */
    private void onKeypadHideClicked(View view) {
        setKeypadVisibility(false);
        CallSessionManager callSession = CallsManager.getInstance().getWaitingCall();
        if (callSession != null) {
            waitingCallHeader.setVisibility(View.VISIBLE);
            InCallAudioUi.this.singleCallHeader.setVisibility(View.INVISIBLE);
        } else {
            singleCallHeader.setVisibility(View.VISIBLE);
            waitingCallHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the top padding from the animated value; left, right and bottom become 0.
     */
    private static void applyPadding(View button, ValueAnimator animation) {
        button.setPadding(0, (int) animation.getAnimatedValue(), 0, 0);
    }

    /**
     * Clicks on disabled rows do nothing and leave the dialog open. Positions 0, 1 and 2 pass 102,
     * 101 and 103 to callback.setHoldState, and position 3 calls callback.hideRingtone. Any
     * enabled click then dismisses the dialog.
     */
    private void onTransferOptionSelected(AdapterView adapterView, View view, int position, long id) {
        if (view.isEnabled()) {
            switch (position) {
                case 0:
                    callback.setHoldState(102);
                    break;
                case 1:
                    callback.setHoldState(101);
                    break;
                case 2:
                    callback.setHoldState(103);
                    break;
                case 3:
                    callback.hideRingtone();
                    break;
            }

            transferDialog.dismiss();
        }
    }

    /**
     * Each session is represented by its first participant. callSession must be non-null and hold
     * at least one participant, because its methods and first participant are read directly below.
     */
    private void refreshCallManagingButtons(CallSessionManager callSession) {
        CallSessionManager waitingCallSession = CallsManager.getInstance().getWaitingCall();
        Participant activeParticipant = callSession != null ? callSession.getParticipants().get(0) : null;
        Participant waitingParticipant = waitingCallSession != null ? waitingCallSession.getParticipants().get(0) : null;

        // GSM disables audio, keypad and mute. Hold also disables the keypad button and closes an
        // open keypad.
        audioButton.setEnabled(!callSession.isGsmOn());
        keypadButton.setEnabled(!callSession.isGsmOn() && !callSession.getIsOnHold());


        if (callSession.getIsOnHold()) {
            this.setKeypadVisibility(false);
        }

        muteButton.setEnabled(!callSession.isGsmOn());

        // Enabled only while both calls are in progress, neither is voicemail, and either
        // participant has an attended transfer started.
        transferNowButton.setEnabled(
                waitingParticipant != null
                        && activeParticipant != null
                        && waitingParticipant.getCallState() == Participant.CallState.InProgress
                        && activeParticipant.getCallState() == Participant.CallState.InProgress
                        && !callSession.isVoicemail()
                        && !waitingCallSession.isVoicemail()
                        && (waitingParticipant.getTransferState() == Participant.TransferState2.AttendedTransferStarted
                        || activeParticipant.getTransferState() == Participant.TransferState2.AttendedTransferStarted));

        // Visible whenever either participant has an attended transfer started, even when disabled
        // above.
        transferNowButton.setVisibility(waitingParticipant != null && activeParticipant != null &&
                (waitingParticipant.getTransferState() == Participant.TransferState2.AttendedTransferStarted
                        || activeParticipant.getTransferState() == Participant.TransferState2.AttendedTransferStarted) ? View.VISIBLE : View.GONE);

        // Exactly one of transfer and transfer-now is visible, so they share the same spot.
        transferButton.setVisibility(transferNowButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // Enabled in two cases, both with GSM off. The first is a single in-progress call that is
        // not held, voicemail or mid attended transfer. The second is any waiting call that is not
        // voicemail and whose participant has not started an attended transfer.
        transferButton.setEnabled(
                ((callSession.count() == 1
                        && activeParticipant.getCallState() == Participant.CallState.InProgress
                        && !callSession.getIsOnHold()
                        && !callSession.isGsmOn()
                        && !callSession.isVoicemail()
                        && activeParticipant.getTransferState() != Participant.TransferState2.AttendedTransferStarted)
                        ||
                        (!callSession.isGsmOn() && waitingCallSession != null
                                && waitingParticipant.getTransferState() != Participant.TransferState2.AttendedTransferStarted
                                && !waitingCallSession.isVoicemail()
                        )
                ));

        // Park needs exactly one in-progress participant, no waiting call, no GSM and no
        // voicemail.
        parkButton.setEnabled(callSession.count() == 1
                && waitingCallSession == null
                && activeParticipant.getCallState() == Participant.CallState.InProgress
                && !callSession.isGsmOn()
                && !callSession.isVoicemail());

        // Merge shows when there is a waiting call or more than one participant. For example,
        // count 2 with no waiting call shows merge, while count 1 with no waiting call hides it.
        mergeCallButton.setVisibility(waitingCallSession == null && callSession.count() <= 1 ? View.GONE : View.VISIBLE);

        mergeCallButton.setEnabled(waitingCallSession != null
                && waitingParticipant.getCallState() == Participant.CallState.InProgress
                && activeParticipant.getCallState() == Participant.CallState.InProgress
                && !callSession.getIsOnHold()
                && !callSession.isGsmOn()
                && !callSession.isVoicemail()
                && !waitingCallSession.isVoicemail());

        // Add-call takes merge's place whenever merge is hidden, and is enabled only for a lone
        // in-progress call with no GSM or voicemail.
        addCallButton.setVisibility(mergeCallButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        addCallButton.setEnabled(waitingCallSession == null && callSession.count() == 1
                && activeParticipant.getCallState() == Participant.CallState.InProgress
                && !callSession.isGsmOn()
                && !callSession.isVoicemail());
        // Runs last because the ripple reads the transfer-now state just set.
        updateRippleEffect();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:refreshCallManagingButtons() isOnLocalHold = " + callSession.isOnLocalHold());

    }

    /**
     * Animates the block's top padding from its current value to 20 over 300 ms.
     */
    private void animatePaddingTop(View allButtons) {
        animateValue(ValueAnimator.ofInt(allButtons.getPaddingTop(), 20),
                vAnim -> applyPadding(allButtons, vAnim), 300);
    }

    /**
     * Logs an "Incall Action" event only on a change between open and closed. A collapsed state
     * while "Close", or an expanded state while "Open", returns early. For example, the first
     * expanded state logs Action=Open, and a repeated expanded state logs nothing.
     */
    private void trackBottomSheetAction(boolean collapsed) {
        if (bottomSheetState == "Close" && collapsed) return;
        if (bottomSheetState == "Open" && !collapsed) return;

        bottomSheetState = !collapsed ? "Open" : "Close";

        Map<String, Object> action = new HashMap<>();
        action.put("Action", bottomSheetState);
        AnalyticsTracker.getInstance().logEventWithParams("Incall Action", action);
    }

    /**
     * More than one participant shows the group icon. Otherwise the avatar shows the contact
     * looked up by the first participant's far-end caller ID.
     */
    private void updateAvatar(CallSessionManager callSession) {
        boolean isMultiple = callSession.count() > 1;
        if (isMultiple) {
            avatarView.setDefaultGroupIcon();
        } else {
            Contact contact = ContactLookup.getInstance().lookupContact(callSession.getParticipants().get(0).getFarEndCallerID());
            avatarView.setContact(contact);
        }
    }

    /**
     * One listener serves all twelve keys, and getDialerDigit tells them apart by ID. Each press
     * sends the key's string to callback.setStatusText and appends it to the keypad text view.
     * Pressing dialer_1 then dialer_5 leaves both strings shown in that order.
     */
    private void setupDialerButtons() {
        View.OnClickListener dialerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = InCallAudioUi.this.getDialerDigit(view);
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:onClick() the button is number " + number);
                callback.setStatusText(number);
                TextView dialerNumbersView = rootView.findViewById(R.id.in_call_dialer_tv);
                dialerNumbersView.setText(dialerNumbersView.getText() + number);
            }
        };
        rootView.findViewById(R.id.dialer_0).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_1).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_2).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_3).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_4).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_5).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_6).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_7).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_8).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_9).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_asterisk).setOnClickListener(dialerClickListener);
        rootView.findViewById(R.id.dialer_hash).setOnClickListener(dialerClickListener);

    }

    /**
     * Swaps the button grid for the keypad panel and shows the hide button and separator with it.
     * A hidden hide button is INVISIBLE, not GONE. Its visibility is what shouldHideNetworkWarning
     * reads, so opening the keypad hides the warning and closing it re-evaluates the warning for
     * the active call.
     */
    private void setKeypadVisibility(boolean isVisible) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:setKeypadVisibility() [isVisible = " + isVisible + "]");

        rootView.findViewById(R.id.in_call_buttons).setVisibility(isVisible ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.in_call_dialer).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        keypadHideButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.in_call_buttons_separator).setVisibility(
                isVisible ? View.VISIBLE : View.GONE
        );

        if (isVisible) {
            networkWarningView.setVisibility(View.GONE);
        } else if (CallsManager.getInstance().getActiveCall() != null) {
            refreshNetworkWarning(CallsManager.getInstance().getActiveCall());
        }
    }


    /**
     * The two-call header views in top-then-bottom order: container, name and label for each.
     */
    @Override
    protected int[] getWaitingHeaderIds() {
        return new int[]{R.id.in_call_top_header, R.id.name_upper_header, R.id.label_upper_header,
                R.id.in_call_bottom_header, R.id.name_bottom_header, R.id.label_bottom_header};
    }

    /**
     * Calls super first, so inherited views such as audioButton exist before listeners are
     * attached. It also records the active call as topHeaderCallObject and shows the dev-info view
     * only in audio-quality dev mode. On small screens it hides the avatar and animates the button
     * block's top padding to 20.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        audioButton.setOnClickListener(new InCallButtonClickListener() {
            @Override
            protected void onButtonClicked() {
                onAudioClicked();
            }
        });
        transferButton = rootView.findViewById(R.id.tv_in_call_transfer);
        addCallButton = rootView.findViewById(R.id.tv_in_call_add_call);
        mergeCallButton = rootView.findViewById(R.id.tv_in_call_merge_call);
        keypadButton = rootView.findViewById(R.id.tv_in_call_keypad);
        parkButton = rootView.findViewById(R.id.tv_in_cal_park);
        transferNowButton = rootView.findViewById(R.id.tv_in_call_transfer_now);
        transferNowRipple = rootView.findViewById(R.id.tv_in_call_transfer_now_ripple_effect);
        keypadHideButton = rootView.findViewById(R.id.in_call_keypad_hide);
        endCallExpandedButton = rootView.findViewById(R.id.in_call_audio_end_button_expanded_state);

        keypadButton.setOnClickListener(callButtonClickListener);
        transferButton.setOnClickListener(callButtonClickListener);
        addCallButton.setOnClickListener(callButtonClickListener);
        mergeCallButton.setOnClickListener(callButtonClickListener);
        parkButton.setOnClickListener(callButtonClickListener);
        transferNowButton.setOnClickListener(callButtonClickListener);

        topHeaderCallObject = CallsManager.getInstance().getActiveCall();
        avatarView = rootView.findViewById(R.id.in_call_audio_avatar);
        torsarixDevInfoView = rootView.findViewById(R.id.in_call_torsarix_dev_info);
        if (CallsManager.getInstance().isAudioQualityDevModeEnabled()) {
            torsarixDevInfoView.setVisibility(View.VISIBLE);
        }

        boolean isSmallScreen = NotificationUtils.isSmallScreen(avatarView.getContext());
        avatarView.setVisibility(isSmallScreen ? View.GONE : View.VISIBLE);

        if (isSmallScreen) {
            animatePaddingTop(rootView.findViewById(R.id.in_call_all_buttons));
        }
    }

    /**
     * Base refresh first, then the call-managing buttons for the same session.
     */
    @Override
    protected void refreshButtons(CallSessionManager call) {
        super.refreshButtons(call);
        refreshCallManagingButtons(call);
    }

    /**
     * Only a visible keypad triggers a ripple update; false does nothing.
     */
    public void onKeypadVisibilityChanged(boolean isVisibile) {
        if (isVisibile) {
            updateRippleEffect();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.in_call_audio;
    }

    /**
     * Waiting-call screens pass height 0, so no avatar height is subtracted from the bottom
     * offset.
     */
    @Override
    public void createWaitingCallUi(CallSessionManager activeCallSession, CallSessionManager waitingCallSession) {
        super.createWaitingCallUi(activeCallSession, waitingCallSession);

        observeCallStates(0);
    }

    /**
     * A visible avatar is measured after layout via post before the sheet is configured. A hidden
     * one goes straight to observing with height 0.
     */
    @Override
    public void createSingleCallUi(CallSessionManager call) {
        super.createSingleCallUi(call);
        updateAvatar(call);

        if (avatarView.getVisibility() == View.VISIBLE) {
            avatarView.post(() -> configureBottomSheet());
        } else {
            observeCallStates(0);
        }
    }

    /**
     * Places the ripple over the transfer-now button from its window position. offsetX is half the
     * width difference. offsetY subtracts half of the button height left after its text line and
     * drawable padding. For a 200x200 ripple and a button 80 wide and 100 tall, with line height
     * 20 and padding 10: offsetX = 100 - 40 = 60, offsetY = 100 - (100 - 20 - 10) / 2 = 65.
     */
    private void updateRippleEffect() {
        if (transferNowButton.isEnabled() && transferNowButton.getVisibility() == View.VISIBLE) {
            transferNowRipple.setVisibility(View.VISIBLE);

            int[] location = new int[2];
            transferNowButton.getLocationInWindow(location);

            int offsetX = transferNowRipple.getWidth() / 2 - transferNowButton.getWidth() / 2;
            int offsetY = (transferNowRipple.getHeight() / 2
                    - (transferNowButton.getHeight()
                    - transferNowButton.getLineHeight()
                    - transferNowButton.getCompoundDrawablePadding()) / 2);

            int x = location[0] - offsetX;
            int y = location[1] - offsetY;

            transferNowRipple.setX(x);
            transferNowRipple.setY(y);

            transferNowRipple.startRippleAnimation();
        } else {
            transferNowRipple.setVisibility(View.INVISIBLE);
            transferNowRipple.stopRippleAnimation();
        }
    }

    /**
     * Builds the dialog with no item listener. After show(), it replaces the list adapter with
     * TransferOptionsAdapter over the same string array, so rows can be disabled, and sets the
     * click handler on the ListView. Position 1 is disabled while both an active and a waiting
     * call exist.
     */
    private void showTransferDialog() {
        dismissTransferDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(
                rootView.getContext(), R.style.SolvidorAlertDialogStyle);

        builder.setItems(R.array.in_call_transfer_actions, null);
        builder.setTitle(R.string.in_call_audio_transfer_dialog_title);
        builder.setNegativeButton(android.R.string.cancel, null);

        transferDialog = builder.create();
        transferDialog.show();

        List<Integer> disabledItems = new ArrayList<>();
        if (CallsManager.getInstance().getActiveCall() != null
                && CallsManager.getInstance().getWaitingCall() != null) {
            disabledItems.add(1);
        }

        ListView list = transferDialog.getListView();
        list.setAdapter(new TransferOptionsAdapter(rootView.getContext(), rootView.getContext().getResources()
                .getStringArray(R.array.in_call_transfer_actions), disabledItems));
        list.setOnItemClickListener((adapterView, view, i, l) -> onTransferOptionSelected(adapterView, view, i, l));
    }

    /**
     * When callback.isSpeakerOn() is false, it calls hideRingtone and showEndCall instead of
     * opening the dialog.
     */
    private void onTransferClicked() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:transferButtonClicked() invoked.");
        if (!callback.isSpeakerOn()) {
            callback.hideRingtone();
            callback.showEndCall();
        } else {
            showTransferDialog();
        }
    }

    /**
     * Sets the audio button's icon, text, tag and selected state for the route. Bluetooth, speaker
     * and headset mark it selected. Earpiece and unknown share the speaker icon and text, are
     * tagged EARPIECE and left unselected. Any other value throws InCallActivityException.
     */
    @Override
    protected void updateAudioRoute(CallsManager.AudioDevice callAudioRoute) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:refreshButtons() currentAudioRoute = " + CallsManager.getInstance().getAudioRoute());

        TextView speakerButton = (TextView) audioButton;

        switch (callAudioRoute) {
            case BLUETOOTH:
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(callback.getContext(), R.drawable.in_call_bluetooth),
                        null,
                        null
                );

                speakerButton.setText(R.string.in_call_bluetooth);
                speakerButton.setTag(R.id.tv_in_call_media, CallsManager.AudioDevice.BLUETOOTH);
                speakerButton.setSelected(true);
                break;
            case SPEAKER:
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(callback.getContext(), R.drawable.in_call_speaker),
                        null,
                        null
                );
                speakerButton.setText(R.string.in_call_speaker);
                speakerButton.setTag(R.id.tv_in_call_media, CallsManager.AudioDevice.SPEAKER);
                speakerButton.setSelected(true);

                break;
            case HEADSET:
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(callback.getContext(), R.drawable.in_call_device),
                        null,
                        null
                );
                speakerButton.setText(R.string.in_call_device);
                speakerButton.setTag(R.id.tv_in_call_media, CallsManager.AudioDevice.HEADSET);
                speakerButton.setSelected(true);
                break;

            case EARPIECE:
            case UNKNOWN:
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(callback.getContext(), R.drawable.in_call_speaker),
                        null,
                        null
                );
                speakerButton.setText(R.string.in_call_speaker);
                speakerButton.setTag(R.id.tv_in_call_media, CallsManager.AudioDevice.EARPIECE);
                speakerButton.setSelected(false);
                break;
            default:
                throw new InCallActivity.InCallActivityException("audioDevice is not set");
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallAudioUI:refreshButtons() is bluetooth enabled = " +
                CallsManager.getInstance().isAudioDeviceAvailable(CallsManager.AudioDevice.BLUETOOTH) + " , is headset enabled = " +
                CallsManager.getInstance().isAudioDeviceAvailable(CallsManager.AudioDevice.HEADSET));
    }

    /**
     * True only while the keypad is open, since setKeypadVisibility makes the hide button VISIBLE
     * only then. False before bindViews assigns it.
     */
    @Override
    protected boolean shouldHideNetworkWarning() {
        return this.keypadHideButton != null && this.keypadHideButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing the field after cancel makes a second call a no-op.
     */
    void dismissTransferDialog() {
        if (transferDialog != null) {
            transferDialog.cancel();
            transferDialog = null;
        }
    }

    /**
     * bringToFront raises the text above its sibling views.
     */
    public void showDevInfo(String string) {
        torsarixDevInfoView.setText(string);
        torsarixDevInfoView.bringToFront();
    }
}
