/*
 * Exercises the message database singleton directly, feeding it server-shaped message records that
 * Gson builds from JSON text. One test stores a temporary outbound row, then syncs its server copy
 * twice, and checks that the copy takes over that row and adds none. The other syncs inbound and
 * outbound messages across two conversations and follows the per-conversation unread count through
 * a deletion mark and a mark-as-read.
 */
package com.solvidor.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.Gson;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.eMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.util.Holder;
import messages2.UnreadCounter;

/**
 * The rules of the message store the app opens at start: a synced copy of a sent message merges
 * with its stored row, and unread incoming messages are counted per conversation until read or
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesStoreTest
{
    private static final String ME = "+15550100101";
    private static final String ANN = "+15550100201";
    private static final String BOB = "+15550100202";

    private final MessagesDB store = MessagesDB.getInstance();

    /**
     * The record is built by string concatenation, so no argument may contain a quote;
     * creationTime is written as a JSON string, and the body becomes "text " followed by the id.
     */
    private static GetMessagesResponse message(String id, String from, String to, String direction, String status, String trackId, long time)
    {
        return new Gson().fromJson("{\"messageId\":\"" + id + "\",\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"direction\":\"" + direction
                + "\",\"messageType\":\"SMS\",\"userStatus\":\"" + status + "\",\"trackId\":\"" + trackId + "\",\"creationTime\":\"" + time
                + "\",\"body\":\"text " + id + "\"}", GetMessagesResponse.class);
    }

    private void sync(GetMessagesResponse... messages)
    {
        // Each argument after the list is an empty holder, null or an empty set; the test only
        // needs insertMessages to report success.
        assertTrue(store.insertMessages(null, Arrays.asList(messages), new Holder<>(0), new Holder<>(0), new Holder<>(null), null,
                new HashSet<>(), true));
    }

    @Test
    public void aSyncedCopyOfASentMessageTakesOverItsRowAndARepeatedBulkAddsNothing()
    {
        // Its trackId, "track-1", matches the copy's, which is what links the two rows in the
        // assertions below.
        long row = store.insertTempOutboundMessage(ANN, ME, ME, "hello", 500, 0, false, NetworkType2.Offnet, eMessageType.SMS, "track-1",
                null, null, null, null);
        GetMessagesResponse copy = message("s1", ME, ANN, "OUTBOUND", "READ", "track-1", 900);

        sync(copy);
        sync(copy);

        // Conversation ids are the other party's number and the account number joined by an
        // underscore, and one row after two syncs means neither the copy nor its repeat added a
        // row.
        assertEquals(1, store.getMessageCount(ANN + "_" + ME));
        try (Cursor c = store.getMessageByMessageId("s1"))
        {
            assertTrue(c.moveToFirst());
            // The synced message id now resolves to the very row that the temporary insert
            // returned.
            assertEquals(row, c.getLong(c.getColumnIndex("_id")));
        }
    }

    @Test
    public void unreadIncomingMessagesCountPerConversationUntilDeletedOrRead()
    {
        sync(message("a1", ANN, ME, "INBOUND", "UNREAD", "t1", 1000),
                message("a2", ANN, ME, "INBOUND", "UNREAD", "t2", 1001),
                message("a3", ME, ANN, "OUTBOUND", "READ", "t3", 1002),
                message("b1", BOB, ME, "INBOUND", "READ", "t4", 1003));
        String ann = ANN + "_" + ME;

        UnreadCounter counter = store.getUnreadCountByConversation();
        // Only the two UNREAD inbound messages count; the READ outbound one in the same
        // conversation does not, and BOB's inbound message was already READ.
        assertEquals(2, counter.getCount(ann));
        assertEquals(0, counter.getCount(BOB + "_" + ME));
        assertEquals(2, counter.getTotal());

        try (Cursor c = store.getMessageByMessageId("a2"))
        {
            c.moveToFirst();
            // Only marking the row for deletion already drops it from the unread count.
            store.markForDeletionByRowId(c.getLong(c.getColumnIndex("_id")), 1);
        }
        assertEquals(1, store.getUnreadCountByConversation().getCount(ann));

        assertTrue(store.markAsReadByConversationId(ann));
        assertEquals(0, store.getUnreadCountByConversation().getTotal());
    }
}
