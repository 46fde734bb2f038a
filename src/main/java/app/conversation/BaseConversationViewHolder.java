/*
 * Fills one row of a conversation list from a ConversationInfo and its ConversationDestination.
 * Callers use bind or bindConversation, which store the message, destination, display name, header
 * title and mention names in fields and then run a fixed chain of bind steps that all read those
 * fields. Subclasses supply the avatar, title, subtitle and assignee steps and may extend the
 * preview. The shared steps cover the attachment preview, error mark, timestamp, delivery ticks,
 * mute icon, unread badge, click handlers and search header. The fields hold a value only after
 * the first bind, so helpers such as calcSenderName and getTyperName assume one has run.
 */
package app.conversation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.ui.AvatarView;

import app.chat.ContactsUtils;

import lookup.ContactLookup;

import app.format.TimeFormatUtils;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.messaging.ConversationDestination;

import app.util.StringUtils;

import contacts2.Contact;

import messages.ConversationInfo;

import messages2.ConversationMute;

public abstract class BaseConversationViewHolder extends RecyclerView.ViewHolder {
    ConversationInfo message; // message to show in conversation preview
    ConversationDestination conversation;
    String displayName; // display name is telephone or group name
    /**
     * String resource shown in the search header; it is read only when bindConversation gets
     * showTitle true, so the 0 passed by bind is never displayed.
     */
    private int titleResId;
    /**
     * Replaced on every bind; bind passes an empty array.
     */
    protected String[] mentionNames;
    protected View cellView;
    protected TextView headerTitleView;
    AvatarView contactAvatarView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView timeView;
    protected ImageView readIndicatorView;
    protected ImageView muteIndicatorView;
    protected TextView unreadBadgeView;
    protected TextView descriptionView;
    protected TextView senderView;
    protected View errorView;
    AvatarView assigneeAvatarView;

    /**
     * Hidden at the start of every bindUnreadBadge call, which runs after the preview step, so any
     * earlier step that shows it is undone.
     */
    protected ImageView systemMessageIndicatorView;

    /**
     * Looks up each child view once per holder so binds don't repeat findViewById. The cellView
     * field is the inner R.id.cell view, which takes the clicks, long clicks and alpha, not the
     * root item view passed to super. The title and time ids come from the androidx.media R class.
     */
    BaseConversationViewHolder(View cellView) {
        super(cellView);
        this.cellView = cellView.findViewById(R.id.cell);
        headerTitleView = (TextView) cellView.findViewById(R.id.search_header_title);
        contactAvatarView = (AvatarView) cellView.findViewById(R.id.contact_avatar);
        titleView = (TextView) cellView.findViewById(androidx.media.R.id.title);
        subtitleView = (TextView) cellView.findViewById(R.id.subTitle);
        timeView = (TextView) cellView.findViewById(androidx.media.R.id.time);
        readIndicatorView = (ImageView) cellView.findViewById(R.id.read);
        muteIndicatorView = (ImageView) cellView.findViewById(R.id.mute);
        unreadBadgeView = (TextView) cellView.findViewById(R.id.unread_badge);
        descriptionView = (TextView) cellView.findViewById(R.id.description);
        senderView = (TextView) cellView.findViewById(R.id.sender);
        errorView = cellView.findViewById(R.id.message_cell_error);
        assigneeAvatarView = (AvatarView) cellView.findViewById(R.id.contact_avatar_assignee);
        systemMessageIndicatorView = (ImageView) cellView.findViewById(R.id.system_message_indication);
    }

    /**
     * Builds the preview text for an attachment: a document shows its own file name, video, gif
     * and image show a localized type word, and any other type shows the unknown-attachment
     * string. The attachment must be non-null; bindPreview checks this before calling.
     */
    private String attachmentLabel(Context context) {
        switch (message.getAttachment().getType()) {
            case video:
                return context.getString(R.string.attachment_type_video);
            case document:
                return message.getAttachment().getFileName();
            case gif:
                return context.getString(R.string.attachment_type_gif);
            case image:
                return context.getString(R.string.attachment_type_image);
            default:
                return context.getString(R.string.attachment_type_unknown);
        }
    }

    /**
     * Picks the left icon that goes with attachmentLabel; gif and image share one icon and any
     * unlisted type falls back to the alert drawable.
     */
    @DrawableRes
    private int attachmentIconRes() {
        switch (message.getAttachment().getType()) {
            case video:
                return R.drawable.icn_messages_attachment_video;
            case document:
                return R.drawable.icn_messages_attachment_document;
            case gif:
            case image:
                return R.drawable.icn_messages_attachment_image;
            default:
                return R.drawable.ic_alert;
        }
    }

    /**
     * Subclass hooks that bindConversation calls in this order: avatar, title, subtitle, then
     * assignee after the preview, time, ticks and mute steps. Each reads the fields set just
     * before the chain starts.
     */
    abstract void bindAvatar();

