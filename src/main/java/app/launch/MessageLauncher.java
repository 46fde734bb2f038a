/*
 * Opens a messaging conversation after choosing which of the user's own numbers it is sent from.
 * startMessageThread rejects an off-net destination with an empty address through a dialog, then
 * resolveCallerNumber picks the caller number: the session number on-net, the single DID when the
 * store holds one number, or else the number last used with this destination or the default
 * number. With no numbers assigned, only emergency destinations go on, unchanged; any other shows
 * a dialog and yields null, which startMessageThread turns into false. True is returned only when
 * the thread screen is opened.
 */
package app.launch;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.LastMessageInfoCommand;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import account.AccountManager;

import app.account2.UserAccount;

import app.chat.OverridableReader;

import app.groups.LastMessageInfo;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import app.messaging.ConversationDestination;

import app.util.StringUtils;

import syrabex.DefaultNumberStore;

import factories.ContextFactory;

public class MessageLauncher {
    /**
     * Gives the DefaultNumberStore that resolveCallerNumber reads, using the activity as context,
     * on each call.
     */
    private final OverridableReader<DefaultNumberStore> infoProvider = new ContextFactory();

    /**
     * Reached only when the store holds no numbers: an emergency destination is returned as is,
     * with no caller number added, while any other shows a dialog and returns null.
     */
    private ConversationDestination validateAssignedNumber(ConversationDestination destination, FragmentActivity fragmentActivity) {
        final String destinationNumber = destination.getAddress();
        if (CountryRelatedValues.isEmergencyNumber(destinationNumber)) {
            return destination;
        }else{
            Resources resources = fragmentActivity.getResources();
            GeneralInfoDialogFragment.newInstanceWithButton(
                    true,
                    resources.getString(R.string.message_launcher_no_phone_number_assigned_dialog_title),
                    resources.getString(R.string.message_launcher_no_phone_number_assigned_dialog_body),
                    resources.getString(R.string.message_launcher_no_phone_number_assigned_dialog_ok)
            ).show(fragmentActivity.getFragmentManager(), "no_phone_number_assigned_dialog_tag");


            // Null tells startMessageThread to return false without opening a thread.
            return null;
        }

    }

    public ConversationDestination resolveCallerNumber(ConversationDestination conversationDestination, FragmentActivity activity) {
        final DefaultNumberStore numberStore = infoProvider.readWithContext(activity);

        String callerNumber;
        String callerTrackingNumber;

        // On-net conversations ignore the number store and use the signed-in user's own number for
        // both caller and tracking number.
        if (conversationDestination.isOnNet()) {
            UserAccount session = AccountManager.getInstance().getSession();
            callerNumber = session.getPhoneNumber();
            callerTrackingNumber = session.getPhoneNumber();
        } else if (numberStore.getTotalCount() == 0) {
            return validateAssignedNumber(conversationDestination, activity);
        } else if (numberStore.getTotalCount() == 1) {
            // Both stay null if no inbox holds a DID, and the destination is then built with null
            // numbers.
            callerNumber = null;
            callerTrackingNumber = null;
            // the last DID found across all inboxes is used
            for (final TelneLixData inbox : numberStore.getInboxesWithPersonal()) {
                for (final String number : inbox.getDids()) {
                    callerNumber = callerTrackingNumber = number;
                }
            }
        } else {
            // With several numbers, the number this user last messaged the destination from is
            // preferred, falling back to the store's default.
            final LastMessageInfoCommand lastMessageInfoCommand = new LastMessageInfoCommand(conversationDestination.getNumber());
            final LastMessageInfo info = MessagingManager.getInstance().getLastMessageInfo(lastMessageInfoCommand);
            if (info.hasMyNumber()) {
                callerNumber = info.getMyNumber();
            } else {
                callerNumber = numberStore.getDefaultNumber();
                // Here an empty default is treated as a hard error rather than shown to the user
                // in a dialog.
                if (StringUtils.isEmpty(callerNumber)) {
                    // This is an unchecked exception, so it propagates out of startMessageThread
                    // to its caller.
                    throw new RuntimeException("No default number assigned to user");
                }
            }
            callerTrackingNumber = callerNumber;
        }

        // Returns a new destination built from the original plus the chosen caller and tracking
        // numbers.
        return new ConversationDestination(conversationDestination, callerNumber, callerTrackingNumber);
    }

    /**
     * Send an SMS/TextMessage
     */
    public boolean startMessageThread(@NonNull ConversationDestination conversationDestination, @NonNull FragmentActivity activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessageLauncher:startMessageThread() CDI: "+conversationDestination);

        boolean messageIsOcs = conversationDestination.isOnNet();
        boolean isDestinationNumberEmpty = StringUtils.isEmpty(conversationDestination.getAddress());

        // Only off-net messages need an address here; on-net ones with an empty address still go
        // on to caller number resolution.
        if(!messageIsOcs && isDestinationNumberEmpty){
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessageLauncher:startMessageThread() error trying to send offnet SMS to an empty number: "+conversationDestination.getAddress());
            GeneralInfoDialogFragment.newInstanceWithButton(
                    true,
                    activity.getString(R.string.new_message_invalid_number_dialog_title),
                    activity.getString(R.string.new_message_invalid_number_dialog_body),
                    activity.getString(android.R.string.ok)
            ).show(activity.getFragmentManager(), "invalid_number_dialog_tag");
            return false;
        }

        // Null here comes only from validateAssignedNumber, after its dialog has already been
        // shown.
        conversationDestination = resolveCallerNumber(conversationDestination, activity);

        if(conversationDestination!=null){
            InConversationActivity.showThread(activity, conversationDestination);
            return true;
        }else{
            return false;
        }


    }
}
