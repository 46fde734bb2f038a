/*
 * Builds the long-press menu for a conversation row and carries out the chosen action.
 * createLongClickListener decides which of the options mute (0), unmute (1) and delete (2) appear,
 * attaches a Bundle of conversation details to each, and hands both to a ContactLongClickListener
 * with this object as the callback. When an option is picked, onOptionSelected reads the same keys
 * back and routes to muting, unmuting or deletion, which open dialogs or an activity through the
 * ConversationHost.
 */
package app.conversation;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration;
import com.solvidor.timetocall.messaging.groups.TransparentDeleteGroupActionActivity;

import app.analytics2.AnalyticsTracker;

import menu.ActionItem;
import menu.ContactLongClickListener;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.messaging.DeleteConversationDialog;
import app.messaging.MuteConversationDialogFragment;

import messages2.ConversationMute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConversationLongClickHandler implements ContactLongClickListener.OptionSelectedListener {

    /**
     * Supplies the context and fragment manager for the dialogs and activity started after a
     * selection.
     */
    private ConversationHost host;

    public interface ConversationHost{
        Context getContext();
        FragmentManager getFragmentManager();
    }

    public ConversationLongClickHandler(ConversationHost host) {
        this.host = host;
    }

    /**
     * Groups are deleted through a dedicated activity given the group id; other conversations open
     * a delete dialog keyed by the conversation id, so groupId is used only in the group path.
     */
    private void handleMessageDelete(String conversationId, boolean isGroup, String groupId, boolean isBusiness, boolean isSocial) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationFragment:handleMessageDelete() conversationId: " + conversationId +
                ", isGroup: " + isGroup + ", groupId: " + groupId);
        if (isGroup) {
            TransparentDeleteGroupActionActivity.start(host.getContext(), groupId);
        } else{
            DeleteConversationDialog.newInstance(conversationId,isBusiness,isSocial).show(host.getFragmentManager(), "tag_delete_conversation_frag");
        }
    }

    /**
     * Opens the mute dialog when asked to, and for any business conversation even on unmute. Only
     * a non-business unmute clears the mute at once with UNMUTE and logs the analytics event.
     */
    private void handleMute(boolean shouldShowDialog, String conversationId, boolean isGroup, boolean isBusiness) {

        final ConversationMute conversationMute = new ConversationMute(conversationId);

        if (isBusiness || shouldShowDialog) {
            MuteConversationDialogFragment.newInstance(conversationId, isGroup, isBusiness, conversationMute.isMuted()).show(host.getFragmentManager(),
                    "tag_mute_conversation_tag");
        } else {
            conversationMute.mute(eMuteDuration.UNMUTE);
            trackUnmute(isGroup, isBusiness);
        }
    }

    /**
     * Business takes precedence over group, so a business group is reported as "business number".
     */
    private void trackUnmute(boolean isGroup, boolean isBusiness) {
        Map<String, Object> attributes = new HashMap<>();
        String conversationType;
        if (isBusiness) {
            conversationType = "business number";
        } else {
            conversationType = isGroup ? "Group chat" : "1:1";
        }

        attributes.put("Type of conversation", conversationType);
        AnalyticsTracker.getInstance().logEventWithParams("Unmute Conversation", attributes);
    }

    public View.OnLongClickListener createLongClickListener(String conversationId, boolean isGroup, String groupId, boolean isBusiness, boolean isSocial, String userNumber) {

        ArrayList<ActionItem> arItems = new ArrayList<>();

        // The mute state when the menu is built decides whether mute or unmute is offered, so
        // exactly one of the two appears.
        final ConversationMute conversationMute = new ConversationMute(conversationId);

        // option ids: 0 = mute, 1 = unmute, 2 = delete
        if (conversationMute.isMuted()) {
            arItems.add(new ActionItem(R.drawable.ic_unmute_conversation, R.string.message_cell_long_click_unmute, 1));
        } else {
            arItems.add(new ActionItem(R.drawable.ic_mute_conversation, R.string.message_cell_long_click_mute, 0));
        }

        // Parsed as (!isSocial && !isBusiness) || canDeleteMessages(userNumber): plain
        // conversations always get delete, while social or business ones get it only when the
        // group cache allows this user number to delete.
        if (!isSocial && !isBusiness || MessagingManager.getInstance().getGroupCache().canDeleteMessages(userNumber)) {
            arItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.message_cell_long_click_delete, 2));
        }


        // Bundles are keyed by option id so the listener can pass back the one for the chosen
        // item; every bundle holds the same values.
        SparseArray<Bundle> arBundles = new SparseArray<>();

        for (ActionItem item : arItems) {
            Bundle args = new Bundle();
            // These keys must match the ones read in onOptionSelected; a mismatch yields null
            // strings or false flags there.
            args.putString("conversation_id_key", conversationId);
            args.putBoolean("is_group_key", isGroup);
            args.putString("group_id_key", groupId);
            args.putBoolean("is_business_chat_key", isBusiness);
            args.putBoolean("is_social", isSocial);
            arBundles.put(item.id, args);
        }

        return new ContactLongClickListener(arItems, arBundles, this);

    }

    /**
     * Called when a menu item is selected.
     *
     * @param itemId        id of the menu item
     * @param args bundle containing conversation id
     */
    @Override
    public void onOptionSelected(int itemId, Bundle args) {

        final String conversationId = args.getString("conversation_id_key");
        final boolean isGroup = args.getBoolean("is_group_key");
        final boolean isBusiness = args.getBoolean("is_business_chat_key");
        final boolean isSocial = args.getBoolean("is_social");
        final String groupId = args.getString("group_id_key");


        // The ids follow the ones assigned in createLongClickListener; an id outside 0 to 2 throws
        // a RuntimeException.
        switch (itemId) {
            case 0:
                handleMute(true, conversationId, isGroup, isBusiness);
                break;
            case 1:
                handleMute(false, conversationId, isGroup, isBusiness);
                break;
            case 2:
                handleMessageDelete(conversationId, isGroup, groupId, isBusiness,isSocial);
                break;
            default:
                throw new RuntimeException("ConversationFragment:onCellLongClicked(): No such option!");

        }
    }

}
