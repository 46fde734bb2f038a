/*
 * Renders system rows in a conversation: an optional date separator plus sender and body text.
 * bindConversationUpdate parses the message text as JSON into a conversation-update payload and
 * lets MessagingUtils fill both text views. bindMessage hands the group name and message to
 * GroupSystemMessageUtils for the same views. Both store the message first, because
 * bindDateVisibility reads it from the field.
 */
package app.conversation.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.netwotk.bi.ConversationUpdateDataPayload;

import app.chat.GroupSystemMessageUtils;
import app.format.TimeFormatUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.MessagingUtils;
import messages.InConversationInfo;

class SystemMessageViewHolder extends RecyclerView.ViewHolder {
    private TextView bodyView;
    private TextView senderView;
    private LinearLayout dateSeparator;
    private TextView dateHeader;
    private InConversationInfo messageInfo;

    SystemMessageViewHolder(View view) {
        super(view);

        this.dateSeparator = view.findViewById(R.id.in_conversation_date_separator);
        this.dateHeader = view.findViewById(R.id.message_item_date_header);
        this.senderView = view.findViewById(R.id.in_conversation_system_message_sender);
        this.bodyView = view.findViewById(R.id.in_conversation_system_message_body);
    }

    /**
     * Only the first message in a series shows the formatted timestamp; other rows hide the
     * separator explicitly, because a recycled holder may still show an earlier date.
     */
    private void bindDateVisibility(boolean isFirstMessageInSeries) {
        if (isFirstMessageInSeries) {
            // Date header
            String dateTimestamp = TimeFormatUtils.formatTimestamp(this.messageInfo.getDate());
            this.dateHeader.setText(dateTimestamp);
            this.dateSeparator.setVisibility(View.VISIBLE);
        } else {
            this.dateSeparator.setVisibility(View.GONE);
        }
    }

    void bindConversationUpdate(boolean isFirstMessageInSeries, InConversationInfo messageInfo) {
        // The debug log runs before any state changes, so it records the incoming arguments even
        // if parsing below fails.
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "SystemMessageHolder : initConversationUpdateMessage invoked. params: [shouldShowDate = %s, messageInfo = %s] ", isFirstMessageInSeries, messageInfo);

        this.messageInfo = messageInfo;

        // Visible if this is the first message in series
        this.bindDateVisibility(isFirstMessageInSeries);

        // The whole message text must be a JSON object that fits the payload class; malformed JSON
        // makes Gson throw JsonSyntaxException and the bind stops here.
        ConversationUpdateDataPayload data = new Gson().fromJson(messageInfo.getText() ,ConversationUpdateDataPayload.class);

        MessagingUtils.updateAssigneeText(data,bodyView, this.senderView);
    }

    void bindMessage(boolean isFirstMessageInSeries, String groupName, InConversationInfo messageInfo) {
        // Like the other entry point, this logs its arguments before storing the message and
        // binding the views.
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "SystemMessageHolder : initMessage invoked. params: [shouldShowDate = %s, groupName = %s, messageInfo = %s] ", isFirstMessageInSeries, groupName, messageInfo);
        this.messageInfo = messageInfo;

        // Visible if this is the first message in series
        this.bindDateVisibility(isFirstMessageInSeries);

        // The helper fills both the sender and body views from the group name and the message.
        GroupSystemMessageUtils.initSystemMessage(groupName, messageInfo, this.bodyView, this.senderView, true);
    }

}
