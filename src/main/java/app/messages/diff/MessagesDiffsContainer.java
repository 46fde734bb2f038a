/*
 * Pairs a message cursor with the DiffContainer list built for it, so both travel together to the
 * diff step; the getter returns the stored list object itself, not a copy.
 */
package app.messages.diff;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;

import java.util.LinkedList;

public class MessagesDiffsContainer
{
	private final MessagesApi.MessageCursor messagesCursor;
	private final LinkedList<DiffContainer> listOfDiffs;

	public MessagesDiffsContainer( @NonNull MessagesApi.MessageCursor messagesCursor, @NonNull LinkedList<DiffContainer> listOfDiffs )
	{
		this.messagesCursor = messagesCursor;
		this.listOfDiffs = listOfDiffs;
	}

	public LinkedList<DiffContainer> getListOfDiffs()
	{
		return listOfDiffs;
	}

	public MessagesApi.MessageCursor getMessagesCursor()
	{
		return messagesCursor;
	}

	@Override
	public String toString()
	{
		return "MessagesDiffsContainer{" + "messagesCursor=" + messagesCursor + ", listOfDiffs=" + listOfDiffs + '}';
	}
}