    abstract void bindTitle();

    abstract void bindSubtitle();

    abstract void bindAssignee();

    /**
     * With showTitle false the header is set to GONE so it takes no space, and titleResId is not
     * read.
     */
    private void updateHeaderTitle(boolean showTitle) {
        if (showTitle) {
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setText(titleResId);
        } else {
            headerTitleView.setVisibility(View.GONE);
        }
    }

    private void bindLongClick(View.OnLongClickListener longClickListener) {
        cellView.setOnLongClickListener(longClickListener);
    }

    private void bindClick(View.OnClickListener onClickListener) {
        cellView.setOnClickListener(onClickListener);
    }

    /**
     * Uses the time view's own context so the relative text is formatted with the row's locale and
     * resources.
     */
    private void bindTimestamp() {
        String formatedTime = TimeFormatUtils.formatRelative(message.getDate(), true, timeView.getContext());
        timeView.setText(formatedTime);
    }

    /**
     * Resolves a short sender label for a group preview. Self wins first and returns the localized
     * "you" text. Otherwise the number is looked up, then the message's sender id number as a
     * fallback. With a contact the result is the first name, a space and the first letter of a
     * non-empty last name, so a last name starting with K gives the first name followed by " K".
     * With no contact, a social-share message yields an empty string and anything else goes to
     * ContactsUtils.getDisplayNameOrBlocked.
     */
    String calcSenderName(Context context, String number, boolean isSelf) {
        LoggerProvider.getLogger().logMessage("ConversationCellViewHolder:calcSenderName(). number: " + number + ", isSelf: " + isSelf);

        if (isSelf) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationCellViewHolder:calcSenderName(). isSelf");
            return context.getString(R.string.messaging_you_system_message);
        }

        Contact contact = ContactLookup.getInstance().findByNumber(number);
        if (contact == null) {
            contact = ContactLookup.getInstance().findByNumber(
                    message.getSenderIdNumber()
            );
        }

        // This local variable shadows the displayName field; the field, which holds the
        // conversation's name, is left unchanged.
        String displayName = "";
        if (contact == null) {
            if(message.isSocialShare()){
                displayName = "";
            } else {
                displayName = ContactsUtils.getDisplayNameOrBlocked(number, context);
            }
        } else {
            displayName = contact.getFirstName();
            String lastName = contact.getLastName();
            if (!StringUtils.isEmpty(lastName)) {
                // substring(0, 1) needs at least one character, which the isEmpty check above
                // guarantees.
                displayName = String.format("%1$s%2$s%3$s", displayName, " ", lastName.substring(0, 1));
            }
        }

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationCellViewHolder:calcSenderName(). displayName: " + displayName);

