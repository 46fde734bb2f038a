package app.conversation;

import android.app.Activity;
import android.view.View;

import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;

import app.messaging.ConversationDestination;
import messages.ConversationInfo;

/**
 * Opens the conversation of a message found by a search, from that message's date, with the
 * search words to highlight.
 */
public class MessageClickListener implements View.OnClickListener {

    private final ConversationDestination destination;
    private final ConversationInfo info;
    private final String[] searchWords;

    public MessageClickListener(ConversationDestination destination, ConversationInfo info, String[] searchWords) {
        this.destination = destination;
        this.info = info;
        this.searchWords = searchWords;
    }

    @Override
    public void onClick(View v) {
        InConversationActivity.showThreadFromDate((Activity) v.getContext(), destination, info.getDate(), searchWords);
    }
}
