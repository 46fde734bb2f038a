/*
 * Click handler for a conversation row that opens its thread and records an analytics click with
 * the source "Recent" and a Group or Contact label.
 */
package app.conversation;

import android.app.Activity;
import android.view.View;

import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;

import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;

public class ConversationOpenClickListener implements View.OnClickListener {

    private ConversationDestination conversation;

    public ConversationOpenClickListener(ConversationDestination conversation) {
        this.conversation = conversation;
    }

    @Override
    public void onClick(View v) {
        // Casts the view's context to Activity, so the row must be inflated with an Activity
        // context or this throws ClassCastException.
        InConversationActivity.showThread((Activity)v.getContext(), conversation);
        MessagingUtils.trackMessageButtonClick("Recent", conversation.isGroup() ? "Group" : "Contact");
    }

}
