package app.calls.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.Participant;
import com.solvidor.contacts.Reader;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.SolvidorMobile;
import com.vocalocity.Administration.R;

import java.util.Locale;

import contacts2.Contact;

/**
 * The names the call screens and notifications show for a call or participant: the name of the
 * matching contact, else the far-end display name (the server's "Suspected Spam" shown as the
 * app's call_suspected_spam label), else the formatted number, else "Unknown".
 */
public class CallsViewHelper {

    private static final String SUSPECTED_SPAM = "Suspected Spam";

    private CallsViewHelper() {
    }

    public static Contact findContactByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return new Reader(SolvidorMobile.getInstance()).getFirstContactByPhoneNumber(number);
    }

    public static Contact getContact(Participant participant) {
        return participant == null ? null : findContactByNumber(participant.getFarEndCallerID());
    }

    /** The far-end number; formatted for display when formatted is true. */
    public static String getFarEndCallerIdOf(Participant participant, boolean formatted) {
        String number = participant.getFarEndCallerID();
        if (!formatted || TextUtils.isEmpty(number)) {
            return number;
        }
        String result = PhoneUtils.formatPhoneNumber(SolvidorMobile.getInstance(), number,
                Locale.getDefault().getCountry(), PhoneUtils.PhoneNumberFormat.NATIONAL);
        return result == null ? number : result;
    }

    public static String nameOrUnknown(Context context, String name, String number) {
        if (!TextUtils.isEmpty(name)) {
            return SUSPECTED_SPAM.equalsIgnoreCase(name) ? context.getString(R.string.call_suspected_spam) : name;
        }
        if (!TextUtils.isEmpty(number)) {
            return number;
        }
        return context.getString(R.string.contact_details_title_unknown);
    }

    /** The participant's own name (far-end display name, else number), without contact lookup. */
    public static String displayName(Context context, Participant participant) {
        return nameOrUnknown(context, participant.getFarEndDispalyName(), getFarEndCallerIdOf(participant, true));
    }

    public static String getParticipantDisplayName(Context context, Participant participant) {
        Contact contact = getContact(participant);
        if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
            return contact.getDisplayName();
        }
        return displayName(context, participant);
    }

    public static String displayNameForParticipant(Context context, Participant participant) {
        return getParticipantDisplayName(context, participant);
    }

    /** The names of all the call's participants, comma separated (a merged call has several). */
    public static String displayNameForCall(Context context, CallSessionManager call) {
        if (call == null || call.getParticipants().isEmpty()) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (Participant participant : call.getParticipants()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(getParticipantDisplayName(context, participant));
        }
        return names.toString();
    }

    public static String getCallDisplayName(Context context, CallSessionManager call) {
        return displayNameForCall(context, call);
    }

    /** The number of a one-party call whose contact name is shown, else null. */
    public static String secondaryNameForCall(Context context, CallSessionManager call) {
        if (call == null || call.getParticipants().size() != 1) {
            return null;
        }
        Participant participant = call.getParticipants().get(0);
        return getContact(participant) == null ? null : getFarEndCallerIdOf(participant, true);
    }
}