        return displayName;
    }

    /**
     * The messaging status stored for the message's solvidor id is treated as the number of
     * whoever is typing. An empty status means nobody is typing and returns ""; an unknown number
     * is logged and also returns "", so callers test for empty to decide whether to show a typing
     * line.
     */
    protected String getTyperName() {
        final String typerNumber = MessagingManager.getInstance().getMessageStatus(
                message.getSolvidorId());
        if (StringUtils.isEmpty(typerNumber)) {
            return "";
        }

        final Contact typerContact = ContactLookup.getInstance().findByNumber(typerNumber);
        if (typerContact == null) {
            LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.ACTIVITIES, "ConversationCellViewHolder:getTyper() " +
                    "contact of typer %s was not found", typerNumber);
            return "";
        }

        return typerContact.getFirstName();
    }

    /**
     * Update the views based on the messaging details
     *
     * @param unreadMessagesCount unread messages count
     * @param displayName         display name
     * @param clickListener       click listener
     * @param longClickListener   long click listener
     */
    public void bind(ConversationInfo message, ConversationDestination conversation, int unreadMessagesCount, final String displayName,
                     final View.OnClickListener clickListener, final View.OnLongClickListener longClickListener) {
        // Plain list use: no search header, a 0 title resource that is never read because
        // showTitle is false, and no mention names.
        bindConversation(message, conversation, unreadMessagesCount, displayName, clickListener, longClickListener, false, 0, new String[0]);
    }

    public void bindConversation(ConversationInfo message, ConversationDestination conversation, int unreadMessagesCount, String displayName,
                                 View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean showTitle, @StringRes int titleResId, String[] mentionNames) {
        // The fields must be stored before the steps below, because each step reads message,
        // conversation or displayName from them rather than taking arguments.
        this.message = message;
        this.conversation = conversation;
        this.displayName = displayName;
        this.titleResId = titleResId;
        this.mentionNames = mentionNames;

        bindAvatar();
        bindTitle();
        bindSubtitle();
        bindPreview();
        bindTimestamp();
        bindReadIndicator();
        bindMuteIcon();
        bindAssignee();
        // Runs after the preview, so its hiding of the system message indicator wins over anything
        // set earlier in the chain.
        bindUnreadBadge(unreadMessagesCount);
        bindClick(clickListener);
        bindLongClick(longClickListener);
        updateHeaderTitle(showTitle);
        // Conversations that cannot be sent to are dimmed to 28% opacity; others are set back to
        // full opacity, so a recycled row does not keep an earlier dim.
        cellView.setAlpha(this.conversation.canSend() ? 1 : 0.28f);
    }

    /**
     * Types in this list are the only ones for which bindPreview shows an attachment icon and
     * label; any other type keeps a plain preview even with an attachment.
     */
    boolean isMmsType(eMessageType type) {
        return eMessageType.GRP_MMS.equals(type) ||
                eMessageType.MMS.equals(type) ||
                eMessageType.SOCIAL_SHR_MMS.equals(type) ||
                eMessageType.BOT_MMS.equals(type) ||
                eMessageType.MMS_V2.equals(type) ||
                eMessageType.SHR_MMS_V2.equals(type);
    }

    protected void bindMuteIcon() {
        // Mute state is read on each bind from a ConversationMute keyed by the conversation id, so
        // a change appears on the next bind.
        final ConversationMute conversationMute = new ConversationMute(message.getConversationId());
        muteIndicatorView.setVisibility(conversationMute.isMuted() ? View.VISIBLE : View.GONE);
    }

    protected void bindPreview() {

        final boolean isMms = isMmsType(message.getMessageType());

        // Both checks are needed: an MMS type without an attachment falls to the else branch and
        // gets its icon cleared like a text message.
        if (isMms && message.getAttachment() != null) {
            descriptionView.setCompoundDrawablesWithIntrinsicBounds(attachmentIconRes(), 0, 0, 0);
            String label = attachmentLabel(descriptionView.getContext());
            descriptionView.setText(label);
            descriptionView.setTextColor(ContextCompat.getColor(descriptionView.getContext(), R.color.messaging_tab_grey_text_color));
        } else {
            // Clearing the drawable matters for recycled rows that last showed an attachment; the
            // preview text is not set in this branch.
            descriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        eProcessStatus processStatus = message.getProcessStatus();
        ConversationInfo.MessageState messageState = message.getMessageState();
        // The error mark shows when the delivery state is a temporary or permanent failure or
        // paused, or the processing status is failed or outside the allowed window; either source
        // alone is enough.
        boolean error = ConversationInfo.MessageState.TEMP_FAILED.equals(messageState) ||
                ConversationInfo.MessageState.PERMANENT_FAILED.equals(messageState) ||
                ConversationInfo.MessageState.PAUSED.equals(messageState) ||
                (eProcessStatus.FAILED.equals(processStatus)) ||
                (eProcessStatus.OUTSIDE_OF_THE_ALLOWED_WINDOW.equals(processStatus));

        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    protected void bindReadIndicator() {
        eRequestType requestType = message.getRequestType();
        // Only DELIVERED and READ show a tick; every other request type hides it. Switching on a
        // null enum throws NullPointerException, so the message must carry a request type.
        switch (requestType) {
            case DELIVERED:
                readIndicatorView.setImageResource(R.drawable.ic_delivered_indication);
                readIndicatorView.setVisibility(View.VISIBLE);
                break;
            case READ:
                readIndicatorView.setImageResource(R.drawable.ic_read_indication);
                readIndicatorView.setVisibility(View.VISIBLE);
                break;
            default:
                readIndicatorView.setVisibility(View.GONE);
                break;
        }
    }

    protected void bindUnreadBadge(int unreadMessagesCount) {
        systemMessageIndicatorView.setVisibility(View.GONE);

        // Only exactly zero hides the badge. Counts above 99 show the limit string instead of the
        // number, so 150 shows the limit text while 42 is formatted through messaging_convert_int.
        if (unreadMessagesCount == 0) {
            unreadBadgeView.setVisibility(View.GONE);
        } else {
            Context context = unreadBadgeView.getContext();

            if (unreadMessagesCount > 99) {
                unreadBadgeView.setText(unreadBadgeView.getContext()
                        .getString(R.string.unread_badge_limitation_string));
            } else {
                unreadBadgeView.setText(String.format(
                        context.getString(R.string.messaging_convert_int), unreadMessagesCount));
            }
            unreadBadgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built from the current view state rather than the model, so it shows what the last bind
     * drew.
     */
    @Override
    public String toString() {
        return String.format("MessagePreviewViewHolder{title=%s, subTitle=%s, time=%s, read=%s, mute=%s}",
                titleView.getText(),
                subtitleView.getText(),
                timeView.getText(),
                readIndicatorView.getVisibility(),
                muteIndicatorView.getVisibility());
    }
}
