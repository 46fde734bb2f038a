/*
 * Supplies DiffUtil with two DiffContainer lists: two items are the same when their track ids are
 * equal, and their contents match when their content ids are equal.
 */
package app.messages.diff;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.LinkedList;

public class MessagesThreadDiffCallback extends DiffUtil.Callback
{
	private final LinkedList<DiffContainer> oldList;
	private final LinkedList<DiffContainer> newList;


	public MessagesThreadDiffCallback( @NonNull LinkedList<DiffContainer> oldList, @NonNull LinkedList<DiffContainer> newList)
	{
		this.oldList = oldList;
		this.newList = newList;

	}

	@Override
	public boolean areContentsTheSame( int oldItemPosition, int newItemPosition )
	{
		// cast to the correct type
		final DiffContainer oldMessage = oldList.get( oldItemPosition );
		final DiffContainer newMessage = newList.get( newItemPosition );

		// A differing content id makes DiffUtil report a change for the matched item, and the pair
		// is logged; LinkedList.get walks the list, so each lookup costs time in proportion to the
		// position.
		boolean areContentTheSame = oldMessage.getContentId().equals(newMessage.getContentId());

		if (!areContentTheSame) {
			LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessagesThreadDiffCallback : areContentsTheSame return false for old: " + oldMessage.getContentId() + ". and new: " + newMessage.getContentId());
		}

		return areContentTheSame;
	}

	@Override
	public boolean areItemsTheSame( int oldItemPosition, int newItemPosition )
	{
		return oldList.get( oldItemPosition ).getTrackId().equals( newList.get( newItemPosition ).getTrackId() );
	}

	@Override
	public int getNewListSize()
	{
		return newList.size();
	}

	@Override
	public int getOldListSize()
	{
		return oldList.size();
	}
}
