/*
 * Row holder for group conversations that adds group-specific avatar and preview handling to the
 * shared bind chain. The avatar comes from a stored presigned URL keyed by the message's solvidor
 * id; a missing URL falls back to a default icon and requests a download, and a present one
 * requests a freshness check. A bus subscriber tied to the row's attach state listens for avatar
 * update events and rebinds the avatar when the event names this row's group. The preview shows,
 * by priority, a typing line, a system message, or the sender label with the last message.
 */
package app.conversation;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.GroupManager;

import account.AccountManager;

import com.squareup.otto.Subscribe;

import app.chat.GroupSystemMessageUtils;

import app.events.AppSingleton;

import app.loader.BusObserver;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.util.StringUtils;

import messaging.events.StringPair;

/**
 * Group conversation Holder
 */
public class GroupConversationViewHolder extends BaseConversationViewHolder {


    /**
     * Each holder registers its own bus subscriber while its view is attached to receive avatar updates.
     */
    public GroupConversationViewHolder(View cellView) {
        super(cellView);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupConversationViewHolder:GroupConversationViewHolder() invoked");

        // One subscriber per holder, registered only while the row is attached, so detached rows
        // stop receiving bus events.
        final GroupAvatarSubscriber avatarSubscriber = new GroupAvatarSubscriber();
        cellView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                avatarSubscriber.subscribe();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                avatarSubscriber.unsubscribe();
            }
        });
    }

    @Override
    void bindTitle() {
        titleView.setText(displayName);
    }

    @Override
    void bindSubtitle() {
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    void bindAssignee() {
        assigneeAvatarView.setVisibility(View.GONE);
    }

    @Override
    void bindAvatar() {


        // The message's solvidor id serves as the group id for both the avatar lookup and the
        // matching of update events.
        final String groupId = message.getSolvidorId();

        if (StringUtils.isEmpty(groupId)) {
            contactAvatarView.setDefaultGroupIcon();
            return;
        }

        final PresignedUrl presignedUrl = GroupManager.getInstance().getGroupAvatarFromDB(groupId);

        // With no stored URL the default icon is shown and a download is requested; with one, the
        // avatar is drawn and a check against the same URL is requested.
        if (StringUtils.isEmpty(presignedUrl.getUrl())) {
            contactAvatarView.setDefaultGroupIcon();
            MessagingManager.getInstance().getGroupManager().downloadConversationAvatar(groupId);
        } else {
            contactAvatarView.setGroupAvatar(presignedUrl.getUrl(), R.drawable.group_avatar_background, presignedUrl.getLastModifiedTime());
            MessagingManager.getInstance().getGroupManager().verifyAvatarIsUpToDate(groupId, presignedUrl);
        }
    }


    @Override
    protected void bindPreview() {
        // The base preview runs first to set the attachment icon and error mark; the branches
        // below may then override them.
        super.bindPreview();

        final Context context = descriptionView.getContext();
        final String sender = message.getFromDisplayName();
        // Own messages are recognized by comparing the sender's display name with the session user
        // id.
        final boolean isMe = sender.equals(AccountManager.getInstance().getSession().getUserId());
        final String typer = getTyperName();

        // A typing line takes priority over everything: it replaces the text, uses black, hides
        // the sender label, clears the attachment icon and error mark, and returns.
        if (!StringUtils.isEmpty(typer)) {
            final String typerInDescription = String.format("%s%s", typer,
                    descriptionView.getContext().getString(R.string.messaging_is_typing_header_with_space));
            descriptionView.setText(typerInDescription);
            descriptionView.setTextColor(ContextCompat.getColor(context, R.color.messaging_tab_black_text_color));
            senderView.setVisibility(View.GONE);
            descriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            errorView.setVisibility(View.GONE);
            return;
        }

        // System messages are drawn entirely by GroupSystemMessageUtils, skipping the colouring
        // and sender visibility below.
        if (message.getMessageType().isSystemMessage()) {
            GroupSystemMessageUtils.initSystemMessage(displayName, message, descriptionView, senderView, false);
            return;
        }

        if (message.getMessageType() == eMessageType.GRP_SMS || message.getMessageType() == eMessageType.GRP_MMS) {
            final String senderId = message.getSenderId();
            // Only a non-empty sender id replaces the description text; an empty one keeps the
            // text already there.
            if (!senderId.equals("")) {
                descriptionView.setText(senderId);
            }

            final String displayName = calcSenderName(context, sender, isMe);
            // The sender label gets a trailing colon and space, so the self label becomes the
            // "you" text followed by ": ".
            senderView.setText(String.format("%s%s", displayName, ": "));
        }

        descriptionView.setTextColor(ContextCompat.getColor(context, R.color.messaging_tab_grey_text_color));
        senderView.setVisibility(View.VISIBLE);
    }

    public class GroupAvatarSubscriber extends BusObserver {

        @Override
        protected void subscribe() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupConversationViewHolder:registerSelf() ");
            AppSingleton.getInstance().getBus().register(this);
        }

        @Override
        protected void unsubscribe() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupConversationViewHolder:unregisterSelf() ");
            AppSingleton.getInstance().getBus().unregister(this);
        }

        /**
         * Events carry the group id as their first value; a match rebinds the avatar through
         * handler.runOnMainThread so the views are touched on the main thread. Any exception is
         * logged rather than passed back to the bus.
         */
        @Subscribe
        public void onAvatarUpdateNotificationChange(final StringPair event) {

            try {

                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupConversationViewHolder:onAvatarUpdateNotificationChange() " + event);

                final String groupId = message.getSolvidorId();

                if (event.getFirst().equals(groupId)) {

                    // refresh the avatar on the main thread
                    handler.runOnMainThread(GroupConversationViewHolder.this::bindAvatar);
                }
            } catch (Exception ex) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES,
                        "GroupConversationViewHolder:onAvatarUpdateNotificationChange - fail to refresh group avatar ", ex);
            }

        }

    }
}
