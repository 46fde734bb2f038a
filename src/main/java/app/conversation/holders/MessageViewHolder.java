/*
 * Binds the shared frame around one chat message row: date header, sender name and color, avatar,
 * reply preview, forwarded marker, failure text and delivery status. Subclasses supply the message
 * body through bindContent and rebuild a sendable message through createAction, which the retry
 * and resend taps use. bindMessage is the entry point; it stores the message and group data in
 * fields that every helper reads, then runs the helpers in a fixed order. Because holders are
 * recycled, most branches set visibility explicitly both ways so nothing from the previous item
 * survives.
 */
package app.conversation.holders;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.extras.UserDataExtras;
import com.solvidor.timetocall.messaging.attachments.ui.DocumentView;
import com.solvidor.timetocall.ui.AvatarView;

import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;
import app.account2.UserAccount;
import account.AccountManager;
import app.attachment.UiImageAttachment;
import app.chat.ContactsUtils;
import app.format.TimeFormatUtils;
import app.tooltip.TooltipManager;
import app.util.StringUtils;
import attachment.AttachmentUtil;
import contacts2.Contact;
import lookup.ContactLookup;
import messages.ConversationInfo;
import messages.ConversationListener;
import messages.InConversationInfo;
import messages2.Message2;
import cache.CacheStrategy;

