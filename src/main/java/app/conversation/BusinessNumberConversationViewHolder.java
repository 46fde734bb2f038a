package app.conversation;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.ui.AvatarView;

import account.AccountManager;

import app.chat.ContactsUtils;

import lookup.ContactLookup;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.util.StringUtils;

import syrabex.DefaultNumberStore;

import contacts2.Contact;

import messages2.ConversationMute;

/**
 * Row for a business-number conversation. It shows an assignee avatar and the sender number or
 * auto-attendant name as its subtitle. With no unread count, it can show a system-message
 * indicator instead.
 */
public class BusinessNumberConversationViewHolder extends BaseConversationViewHolder {

    public BusinessNumberConversationViewHolder(View view) {
        super(view);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusinessNumberConversationViewHolder:BusinessNumberConversationViewHolder() invoked");
    }

    @Override
    void bindAssignee() {
        // Hidden first so that a recycled row keeps no stale avatar when an early return below
        // skips the rest.
        assigneeAvatarView.setVisibility(View.GONE);

        final ConversationMute conversationMute = new ConversationMute(message.getConversationId());
        // The value read here is treated as the assignee's number and looked up in the company
        // directory. An empty value leaves the avatar hidden.
        String assignee = conversationMute.getAssigneeAlias();

        if (StringUtils.isEmpty(assignee)) {
            return;
        }

        Contact contact = ContactLookup.getCompanyInstance().findByNumber(assignee);

        if (contact == null) {
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "BusinessNumberConversationViewHolder:assigneeAvatar() could not find contact match to assignee: " + assignee);
            return;
        }

        assigneeAvatarView.setIsPresence(false);

        AvatarView avatarView = assigneeAvatarView;
        avatarView.setInitialsTextSize(avatarView.getResources().getDimension(R.dimen.conversation_assignee_avatar_text_dimen));
        assigneeAvatarView.setContact(contact);

        assigneeAvatarView.setVisibility(View.VISIBLE);
    }

    @Override
    void bindAvatar() {

        // Social conversations have no stored contact, so one is built from the address, name and
        // message source.
        Contact contact = conversation.isSocial()
                ? new Contact(conversation.getAddress(),conversation.getName(),null,conversation.getMessageSource())
                : conversation.getContact();

        contactAvatarView.setContact(contact);
    }


    @Override
    protected void bindPreview() {
        super.bindPreview();

        final Context context = descriptionView.getContext();

        final String senderId = message.getSenderId();
        final String sender = message.getFromDisplayName();

        final boolean isMe = isMmsType(message.getMessageType()) ? false : true;

        if (isMe) {
            descriptionView.setText(senderId);
            descriptionView.setTextColor(ContextCompat.getColor(context, R.color.messaging_tab_grey_text_color));
        }

        // The sender counts as self when the from-display-name equals the session user id. For
        // social shares without a contact the name comes back empty and the sender view is hidden.
        final String displayName = calcSenderName(context, sender, sender.equals(AccountManager.getInstance().getSession().getUserId()));
        if (StringUtils.isEmpty(displayName)) {
            senderView.setVisibility(View.GONE);
        } else {
            senderView.setVisibility(View.VISIBLE);
            // For example, displayName "F L" becomes "F L: ".
            senderView.setText(String.format("%s%s", displayName, ": "));
        }

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusinessNumberConversationViewHolder:preview()." +
                " description: " + descriptionView.getText() + ", sender: " + senderView.getText());
    }

    @Override
    void bindSubtitle() {

        String senderIdNumber = message.getSenderIdNumber();
        // isEmpty is called on the result directly, so findAutoAttendantName must return non-null.
        String autoAttendantName = DefaultNumberStore.findAutoAttendantName(senderIdNumber);
        // Social shares with no auto-attendant name hide the subtitle. Otherwise the
        // auto-attendant name is preferred over the raw number.
        if (this.message.isSocialShare() && autoAttendantName.isEmpty()){
            subtitleView.setVisibility(View.GONE);
            return;
        }
        String subSubtitle = autoAttendantName.isEmpty() ? senderIdNumber : autoAttendantName;

        subtitleView.setText(subSubtitle);

        subtitleView.setVisibility(View.VISIBLE);
    }

    @Override
    void bindTitle() {

        Contact contact = conversation.getContact();
        String number = conversation.getNumber();

        String titleText = "";

        // Title priority: the saved contact, then the conversation name for social chats, then the
        // number's display name or blocked label.
        if (contact != null) {
            titleText = contact.getDisplayName();
        } else if(conversation.isSocial()){
            titleText = conversation.getName() ;
        } else {
            titleText = ContactsUtils.getDisplayNameOrBlocked(
                    number,
                    titleView.getContext()
            );
        }

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusinessNumberConversationViewHolder:title(): " + titleText);

        titleView.setText(titleText);
    }

    @Override
    protected void bindUnreadBadge(int unreadCount) {
        // A positive count shows the base badge, and the base method hides the system indicator. A
        // zero or negative count hides the badge, and the indicator then reflects the unread ids
        // held for this conversation.
        if (unreadCount > 0) {
            super.bindUnreadBadge(unreadCount);
            return;
        } else {
            unreadBadgeView.setVisibility(View.GONE);
        }

        String sessionId = conversation.getDisplayName();
        if (MessagingManager.getInstance().getUnreadMessageIds(sessionId).size() > 0) {
            systemMessageIndicatorView.setVisibility(View.VISIBLE);
        } else {
            systemMessageIndicatorView.setVisibility(View.GONE);
        }
    }
}
