/*
 * Presents a conversation query cursor through the message-details cursor interface. It looks up
 * the conversation column indexes once, then each getter reads its column from the cursor's
 * current row.
 */
package com.solvidor.messaging;

import android.database.Cursor;

public class ConversationCursor extends MessagesCursorImpl implements MessagesApi.MessageDetailsCursor {

    ConversationCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Instance initializers run after super(cursor) returns, so these lookups see the wrapped
     * cursor's columns; any column missing from the projection gives -1.
     */
    private final int unreadCountIndex = getColumnIndex("conversation_unread_message_count");
    private final int nameIndex = getColumnIndex("conversation_name");
    private final int imageUrlIndex = getColumnIndex("conversation_img_url");
    private final int serverIdIndex = getColumnIndex("conversation_server_id");

    @Override
    public String getMessageTitle() {
        // The title is the conversation server id, and the subtitle below is the conversation
        // name.
        return getString(serverIdIndex);
    }

    @Override
    public String getMessageSubtitle() {
        return getString(nameIndex);
    }

    @Override
    public String getMessageSender() {
        // The image URL column may be absent from the query; getColumnIndex then returns -1, so
        // null is returned rather than reading an invalid column.
        if (imageUrlIndex == -1) return null;
        return getString(imageUrlIndex);
    }

    @Override
    public int getMessageVersion() {
        // The version value is the conversation's unread message count.
        return getInt(unreadCountIndex);
    }
}