import java.util.Locale;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder{

    /**
     * Alpha for the reply preview while a message is failed, paused or in flight; FULL_ALPHA
     * restores it once the message reaches none of those states.
     */
    protected static float DIMMED_ALPHA = 0.5f;
    protected static float FULL_ALPHA = 1.0f;

    public LinearLayout cellContainer;
    protected ConstraintLayout replyContainer;
    private LinearLayout dateSeparator;
    private TextView dateHeader;
    private View separatorLine1;
    private View separatorLine2;
    private AvatarView avatar;
    protected TextView senderNameView;
    private GroupData groupData;
    protected AppCompatImageView deliveryStatusIcon;
    protected TextView failedText;
    private LinearLayout deliveryDetails;
    private View deliveryStatusSeparator;
    private TextView deliveryDetailsDescription;
    private TextView deliveryDetailsTime;
    private ImageView deliveryDetailsIcon;
    private View deliveryStatusOutgoing;

    /**
     * Cached by bindSenderName and read later by isFromCurrentUser and the attachment long-press
     * handler.
     */
    private String senderName;
    private int senderColor;

    private InConversationInfo messageInfo;

    /**
     * Drawables captured once from the layout, so the failure branch of bindSendActions can
     * restore them after the paused branch has cleared them on the same recycled holder.
     */
    private Drawable[] failedTextDrawables;

    MessageViewHolder(View view){

        super(view);
        cellContainer = view.findViewById(R.id.in_conversation_cell_container);
        // replyContainer is searched inside cellContainer, so the layout must nest it there; a
        // null result would make the later alpha and visibility calls throw.
        replyContainer = cellContainer.findViewById(R.id.in_conversation_reply_message_container);
        dateSeparator = view.findViewById(R.id.in_conversation_date_separator);
        dateHeader = view.findViewById(R.id.message_item_date_header);
        separatorLine1 = view.findViewById(R.id.message_item_separator_line_1);
        separatorLine2 = view.findViewById(R.id.message_item_separator_line_2);
        avatar = view.findViewById(R.id.no_presence_avatar);
        senderNameView = view.findViewById(R.id.in_conversation_sender_name_title);
        deliveryStatusIcon = view.findViewById(R.id.in_conversation_delivery_status);
        failedText = view.findViewById(R.id.in_conversation_message_failed);
        failedTextDrawables = failedText.getCompoundDrawablesRelative();
        deliveryDetails = view.findViewById(R.id.in_conversation_details);
        deliveryStatusSeparator = view.findViewById(R.id.in_conversation_delivery_status_separator);
        deliveryDetailsDescription = view.findViewById(R.id.in_conversation_delivery_status_details_description);
        deliveryDetailsTime = view.findViewById(R.id.in_conversation_delivery_status_details_time);
        deliveryDetailsIcon = view.findViewById(R.id.in_conversation_delivery_status_details_icon);
        deliveryStatusOutgoing = view.findViewById(R.id.in_conversation_delivery_status_outgoing);
    }

    /**
     * Called from bindMessageState after the forwarded marker is set and before the reply preview
     * is bound. bindSenderName runs later, so during this call getSenderName and getSenderColor
     * still return the values from the previous bind.
     */
    protected abstract void bindContent(ConversationListener listener, String[] conversationParticipants, boolean themeChanged);

    /**
     * When shown, the forward container hides the text, time and separator views and puts the
     * forwarded label in the sender-name slot. Hiding only sets the container GONE and leaves
     * those inner views as they were last set.
     */
    protected void setForwardedVisible(int visible){

        if(visible == View.VISIBLE){
            itemView.findViewById(R.id.in_conversation_forward_message_container).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.in_conversation_message_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.messaging_long_press_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.messaging_long_press_time_seperator_layout).setVisibility(View.GONE);

            ((TextView)itemView.findViewById(R.id.messaging_long_press_sender_name)).setText(R.string.messaging_forwarded);
        } else {
            itemView.findViewById(R.id.in_conversation_forward_message_container).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the reply preview from the replied-to message, found through the replied id stored in
     * the shared extras. The preview appears only when that message exists and belongs to this
     * conversation. It shows an attachment preview or the text, colored like the original sender,
     * and a tap opens the original message.
     */
    private void bindRepliedMessage(final ConversationListener listener){
        
        View leftLine = replyContainer.findViewById(R.id.messaging_long_press_actions_left_line);
        TextView senderNameText = replyContainer.findViewById(R.id.messaging_long_press_sender_name);
        TextView textView = replyContainer.findViewById(R.id.messaging_long_press_text);
        TextView timeView = replyContainer.findViewById(R.id.messaging_long_press_time);
        ImageView timeSeperatorView = replyContainer.findViewById(R.id.messaging_long_press_time_seperator);
        ImageView cancelButton = replyContainer.findViewById(R.id.messaging_long_press_sender_cancel_button);
        RoundedImageView imageView = replyContainer.findViewById(R.id.long_press_actions_image);
        FrameLayout imageAttachmentContainer = replyContainer.findViewById(R.id.in_long_press_actions_image_attachment_container);
        DocumentView documentView = replyContainer.findViewById(R.id.in_long_press_actions_document_attachment_container);
        RoundedImageView videoView = replyContainer.findViewById(R.id.long_press_actions_video);
        FrameLayout videoAttachmentContainer = replyContainer.findViewById(R.id.in_long_press_actions_video_attachment_container);


        // The payload is cast to UserDataExtras; bindMessageState calls this method only when that
        // payload holds a non-empty replied id.
        String repliedMessageId = ((UserDataExtras) getMessageInfo().getSharedExtras().getPayload()).getRepliedMessageId();

        ConversationInfo conversationInfo = MessagingUtils.getContactByNumber(repliedMessageId);

        // Both early returns hide the container, since a recycled holder may still show the reply
        // preview of a previous item.
        if(conversationInfo == null){ //No original message found
            replyContainer.setVisibility(View.GONE);
            return;
        }
        else if(!conversationInfo.getConversationId().equals(messageInfo.getConversationId())){ //Replied message was sent to another conversation
            replyContainer.setVisibility(View.GONE);
            return;
        }

        // The display name value is also the contact lookup key; without a match, the raw display
        // name becomes the sender label below.
        Contact contact = ContactLookup.getInstance().findContact(conversationInfo.getFromDisplayName());
        String senderName = conversationInfo.getFromDisplayName();
        // Uses the group data stored by bindMessage, so the replied sender gets the same palette
        // color as in the main sender label.
        int senderColor = resolveSenderColor(contact, senderName, conversationInfo.isIncoming());

        leftLine.setBackgroundColor(senderColor);
        senderNameText.setTextColor(senderColor);

        Attachment attachment = conversationInfo.getAttachment();

        // All four content areas are hidden first so that only the one matching the attachment
        // type becomes visible; a type the switch does not list leaves all four hidden.
        if(attachment != null){
            documentView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            videoAttachmentContainer.setVisibility(View.GONE);
            imageAttachmentContainer.setVisibility(View.GONE);

            switch(attachment.getType()){

                case image:
                    imageAttachmentContainer.setVisibility(View.VISIBLE);

                    // A non-empty thumbnail is decoded straight from its bytes and drawn at 0.3
                    // alpha if the file is not on storage; a null or zero-length thumbnail shows
                    // the unavailable placeholder.
                    if (attachment.getThumbnail() != null && attachment.getThumbnail().length > 0) {
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(attachment.getThumbnail(), 0, attachment.getThumbnail().length));
                        if(!attachment.isExistsOnStorage()) {
                            imageView.setAlpha(0.3f);
                        }
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(replyContainer.getContext(), R.drawable.img_preview_unavailable));
                    }

                    break;
                case gif:
                    imageAttachmentContainer.setVisibility(View.VISIBLE);

                    // Gifs load from the local file through Glide with rounded corners of radius 5
                    // pixels, keeping the current drawable as the placeholder while loading.
                    String path = attachment.getInternalFullPath();

                    if(path != null){

                        Glide.with(replyContainer.getContext())
                                .load(path)
                                .dontAnimate()
                                .diskCacheStrategy(CacheStrategy.PREVIEW)
                                .placeholder(imageView.getDrawable())
                                .dontTransform()
                                .transform(new RoundedCorners(5))
                                .into(imageView);

                    } else {

                        // With no local file, a download is requested only when the replied
                        // message is in SENT state; the unavailable placeholder is shown either
                        // way.
                        if(conversationInfo.getMessageState() == ConversationInfo.MessageState.SENT){
                            conversationInfo.getAttachment().downloadAttachment(conversationInfo.getConversationId(), conversationInfo.getTrackId(), conversationInfo.getServerId(), conversationInfo.getSocialSenderId(), true, conversationInfo.getMessageType());
                        }
                        imageView.setImageDrawable(ContextCompat.getDrawable(replyContainer.getContext(), R.drawable.img_preview_unavailable));
                    }
                    break;
                case video:
                case document:

                    // The MIME type decides the layout: types that isSupportedAttachment rejects
                    // show a document card built from the attachment metadata, and supported ones
                    // show a Glide preview or the unavailable placeholder.
                    String filename = attachment.getMimeType();

                    if(!MessagingUtils.isSupportedAttachment(filename)){

                        documentView.setVisibility(View.VISIBLE);
                        documentView.setUmd(AttachmentUtil.metadataFromAttachment(documentView.getContext(), attachment));

                    } else {
                        videoAttachmentContainer.setVisibility(View.VISIBLE);

                        String videoPath = attachment.getInternalFullPath();

                        if(videoPath != null){

                            Glide.with(replyContainer.getContext())
                                    .load(videoPath)
                                    .dontAnimate()
                                    .diskCacheStrategy(CacheStrategy.PREVIEW)
                                    .dontTransform()
                                    .into(videoView);

                        } else {
                            showUnavailablePreview(replyContainer.getContext(), videoView);
                        }
                    }
                    break;
            }

        } else {
            imageAttachmentContainer.setVisibility(View.GONE);
            documentView.setVisibility(View.GONE);
            videoAttachmentContainer.setVisibility(View.GONE);

            textView.setVisibility(View.VISIBLE);
            // With extras present, mentions are rendered from them over the sender-id text;
            // otherwise that text is set as is.
            if(conversationInfo.getExtras() != null) {
                MessagingUtils.renderMentions(textView,conversationInfo.getExtras(), conversationInfo.getSenderId(), null, null);
            } else {
                textView.setText(conversationInfo.getSenderId());
            }
        }

        // The preview reuses the long-press layout, so its time, separator and cancel button are
        // hidden here on every bind.
        timeSeperatorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);

        if(contact != null)
            senderNameText.setText(contact.getDisplayName());
        else
            senderNameText.setText(conversationInfo.getFromDisplayName());

        replyContainer.setVisibility(View.VISIBLE);

        // The listener captures the replied id and info at bind time; the tap hides the keyboard
        // before opening the message.
        replyContainer.setOnClickListener(v -> onRepliedMessageClick(listener, repliedMessageId, conversationInfo, v));
    }

    /**
     * Sets the senderName and senderColor fields as well as the label. Without a contact,
     * non-social messages show the display name or blocked label and social shares show the
     * destination name, both in the far-side color; with a contact, its display name and
     * resolveSenderColor are used.
     */
    private void bindSenderName(GroupData groupData, boolean shouldShowSender, String socialName) {

        int senderColor = ContextCompat.getColor(senderNameView.getContext(), R.color.in_conversation_sender_far_side);

        final String fromDisplayName = messageInfo.getFromDisplayName();
        final Contact contact = resolveSenderContact();

        // Get display name
        if (contact == null) {
            senderName = (!messageInfo.isSocialShare() ? ContactsUtils.getDisplayNameOrBlocked(fromDisplayName, senderNameView.getContext()) : socialName);
        } else {
            senderName = contact.getDisplayName();
            senderColor = resolveSenderColor(contact, fromDisplayName, messageInfo.isIncoming());
        }

        senderNameView.setText(senderName);
        senderNameView.setTextColor(senderColor);
        this.senderColor = senderColor;

        // The fields are filled even when the label is hidden, so later readers get this message's
        // values whatever isHeadOfGroup was.
        senderNameView.setVisibility(shouldShowSender ? View.VISIBLE : View.GONE);
    }

    /**
     * True for on-net or social destinations; bindDeliveryStatus shows the status text and its
     * separator only in that case.
     */
    private boolean isDeliveredOrRead(ConversationDestination info){
        return info.isOnNet() || info.isSocial();
    }


    /**
     * Incoming, non-off-net, shared and social-share messages look up the sender by display name;
     * only an outgoing off-net message that is neither shared nor a social share looks up the
     * current user's contact by session user id.
     */
    private Contact resolveSenderContact() {
        if (
            messageInfo.isIncoming() ||
                !NetworkType2.Offnet.equals(messageInfo.getSendType())||
                messageInfo.getMessageType().isShared() ||
                messageInfo.isSocialShare()
        ) {
            return ContactLookup.getInstance().findContact(messageInfo.getFromDisplayName());
        } else {
            // Try to get display name from ourselves
            return ContactLookup.getInstance().findContact(AccountManager.getInstance().getSession().getUserId());
        }
    }

    /**
     * With no contact the far-side color is returned, and with an outgoing message the self color.
     * Incoming messages in a group take a palette entry by member index; without group data they
     * keep the far-side color. It reads this.groupData, so bindMessage must have stored it first.
     */
    private int resolveSenderColor(Contact contact, String fromDisplayName, boolean incoming) {
        int baseColor = ContextCompat.getColor(senderNameView.getContext(), R.color.in_conversation_sender_far_side);
        if (contact == null) {
            return baseColor;
        } else {
            if (!incoming) {
                return ContextCompat.getColor(senderNameView.getContext(), R.color.in_conversation_sender_self);
            }

            // Multiple other users - use specific color
            if (this.groupData != null) {
                // Indexing wraps by palette size: with 6 colors, member index 8 gives 8 % 6 = 2,
                // so colors[2].
                int[] colors = senderNameView.getContext().getResources().getIntArray(R.array.in_conversation_senders_colors);
                return colors[this.groupData.getMemberIndex(fromDisplayName) % colors.length];
            }

            // Single other user - use well-known color
            return baseColor;
        }
    }

    /**
     * Runs for TEMP_FAILED, PAUSED or FAILED-process messages: it turns off long press, dims the
     * reply preview and puts a tap handler on the cell. Failure taps report the rebuilt message
     * and row id to onFailedMessageClicked; paused taps resend it through onMessageResent.
     */
    protected void bindSendActions(final ConversationListener listener, final ConversationDestination info) {

        this.cellContainer.setLongClickable(false);
        replyContainer.setAlpha(DIMMED_ALPHA);

        // A PAUSED message whose process status is FAILED takes this branch, because the failure
        // check comes first.
        if (messageInfo.getMessageState() == ConversationInfo.MessageState.TEMP_FAILED
            || messageInfo.getProcessStatus() == eProcessStatus.FAILED) {
            this.failedText.setVisibility(View.VISIBLE);
            this.failedText.setText(R.string.messaging_failed_to_send_message);
            // Restores the drawables captured in the constructor, because the paused branch sets
            // them to null on a holder that may be reused here.
            this.failedText.setCompoundDrawablesRelative(failedTextDrawables[0], failedTextDrawables[1], failedTextDrawables[2], failedTextDrawables[3]);

            this.cellContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both createAction and the row id are evaluated at tap time, so they use the
                    // message bound to the holder when tapped.
                    listener.onFailedMessageClicked(createAction(info), getMessageInfoOf(MessageViewHolder.this).getRowId());
                }
            });
        } else if (messageInfo.getMessageState() == ConversationInfo.MessageState.PAUSED) {
            this.failedText.setVisibility(View.VISIBLE);
            this.failedText.setText(R.string.messaging_send_message_paused);
            this.failedText.setCompoundDrawables(null,null,null,null);

            this.cellContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageResent(createAction(info));
                }
            });
        }
    }

    protected abstract Message2 createAction(ConversationDestination info);

    /**
     * Permanent failure: OUTSIDE_OF_THE_ALLOWED_WINDOW gets the social day-past text and every
     * other case the generic failure text. Unlike bindSendActions, no tap handler is installed
     * here.
     */
    protected void showFailedState(final ConversationListener listener) {
        this.failedText.setText(
                (messageInfo.getProcessStatus() == eProcessStatus.OUTSIDE_OF_THE_ALLOWED_WINDOW)  ?
                        R.string.messaging_social_day_past_error_message : R.string.messaging_failed_to_send_message
        );
        this.cellContainer.setLongClickable(false);
        failedText.setVisibility(View.VISIBLE);
        replyContainer.setAlpha(DIMMED_ALPHA);
    }

    /**
     * The long-press listener returns true, so the event is consumed and no other long-click
     * handling runs for that view.
     */
    protected void setAttachmentLongClick(View view, final ConversationListener listener, final Context context, final eAttachmentType type){
        view.setOnLongClickListener(v -> onAttachmentLongPress(context, listener, type, v));
    }

    private boolean onAttachmentLongPress(Context context, ConversationListener listener, eAttachmentType type, View view) {


        // The listener gets the row id, type, message, current-user flag, cached sender name,
        // formatted time and cached color, all read when the press happens.
        String date = TimeFormatUtils.formatTime(getMessageInfo().getDate(), context);

        listener.onAttachmentLongPressed(getMessageInfo().getRowId(), type, getMessageInfo(), isFromCurrentUser(), getSenderName(), date, getSenderColor());

        return true;
    }

    private static void openRepliedMessage(ConversationListener listener, String repliedMessageId, ConversationInfo conversationInfo){
        listener.onRepliedMessageClicked(repliedMessageId, conversationInfo.getDate());
    }

    /**
     * Hides the keyboard first, then opens the replied message 100 ms later through a Handler on
     * the current thread's looper.
     */
    private void onRepliedMessageClick(final ConversationListener listener, final String repliedMessageId, final ConversationInfo conversationInfo, View v){

        hideKeyboard(cellContainer.getContext(), cellContainer);

        new Handler().postDelayed(() -> openRepliedMessage(listener, repliedMessageId, conversationInfo), 100);
    }

    /**
     * The view is resized to the placeholder's intrinsic size before the drawable is set, so its
     * frame matches the placeholder and not an earlier image.
     */
    protected void showUnavailablePreview(Context context, ImageView view){

        Drawable placeholderImage = ContextCompat.getDrawable(context, R.drawable.img_preview_unavailable);
        UiImageAttachment.setViewSize(view, placeholderImage.getIntrinsicWidth(), placeholderImage.getIntrinsicHeight());
        view.setImageDrawable(placeholderImage);
    }

    /**
     * Only tooltip id 200 is shown, anchored to the left of the avatar with the group-avatar text;
     * null or any other value does nothing.
     */
    public void showAvatarTooltip(Integer tooltip) {
        if (tooltip != null) {
            TooltipManager ttm = new TooltipManager(this.cellContainer.getContext());

            if (tooltip == 200) {
                ttm.showAnchored(
                        tooltip,
                        this.avatar,
                        TooltipManager.TooltipPosition.LEFT,
                        R.string.tooltip_text_tip_id_in_conversation_group_avatar,
                        R.style.ToolTip
                );
            }
        }
    }

    private void hideKeyboard(@Nullable Context context, @Nullable View focusedView) {

        // Returns early when either argument is null; otherwise asks the input method manager to
        // hide the soft keyboard for that view's window.
        if (context == null || focusedView == null) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * Joins the session's first and last name with one space and compares the result exactly with
     * the cached senderName: first name X and last name Y match only the sender name "X Y". If no
     * bind has set senderName yet, compareTo gets null and throws NullPointerException.
     */
    public boolean isFromCurrentUser(){

        UserAccount mUserAccount = AccountManager.getInstance().getSession();

        String firstAndLast = String.format("%1$s %2$s", mUserAccount.getFirstName(), mUserAccount.getLastName());

        return firstAndLast.compareTo(getSenderName()) == 0;
    }


    public InConversationInfo getMessageInfo(){
        return this.messageInfo;
    }

    public int getSenderColor(){
        return this.senderColor;
    }

    /**
     * Prefers the display name of the matching contact and falls back to the raw display name when
     * none is found.
     */
    protected String getDisplayName(){
        Contact contact = ContactLookup.getInstance().findContact(messageInfo.getFromDisplayName());
        if(contact == null)
            return messageInfo.getFromDisplayName();
        else
            return contact.getDisplayName();
    }

    public String getSenderName() {
        return this.senderName;
    }

    /**
     * The separator shows for the first message of a series, the first of the unread run, or both.
     * With both, the text is the timestamp followed by the new label in parentheses; with only
     * unread, just the new label. New-message colors apply whenever the unread run starts here.
     */
    private void bindDateHeader(boolean isFirstMessageInSeries, boolean isFirstMessageInUnreadMessageSeries) {
        if (isFirstMessageInSeries || isFirstMessageInUnreadMessageSeries) {
            Context context = this.dateHeader.getContext();

            String dateTimestamp = TimeFormatUtils.formatTimestamp(this.messageInfo.getDate());
            String text = isFirstMessageInSeries
                ? dateTimestamp + (isFirstMessageInUnreadMessageSeries?String.format(Locale.ENGLISH," (%s)",context.getString(R.string.messaging_header_new)):"")
                : context.getString(R.string.messaging_header_new);
            this.dateHeader.setText(text);
            this.dateSeparator.setVisibility(View.VISIBLE);

            int textColor = this.dateHeader.getResources().getColor(isFirstMessageInUnreadMessageSeries? R.color.message_header_text_new_message : R.color.message_header_text_normal, null);
            this.dateHeader.setTextColor(textColor);

            int lineColor = this.dateHeader.getResources().getColor(isFirstMessageInUnreadMessageSeries? R.color.message_header_line_new_message : R.color.message_header_line_normal, null);
            separatorLine1.setBackgroundColor(lineColor);
            separatorLine2.setBackgroundColor(lineColor);
        } else {
            this.dateSeparator.setVisibility(View.GONE);
        }
    }



    /**
     * Used for incoming messages: the last one in a series shows only its time in the details row.
     * The status icon turns INVISIBLE, not GONE, so it keeps its space in both branches.
     */
    private void bindTimeOnlyStatus(boolean isLastMessageInSeries) {
        if (isLastMessageInSeries) {
            this.deliveryStatusOutgoing.setVisibility(View.GONE);
            this.deliveryDetails.setVisibility(View.VISIBLE);
            this.deliveryDetailsIcon.setVisibility(View.GONE);
            this.deliveryStatusIcon.setVisibility(View.INVISIBLE);

            String time = TimeFormatUtils.formatTime(this.messageInfo.getDate(), this.deliveryDetailsTime.getContext());
            this.deliveryDetailsTime.setText(time);
        } else {
            // Not last message in series, no need to show any status
            this.deliveryStatusIcon.setVisibility(View.INVISIBLE);
            this.deliveryDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Incoming messages show only the time. Outgoing ones must carry a request type, and a null
     * type throws during binding. READ and DELIVERED map to their icons and texts; any other type
     * gets the sent text and -1 as the marker for no icon.
     */
    private void bindDeliveryStatus(boolean isLastMessageInSeries, boolean onNet, ConversationDestination info) {
        // Incoming message - only time status
        if (this.messageInfo.isIncoming()) {
            this.bindTimeOnlyStatus(isLastMessageInSeries);
            return;
        }

        // Outgoing
        this.deliveryStatusOutgoing.setVisibility(View.VISIBLE);

        @DrawableRes int resourceId;
        String text;

        eRequestType type = messageInfo.getRequestType();

        if (type == null) {
            throw new RuntimeException("Outgoing message with no delivery status");
        }

        switch (type) {
            case READ:
                resourceId = R.drawable.ic_read_indication;
                text = this.deliveryDetailsDescription.getContext().getString(R.string.messaging_read_indication_read);
                break;

            case DELIVERED:
                resourceId = R.drawable.ic_delivered_indication;
                text = this.deliveryDetailsDescription.getContext().getString(R.string.messaging_read_indication_delivered);
                break;

            default:
                resourceId = -1;
                text = this.deliveryDetailsDescription.getContext().getString(R.string.messaging_read_indication_sent);
                break;
        }

        // The last message in a series gets the full details row: its icon if any, the time, and
        // the text only for on-net or social destinations. Earlier messages show just the small
        // icon when onNet is true, or nothing.
        if (isLastMessageInSeries) {

            this.deliveryStatusIcon.setVisibility(View.INVISIBLE);
            this.deliveryDetails.setVisibility(View.VISIBLE);

            if (resourceId != -1) {
                this.deliveryDetailsIcon.setVisibility(View.VISIBLE);
                this.deliveryDetailsIcon.setImageResource(resourceId);
            } else {
                this.deliveryDetailsIcon.setVisibility(View.GONE);
            }

            // Show text only for on-net or social destinations
            this.deliveryDetailsDescription.setVisibility(isDeliveredOrRead(info) ? View.VISIBLE : View.GONE);
            // The separator copies the text's visibility, so this line must stay after the line
            // above that sets it.
            this.deliveryStatusSeparator.setVisibility(this.deliveryDetailsDescription.getVisibility());
            this.deliveryDetailsDescription.setText(text);

            String time = TimeFormatUtils.formatTime(this.messageInfo.getDate(), this.deliveryDetailsTime.getContext());
            this.deliveryDetailsTime.setText(time);
        } else if (onNet) {
            // Not last message in series, only icon OR nothing
            this.deliveryDetails.setVisibility(View.GONE);
            if (resourceId != -1) {
                this.deliveryStatusIcon.setVisibility(View.VISIBLE);
                this.deliveryStatusIcon.setImageResource(resourceId);
            } else {
                this.deliveryStatusIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Not last message in series, no need to show any status
            this.deliveryStatusIcon.setVisibility(View.INVISIBLE);
            this.deliveryDetails.setVisibility(View.GONE);
        }
    }


    /**
     * Incoming messages from a social destination get a contact built from its address, name and
     * source; all others use resolveSenderContact, which may return null. The avatar shows only
     * for the head of a group. Group messages open the participant on tap when incoming and are
     * made non-clickable when outgoing; other messages keep their click state.
     */
    private void bindAvatar(final ConversationListener listener, boolean isHeadOfGroup, ConversationDestination info) {
        final Contact contact = resolveSenderContact();

        if (info.isSocial() && messageInfo.isIncoming()) {
            this.avatar.setContact(new Contact(
                    info.getAddress(),
                    info.getName(),
                    null,
                    info.getMessageSource()
            ));
        } else {
            this.avatar.setContact(contact);
        }

        this.avatar.setVisibility(isHeadOfGroup ? View.VISIBLE : View.GONE);

        if (this.messageInfo.getMessageType().isGroupMessage()) {
            if (this.messageInfo.isIncoming()) {
                this.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The contact captured at bind time is passed, so a tap reports the
                        // participant of the message bound then.
                        listener.onParticipantAvatarClicked(contact, "Group Thread");
                    }
                });
            } else {
                this.avatar.setClickable(false);
            }
        }
    }

    // Methods used by bindMessage:
    private void bindMessageState(ConversationListener listener, ConversationDestination info, String[] conversationParticipants, boolean isLastMessageInSeries){

        // The failure text starts hidden on every bind; only bindSendActions or showFailedState
        // below make it visible again.
        failedText.setVisibility(View.GONE);

        // Whenever shared extras exist, their payload is cast to UserDataExtras for both the
        // forwarded flag and the replied id.
        ExtrasData extras = getMessageInfo().getSharedExtras();

        if(extras != null && ((UserDataExtras)extras.getPayload()).isForwarded()){
            setForwardedVisible(View.VISIBLE);
        } else {
            setForwardedVisible(View.GONE);
        }

        // bindMessage passes its themeChanged value in the fourth parameter, so bindContent
        // receives that flag.
        bindContent(listener, conversationParticipants, isLastMessageInSeries);

        // The reply preview is bound only when the payload carries a non-empty replied id;
        // otherwise it is hidden.
        if(extras != null && !StringUtils.isEmpty(((UserDataExtras) extras.getPayload()).getRepliedMessageId())){
            bindRepliedMessage(listener);
        } else {
            replyContainer.setVisibility(View.GONE);
        }

        // Exactly one state branch runs: retryable, permanent failure, in flight, or delivered.
        // Delivered messages get full alpha and long press; the tap keeps the adapter's selection.
        if(messageInfo.getMessageState() == ConversationInfo.MessageState.TEMP_FAILED
            || messageInfo.getMessageState() == ConversationInfo.MessageState.PAUSED
            || messageInfo.getProcessStatus() == eProcessStatus.FAILED) {

            bindSendActions(listener, info);

        } else if (messageInfo.getMessageState() == ConversationInfo.MessageState.PERMANENT_FAILED
            || messageInfo.getProcessStatus() == eProcessStatus.OUTSIDE_OF_THE_ALLOWED_WINDOW
        ) {

            showFailedState(listener);

        } else if (messageInfo.getMessageState() == ConversationInfo.MessageState.SENDING|| messageInfo.getProcessStatus() == eProcessStatus.PENDING ||  messageInfo.getProcessStatus() == eProcessStatus.SEND){
            // Messages still sending or pending are neither clickable nor long-clickable until a
            // later bind reaches another state.
            disableInteraction();
        } else {
            this.cellContainer.setLongClickable(true);
            this.replyContainer.setAlpha(FULL_ALPHA);
        }
    }

    /**
     * Protected so subclasses can extend it; this version does not dim the message body, only the
     * reply preview.
     */
    protected void disableInteraction() {
        this.cellContainer.setClickable(false);
        this.cellContainer.setLongClickable(false);
        this.replyContainer.setAlpha(DIMMED_ALPHA);
    }

    /**
     * Entry point for each bind. messageInfo and groupData are stored first because every helper
     * reads the fields. bindMessageState, which calls bindContent, runs before bindSenderName, and
     * bindDeliveryStatus runs last.
     */
    void bindMessage(boolean isFirstMessageInSeries, final ConversationListener listener, ConversationDestination info, GroupData groupData, InConversationInfo messageInfo, boolean isLastMessageInSeries, boolean onNet, boolean isHeadOfGroup, String[] conversationParticipants, boolean isFirstMessageInUnreadMessageSeries, boolean themeChanged, @Nullable Integer shouldShowTooltip){
        this.messageInfo = messageInfo;
        this.groupData = groupData;

        bindDateHeader(isFirstMessageInSeries, isFirstMessageInUnreadMessageSeries);
        bindMessageState(listener, info, conversationParticipants, themeChanged);
        bindSenderName(groupData, isHeadOfGroup, info.getName());
        bindAvatar(listener, isHeadOfGroup, info);
        showAvatarTooltip(shouldShowTooltip);
        bindDeliveryStatus(isLastMessageInSeries, onNet, info);
    }

    /**
     * Static accessor used by the anonymous tap listener in bindSendActions to read the bound
     * message when the tap happens.
     */
    static InConversationInfo getMessageInfoOf(MessageViewHolder h) {
        return h.messageInfo;
    }
}
