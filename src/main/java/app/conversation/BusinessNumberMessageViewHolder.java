package app.conversation;

import android.view.View;

import app.chat.TextViewUtils;

/**
 * Search result row for one message of a BusinessNumber conversation: the conversation's row, with the
 * message's text as preview and the search words highlighted in it.
 */
public class BusinessNumberMessageViewHolder extends BusinessNumberConversationViewHolder {

    public BusinessNumberMessageViewHolder(View cellView) {
        super(cellView);
    }

    @Override
    protected void bindPreview() {
        super.bindPreview();
        if (message.getText() == null) {
            return;
        }
        descriptionView.setText(message.getText());
        TextViewUtils.highlightSearchTerms(message.getText(), descriptionView, mentionNames);
    }
}
