/*
 * RecyclerView adapter showing conversation headers from a MessageDetailsCursor, optionally led by
 * a create-group cell at position 0. While that cell shows, adapter positions map to cursor rows
 * by subtracting one. View types are the message type ordinal, with -1 for the group cell, and
 * onCreateViewHolder maps them back to a holder class. For each row, bindMessageCell reads the
 * cursor's current row, builds a ConversationDestination, asks the ConversationListener for click
 * and long-click handlers, and binds them. The adapter owns the cursor, and swapCursor closes the
 * previous one.
 */
package app.messages.conversation;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.conversation.BaseConversationViewHolder;
import app.conversation.BusinessNumberConversationViewHolder;
import app.conversation.GroupConversationViewHolder;
import app.conversation.SmsViewHolder;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.messaging.ConversationDestination;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.eMessageType;

import messages.ConversationInfo;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Null until swapCursor provides one, and getItemCount then returns 0 so no binding touches
     * it. Its current row is shared state: getItemViewType and onBindViewHolder both move it
     * before reading.
     */
    private MessagesApi.MessageDetailsCursor cursor;
    /**
     * Implemented by the host to supply per-row click and long-click handlers and the create-group
     * button handler.
     */
    interface ConversationListener {
        View.OnClickListener contactClickListener(ConversationDestination destination);
        View.OnLongClickListener contactLongClickListener(String conversationId, boolean isGroupConversation, String groupId, boolean isShared, boolean isSocialShare, String messageOwner);
        View.OnClickListener createGroupClickListener();
    }
    private ConversationListener listener;
    /**
     * Starts true; while true, adapter position 0 is the create-group cell and every message row
     * is shifted down by one.
     */
    private boolean showCreateGroupCell;


    public ConversationAdapter(ConversationListener listener){
        showCreateGroupCell = true;
        this.listener = listener;
    }
    /**
     * Reads from whatever row the cursor is on, so callers must move it first. Group conversations
     * pass their id as groupId and all others pass an empty string. Only SHR_SMS and SHR_MMS_V2
     * count as shared, and social share goes as its own flag.
     */
    private void bindMessageCell(BaseConversationViewHolder viewHolder) {
        String subTitle = cursor.getMessageSubtitle();
        ConversationInfo conversationInfo = new ConversationInfo(cursor);
        String conversationId = conversationInfo.getConversationId();
        boolean isGroupConversation=conversationInfo.getMessageType().isGroupMessage();
        String groupId =isGroupConversation ? cursor.getSolvidorId():"";
        boolean isShared = conversationInfo.getMessageType().equals(eMessageType.SHR_SMS) || conversationInfo.getMessageType().equals(eMessageType.SHR_MMS_V2);
        ConversationDestination conversationDestination = new ConversationDestination(cursor, subTitle);
        View.OnClickListener contactClickListener = listener.contactClickListener(conversationDestination);
        View.OnLongClickListener contactLongClickListener = listener.contactLongClickListener(conversationId, isGroupConversation, groupId, isShared, conversationInfo.isSocialShare(), conversationDestination.getLocalNumber());
        viewHolder.bind(conversationInfo, conversationDestination, cursor.getMessageVersion(), subTitle, contactClickListener, contactLongClickListener);
    }
    @NonNull private RecyclerView.ViewHolder createGroupCellHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_create_group, parent, false);
        bindGroupBanner(view);
        view.findViewById(R.id.create_group_cell_button).setOnClickListener(listener.createGroupClickListener());
        return new RecyclerView.ViewHolder(view) {};
    }
    /**
     * Static so the fragment can apply the same rule to its own create-group cell; the banner
     * shows only while group messaging is disabled, and the setting is read on each call.
     */
    public static void bindGroupBanner(@NonNull View view) {
        View groupBanner = view.findViewById(R.id.create_group_messaging_disabled_banner);
        boolean shouldShow = MessagingManager.getInstance().getSettings().isGroupMessagingDisabled();
        groupBanner.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        if(cursor == null){
            return 0;
        }
        // Example: a cursor with 5 rows and the group cell shown gives 6 items.
        return cursor.getCount() + (showCreateGroupCell ? 1 : 0);
    }
    @Override
    public int getItemViewType(int position) {
        // the create-group cell takes position 0 and uses view type -1
        if (showCreateGroupCell) {
            if (position == 0) {
                return -1;
            }
            // Example: adapter position 3 maps to cursor row 2.
            position -= 1;
        }
        cursor.moveToPosition(position);
        // The message type's ordinal becomes the view type, which onCreateViewHolder decodes
        // again.
        return cursor.getMessageType().ordinal();
    }

    public void swapCursor(Cursor newCursor){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationAdapter:changeCursor() ");
        // Passing the current cursor again does nothing, so it is not closed while still in use.
        // Otherwise the old cursor is closed and replaced, even by null. No notification is sent,
        // so callers must notify afterwards. A cursor that is not a MessageDetailsCursor fails the
        // cast with ClassCastException.
        if(newCursor != cursor) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = (MessagesApi.MessageDetailsCursor) newCursor;
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (showCreateGroupCell) {
            if (position == 0) {
                // The group cell has no cursor row, so only its banner needs refreshing.
                bindGroupBanner(holder.itemView);
                return;
            }
            position -= 1;
        }
        // Moving first is required because bindMessageCell reads the cursor's current row.
        cursor.moveToPosition(position);
        bindMessageCell((BaseConversationViewHolder) holder);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationAdapter:onCreateViewHolder() invoked.");
        if (viewType == -1) {
            return createGroupCellHolder(parent);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_preview_cell, parent, false);
        // Ordinals with no message type fall back to UNKNOWN rather than failing here.
        eMessageType type = eMessageType.tryGetByOrdinalValue(viewType, eMessageType.UNKNOWN);
        // Group types are checked first and never reach the switch; any other type not listed
        // below throws.
        if (type.isGroupMessage()) {
            return new GroupConversationViewHolder(view);
        }
        switch (type) {
            case MMS:
            case SMS:
            case BOT_SMS:
            case BOT_MMS:
            case BOT_FEEDBACK:
            case MMS_V2:
                return new SmsViewHolder(view);
            case SOCIAL_SHR_SMS:
            case SOCIAL_SHR_MMS:
            case SHR_SMS:
            case SHR_MMS_V2:
                return new BusinessNumberConversationViewHolder(view);
            default:
                throw new IllegalArgumentException("ConversationAdapter:onCreateViewHolder() got unknown messageType " + type.toString());
        }
    }

    /**
     * Changes how positions map to cursor rows without notifying, so a full notify must follow, as
     * the fragment's bindCursor does.
     */
    public void setShowGroupCell(boolean b) {
        showCreateGroupCell = b;
    }
}
