/*
 * Builds and fills the panel shown when a second call is waiting. inflate creates the layout and
 * wires its three buttons to InCallCallbacks. refresh then reads the waiting call from
 * CallsManager and sets the caller name, subtitle, avatar or spam icon and the
 * decline-with-message option. inflate has to run before refresh, and getView returns null until
 * it does. The callback's Context is used for inflating, for strings and for display names.
 */
package app.incall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import app.calls.dispatch.CallsViewHelper;
import app.chat.ContactsUtils;
import app.callreject2.InCallRejectClickListener;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.calls.in_call.InCallAppCenterUi;
import com.solvidor.timetocall.ui.AvatarView;
import contacts2.Contact;
import lookup.ContactLookup;

/**
 * UI for handling call waiting state.
 */
public class InCallIncomingWaitingUi {
    /**
     * All view fields stay null until inflate runs, so refresh must not be called before it.
     */
    private LinearLayout rootView;
    private InCallCallbacks callback;
    private TextView contactNameView;
    private AvatarView avatarView;
    private TextView subtitleView;
    private TextView answerHoldButton;
    private TextView answerEndButton;
    private TextView declineButton;
    private ImageView spamShieldIcon;
    /**
     * Told to reload its apps on each refresh that finds a waiting call.
     */
    private final InCallAppCenterUi presenter;

    public InCallIncomingWaitingUi(InCallCallbacks callback, InCallAppCenterUi presenter) {
        this.callback = callback;
        this.presenter = presenter;
    }

    /**
     * Called only from inflate, once rootView exists. The ids must be present in the
     * in_call_incoming_waiting layout.
     */
    private void initViews() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallIncomingWaitingUI:initiateUIElements() invoked.");
        contactNameView = rootView.findViewById(R.id.in_call_incoming_waiting_contact_name);
        avatarView = rootView.findViewById(R.id.in_call_incoming_waiting_avatar);
        spamShieldIcon = rootView.findViewById(R.id.spam_shield_icn);
        subtitleView = rootView.findViewById(R.id.in_call_incoming_waiting_call_contact_subtitle);
        answerHoldButton = rootView.findViewById(R.id.call_waiting_answer_hold);
        answerEndButton = rootView.findViewById(R.id.call_waiting_answer_end);
        declineButton = rootView.findViewById(R.id.call_waiting_decline);

        // Each button only forwards to the callback. The panel changes none of its own views when
        // a button is pressed.
        answerHoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 callback.onAnswerAndHold();
            }
        });

        answerEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAnswerAndEnd();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDeclineCall();
            }
        });
    }

    /**
     * Returns the display name of the participant.
     *
     * @param participant the participant to display.
     *
     * @return the name of the participant to display in the UI.
     */
    public String getParticipantName(Participant participant) {
        // Used for the subtitle when no contact matches the waiting participant.
        return CallsViewHelper.getParticipantDisplayName(callback.getContext(), participant);
    }

    /**
     * Returns the display name of the remote call.
     *
     * @return the display name of the call.
     */
    @VisibleForTesting
    public String getCallName(CallSessionManager waitingCallObject) {
       return CallsViewHelper.getCallDisplayName(callback.getContext(), waitingCallObject);
    }

    public View getView() {
        return rootView;
    }

    public void inflate(ViewGroup parent) {
        // attachToRoot is false, so the inflated root is not added to parent, and the caller must
        // add getView() itself. The cast requires the layout's root to be a LinearLayout.
        rootView = (LinearLayout) LayoutInflater.from(callback.getContext()).inflate(R.layout.in_call_incoming_waiting, parent, false);
        initViews();
    }

    public void refresh() {
        // With no waiting call, refresh returns early and every view keeps whatever an earlier
        // refresh put there.
        CallSessionManager waitingCallObject = CallsManager.getInstance().getWaitingCall();
        if (waitingCallObject == null) {
            LoggerProvider.getLogger().logMessage("InCallIncomingWaitingUI:refreshLayout() waitingCallObject is null");
            return;
        }

        presenter.loadApps();
        String callName = getCallName(waitingCallObject);
        contactNameView.setText(callName);
        // Only the first participant is shown. An empty participant list makes get(0) throw.
        Participant waitingParticipant = waitingCallObject.getParticipants().get(0);
        Contact contact = CallsViewHelper.getContact(waitingParticipant);
        // With no contact, the subtitle shows the participant's display name. With a contact, it
        // shows the fixed audio-call label instead.
        if (contact == null) {
            String participantName = getParticipantName(waitingParticipant);
            subtitleView.setText(participantName);
        } else {
            subtitleView.setText(callback.getContext().getResources().getString(R.string.in_call_incoming_waiting_audio_call_label));
        }

        String from = waitingCallObject.getParticipants().get(0).getFarEndCallerID();
        // While contact sync is running, the caller counts as found. Otherwise the far-end caller
        // id is converted to E.164 form and then looked up.
        boolean contactFound = SyncContactsManager.getInstance().isSyncInProgress()
                || null != ContactLookup.getInstance().findContact(ContactsUtils.getFormattedNumber(SolvidorMobile.getAppContext(), from, PhoneUtils.PhoneNumberFormat.E164));
        // When the caller is found, each refresh attaches a new InCallRejectClickListener to the
        // decline-with-message view.
        if (!contactFound) {
            // disable 'message' option.
            rootView.findViewById(R.id.call_waiting_decline_message).setEnabled(false);
        } else {
            // enable 'message' option.
            rootView.findViewById(R.id.call_waiting_decline_message).setOnClickListener(new InCallRejectClickListener());
        }

        // show spam icon and hide the avatar icon if the incoming call is a spam, else show avatar icon
        if (subtitleView.getText().toString().equals(callback.getContext().getResources().getString(R.string.call_suspected_spam))) {
            // The spam case is detected only by the subtitle text equalling the
            // call_suspected_spam string. In that case the shield icon replaces the avatar.
            spamShieldIcon.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            spamShieldIcon.setVisibility(View.GONE);
            // contact is null for unknown callers and is passed to the avatar as is.
            avatarView.setContact(contact);
        }

        // The drawable goes on top of each button, with no left, right or bottom icon, and is set
        // again on every refresh.
        answerHoldButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.in_call_in_call_selector, 0, 0);
        answerEndButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.in_call_end_call_selector, 0, 0);
    }
}
