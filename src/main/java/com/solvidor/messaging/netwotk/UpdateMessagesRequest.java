/*
 * Builds the row array used as the body of the PUT message-update calls, one row per
 * SyncMessageProxy. Each row pairs a trimmed message ID with the request type's constant name.
 */
package com.solvidor.messaging.netwotk;

import androidx.annotation.NonNull;

import com.solvidor.messaging.proxies.data.SyncMessageProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
[
    {
        "messageId": "1483372015898_0",
        "userStatus": "READ"
    },
    {
        "messageId": "1482652030627_0",
        "userStatus": "DELETE"
    }
]
 */

public class UpdateMessagesRequest {
	private final UpdateRow[] list;

	public UpdateMessagesRequest(@NonNull Collection<SyncMessageProxy>syncMessageProxies ) {
		List<UpdateRow> list = new ArrayList<>();
		for (SyncMessageProxy syncProxy : syncMessageProxies) {
			// The ID is cut at the first underscore: "1483372015898_0" becomes "1483372015898",
			// and an ID with no underscore is kept whole.
			int startIndex = syncProxy.messageId.indexOf("_");
			String messageId = startIndex != -1 ? syncProxy.messageId.substring(0, startIndex) : syncProxy.messageId;
			// userStatus is the constant's name, such as READ or DELETE; an empty collection
			// yields an empty array.
			list.add(new UpdateRow(messageId, syncProxy.requestType.name()));
		}
		this.list = list.toArray(new UpdateRow[0]);
	}

	public UpdateRow[] getList() {
		return list;
	}

	public static class UpdateRow {
		private final String messageId;
		private final String userStatus;

		public UpdateRow(@NonNull String messageId, @NonNull String requestType) {
			this.messageId = messageId;
			this.userStatus = requestType;
		}
		public String getMessageId() { return messageId; }
		public String getUserStatus() { return userStatus; }
	}
}
