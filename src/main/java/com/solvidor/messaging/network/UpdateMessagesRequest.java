/*
 * Packs sync proxies into an array of UpdateRow pairs, each a server message id with a status
 * string; UpdateRow is also the body and return type of the update calls in
 * UCaaSMessagingNetworkAPI.
 */
package com.solvidor.messaging.network;

import androidx.annotation.NonNull;

import com.solvidor.messaging.proxies.data.SyncMessageProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UpdateMessagesRequest {

    private final UpdateRow[] list;

    /**
     * This class is used to package messages into a list of {@link UpdateRow}
     * before sending them to the server.
     */
    public UpdateMessagesRequest(@NonNull Collection<SyncMessageProxy> messages) {
        List<UpdateRow> list = new ArrayList<>();

        for (SyncMessageProxy msg: messages) {
            String trunkedMessageId = msg.messageId;

            //Remove the "_" suffix from the message id, if there is one.
            int underscoreIndex = msg.messageId.indexOf("_");
            // indexOf finds the first underscore, so everything after it is dropped: "abc_2"
            // becomes "abc" and "a_b_c" becomes "a", while ids without one pass through unchanged.
            if (underscoreIndex != -1) {
                trunkedMessageId = msg.messageId.substring(0, underscoreIndex);
            }

            list.add(new UpdateRow(
                    trunkedMessageId,
                    msg.requestType.name()
            ));
        }

        // An empty collection yields an empty array; getList returns this same array instance, not
        // a copy.
        this.list = list.toArray(new UpdateRow[0]);
    }

    public UpdateRow[] getList() {
        return list;
    }

    public static class UpdateRow
    {
        private final String messageId;
        private final String userStatus;

        public UpdateRow(@NonNull String messageId, @NonNull String status)
        {
            this.messageId = messageId;
            this.userStatus = status;
        }

        public String getMessageId() {
            return this.messageId;
        }
        public String getUserStatus() {
            return this.userStatus;
        }
    }
}
