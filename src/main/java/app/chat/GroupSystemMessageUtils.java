/*
 * Builds the localized text for group conversation events (creation, join, leave and group
 * modifications) and writes it into a header and body TextView pair. initSystemMessage resolves
 * who sent the event and whether that is the signed-in user, then branches on the message type.
 * For modification events it parses a JSON payload and hands it to the private helpers, which pick
 * between "self" and "other" string resources. When no text results, both views are hidden.
 * isContactGroupActive is a separate membership check on a GroupData.
 */
package app.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.proxies.data.ContactDetailsGroup;
import com.solvidor.timetocall.SolvidorMobile;

import account.AccountManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import contacts2.Contact;
import lookup.ContactLookup;
import messages.ConversationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSystemMessageUtils {

    /**
     * Formats the self or other "name changed" resource with the payload's "name" value; if that
     * read fails, the error is logged and an empty string is substituted, so the format still
     * runs.
     */
    private static String nameModifiedMessage(boolean isCurrentUser, JSONObject systemDetails) {

        String newGroupName = "";
        try {
            newGroupName = systemDetails.getString("name");
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GroupUtils: buildNameModifiedSystemMsg: failed to build name changed system message.", e);
        }

        Context context = SolvidorMobile.getInstance().getApplicationContext();
        String systemMessage;
        if (isCurrentUser) {
            systemMessage = context.getString(R.string.messaging_self_change_name_group_system_message);
        } else {
            systemMessage = context.getString(R.string.messaging_change_name_group_system_message);
        }

        return String.format(systemMessage, newGroupName);
    }

    /**
     * Only the self/other choice shapes the result; nothing from the payload goes into this text.
     */
    private static String descriptionChangeMessage(boolean isCurrentUser) {
        Context context = SolvidorMobile.getInstance().getApplicationContext();
        String systemMessage;
        if (isCurrentUser) {
            systemMessage = context.getString(R.string.messaging_self_change_description_group_system_message);
        } else {
            systemMessage = context.getString(R.string.messaging_change_description_group_system_message);
        }
        return systemMessage;
    }

    /**
     * Chooses the self or other pair of admin-assigned / admin-unassigned resources and lets
     * roleMessage pick one from the role name.
     */
    private static String adminChangeMessage(boolean isCurrentUser, String body, String role) {
        String adminMessage;
        if (isCurrentUser) {
            adminMessage = roleMessage(body, R.string.messaging_self_assigned_as_admin, R.string.messaging_self_unassigned_as_admin, role);
        } else {
            adminMessage = roleMessage(body, R.string.messaging_assigned_as_admin, R.string.messaging_unassigned_as_admin, role);
        }
        return adminMessage;
    }

    /**
     * The "members" value is itself a JSON array string, parsed with Gson. Each member carrying a
     * "role" overwrites body, so the last such member decides the text:
     * [{"role":"MEMBER"},{"role":"ADMINISTRATOR"}] yields the admin message. If no member has a
     * role, the incoming body is returned unchanged.
     */
    private static String membersModifiedMessage(boolean isCurrentUser, String body, JSONObject systemDetails) {
        try {
            JsonParser parser = new JsonParser();
            JsonArray members = parser.parse(systemDetails.getString("members")).getAsJsonArray();

            for (JsonElement member : members) {
                if (member.getAsJsonObject().has("role")) {
                    body = adminChangeMessage(isCurrentUser, body, member.getAsJsonObject().get("role").getAsString());
                }
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GroupUtils:buildMembersModifiedSystemMsg() - error building members system message", e);
        }

        return body;
    }

    /**
     * GroupRole.valueOf throws IllegalArgumentException for a name outside the enum;
     * membersModifiedMessage catches and logs it. A valid role other than ADMINISTRATOR or MEMBER
     * returns body unchanged.
     */
    private static String roleMessage(String body, int adminMessageId, int memberMessageId, String role) {
        Context context = SolvidorMobile.getInstance().getApplicationContext();
        if (GroupRole.valueOf(role).equals(GroupRole.ADMINISTRATOR)) {
            body = context.getString(adminMessageId);
        } else if (GroupRole.valueOf(role).equals(GroupRole.MEMBER)) {
            body = context.getString(memberMessageId);

        }
        return body;
    }

    /**
     * With the contacts feature on, the display name is used as is; otherwise the first name plus
     * the last name's initial, e.g. "Ana" and "Lopez" give "Ana L", or just "Ana" when the last
     * name is empty.
     */
    protected static String senderName(boolean isContactsFeatureEnabled, Contact contact) {
        String lastName, firstName = "";
        if (isContactsFeatureEnabled) {
            firstName = contact.getDisplayName();
        } else {
            firstName = contact.getFirstName();
            lastName = contact.getLastName();
            if (!StringUtils.isEmpty(lastName)) {
                firstName = String.format("%1$s%2$s%3$s", firstName, " ", lastName.substring(0, 1));
            }
        }
        return firstName;
    }

    /**
     * The caller supplies groupName for the create message and the two views to fill; the views'
     * context loads every string except the combined-change and deactivated-user ones.
     */
    public static void initSystemMessage(String groupName, ConversationInfo conversationInfo, TextView body, TextView headerTitle, boolean isContactsFeatureEnabled) {

        Contact contact = null;

        String senderId = conversationInfo.getSenderId();
        // For unified modifications the sender is read from getFromDisplayName, because
        // getSenderId holds the JSON payload that the switch below parses.
        if (conversationInfo.getMessageType() == eMessageType.GRP_UNIFIED_MODIFICATION) {
            senderId = conversationInfo.getFromDisplayName();
        }

        contact = ContactLookup.getInstance().findContact(senderId);
        Context context = body.getContext();
        // senderId must be non-null here, since equals is called on it.
        boolean isCurrentUser = senderId.equals(AccountManager.getInstance().getSession().getUserId());
        // With no matching contact, the raw sender id is shown as the name.
        String name = (contact != null ? senderName(isContactsFeatureEnabled, contact) : senderId);

        // A space is always appended, so the header reads "You " or "Ana L ", never bare.
        String senderName = (isCurrentUser ? context.getString(R.string.messaging_you_system_message) : name) + " ";
        String systemMessage = "";

        switch (conversationInfo.getMessageType()) {
            case GRP_CREATE:
                // The creation time is shown in 24-hour form, e.g. 14:05.
                systemMessage = String.format(context.getString(R.string.messaging_create_group_system_message), groupName,
                        DateFormat.format("HH:mm", conversationInfo.getDate()));
                break;
            case GRP_JOIN:
                if (isCurrentUser) {
                    systemMessage = context.getString(R.string.messaging_self_join_group_system_message);
                } else {
                    systemMessage = context.getString(R.string.messaging_join_group_system_message);
                }
                break;
            case GRP_LEAVE:
                if (isCurrentUser) {
                    systemMessage = context.getString(R.string.messaging_self_left_group_system_message);
                } else {
                    systemMessage = context.getString(R.string.messaging_left_group_system_message);
                }
                break;
            case GRP_UNIFIED_MODIFICATION:
                try {
                    JSONObject systemDetails = new JSONObject(conversationInfo.getSenderId());
                    // The keys are checked in priority order: both name and description give the
                    // combined message; "members" is only looked at when neither name nor
                    // description is present.
                    if (systemDetails.has("description") && systemDetails.has("name")) {
                        systemMessage = SolvidorMobile.getInstance().getApplicationContext().getString(R.string.messaging_self_change_description_and_name_group_system_message);
                    } else if (systemDetails.has("description")) {
                        systemMessage = descriptionChangeMessage(isCurrentUser);
                    } else if (systemDetails.has("name")) {
                        systemMessage = nameModifiedMessage(isCurrentUser, systemDetails);
                    } else if (systemDetails.has("members")) {
                        // systemMessage is still "" at this point, so a members change with no
                        // role entries leaves it empty and the views are hidden.
                        systemMessage = membersModifiedMessage(isCurrentUser, systemMessage, systemDetails);
                    }

                } catch (JSONException e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GroupUtils: initSystemMessage: failed to parse system message.", e);
                }
                break;
            default:
                // Any other type leaves systemMessage empty, which hides both views below.
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "initSystemMessage: Invalid msg type " + conversationInfo.getMessageType().toString());
                break;
        }

        // An event with no text is hidden entirely rather than shown with an empty body.
        if (StringUtils.isEmpty(senderName) || StringUtils.isEmpty(systemMessage)) {
            headerTitle.setVisibility(View.GONE);
            body.setVisibility(View.GONE);
        } else {
            // If the resolved name is blank, senderName is just " ", stripping spaces leaves "",
            // and the deactivated-user string is shown instead.
            headerTitle.setText(StringUtils.isEmpty(senderName.replace(" ", "")) ? SolvidorMobile.getInstance().getApplicationContext().getString(R.string.messaging_deactivated_user) : senderName);
            body.setText(systemMessage);
        }
    }

    /**
     * Returns false when userId is not a member of the group, and otherwise reports that member's
     * active flag.
     */
    public static boolean isContactGroupActive(GroupData group, String userId) {
        ContactDetailsGroup groupMember = group.getMember(userId);
        if (groupMember != null) {
            return groupMember.isActive();
        }

        return false;
    }

}
