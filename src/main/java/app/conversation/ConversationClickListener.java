/*
 * A click handler that opens the in-conversation screen for a stored destination and records the
 * click as a search-originated message button click.
 */
package app.conversation;

import android.app.Activity;
import android.view.View;

import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;

import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;

/**
 * Opens a conversation found by a search.
 */
public class ConversationClickListener implements View.OnClickListener {

    private final ConversationDestination destination;
    private final String searchTerm;

    public ConversationClickListener(ConversationDestination destination, String searchTerm) {
        this.destination = destination;
        this.searchTerm = searchTerm;
    }

    @Override
    public void onClick(View v) {
        // The view's context is cast to Activity, so the view must sit in an Activity rather than
        // under an application context, or the cast throws.
        InConversationActivity.showThread((Activity) v.getContext(), destination);
        MessagingUtils.trackMessageButtonClick("Search", destination.isGroup() ? "Group" : "Contact");
    }
}
