/*
 * Feeds a RecyclerView with conversation messages read from a shared MessageCursor, choosing one
 * of ten view types per row and binding each holder from the cursor's current row. changeCursor
 * swaps in a new cursor and list of diff entries, works out whether a show-more header sits at
 * position 0, and dispatches the DiffUtil changes between the old and new lists. While the header
 * shows, every adapter position is shifted down by one before the cursor is read. Binding moves
 * the cursor back and forth to compare a row with its neighbour, so each helper must leave it on
 * the row being bound.
 */
package app.conversation.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.commands.GetEmptyMessagesCursorCommand;
import com.solvidor.messaging.netwotk.eMessageType;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messages.diff.DiffContainer;
import app.messages.diff.MessagesDiffsContainer;
import app.messages.diff.MessagesThreadDiffCallback;
import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;
import app.util.DateUtils2;
import app.util.StringUtils;

import attachments.AttachmentDownloader;

import messages.ConversationListener;
import messages.InConversationInfo;
import messages.NewMessageManager;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class InConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	@NonNull
	protected ConversationDestination destination;

	/**
	 * Compared in updateShowMore: with offset n, more messages are assumed when the cursor holds
	 * (n + 1) * 29 + 1 rows plus its starting position.
	 */
	protected int offset;

	/**
	 * Gap of 5 minutes, 300000 ms; shouldShowTimestamp shows a timestamp when two consecutive
	 * messages are further apart than this.
	 */
	private static final long RELOAD_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

	@NonNull
	private final View.OnClickListener showMoreClickListener;
	@NonNull
	private final AttachmentDownloader messageListener;
	@NonNull private final ConversationListener callbacks;

	private GroupData groupData;
	/**
	 * Server id of the tapped message, or empty for no selection.
	 */
	private String selectedMessageId = "";
	private final NewMessageManager dateHelper;
	private final String[] memberNames;

  /**
   * Equals offset after construction, so the first bind of the header does not request more.
   * changeCursor resets it to -1, so the next bind of the header requests once.
   */
  private int lastOffsetRequest = -1;

	private final static int TEXT_VIEW_TYPE = 1;
	private final static int IMAGE_VIEW_TYPE = 2;
	private final static int DOCUMENT_VIEW_TYPE = 3;
	private final static int ATTACHMENT_VIEW_TYPE = 4;
	private static final int SYSTEM_MESSAGE_TYPE = 5;
	private static final int SHOWMORE_VIEW_TYPE = 6;
	private static final int BOTS_OPTIONS_VIEW_TYPE = 7;
  private static final int CONTENT_VIEW_TYPE = 8;
  private static final int VIDEO_VIEW_TYPE = 9;
  private static final int GIF_VIEW_TYPE = 10;

	/**
	 * Row count taken in changeCursor; it stays 0 until the first call.
	 */
	private int cursorCount;
	/**
	 * When true, adapter position 0 is the header and cursor rows start at adapter position 1.
	 */
	private boolean showMore;

	/**
	 * Entries from the last changeCursor, used as the old list in the next DiffUtil pass.
	 */
	private LinkedList<DiffContainer> messageList;
	/**
	 * An empty cursor, so getItemCount works before the first changeCursor.
	 */
	private MessagesApi.MessageCursor cursor = MessagingManager.getInstance().queryMessage(new GetEmptyMessagesCursorCommand());

	public InConversationAdapter(@IntRange(from = 0) int offset,
								 @NonNull ConversationDestination destination,
								 @NonNull final AttachmentDownloader messageListener,
								 @NonNull View.OnClickListener showMoreClickListener,
								 @NonNull ConversationListener callbacks,GroupData groupData,
								 String selectedMessageId, String[] memberNames, NewMessageManager dateHelper)
	{

		this.offset = offset;
    this.lastOffsetRequest = offset;
		this.destination = destination;
		this.messageListener = messageListener;
		this.showMoreClickListener = showMoreClickListener;
		messageList = new LinkedList<>();
		this.callbacks = callbacks;
		this.groupData = groupData;
		this.selectedMessageId = selectedMessageId;
		this.memberNames = memberNames;
		this.dateHelper = dateHelper;
	}

	private View inflateMessageLayout(ViewGroup parent)
	{
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.in_conversation_message_layout,
				parent, false);
	}

	/**
	 * Reads the id of the cursor's current row, so the cursor must already be on it. The listener
	 * keeps the id and state from bind time: tapping the selected row clears the selection,
	 * tapping another selects it, and the full redraw also rebinds the old selection.
	 */
	private boolean bindSelectionClick(MessageViewHolder targetHolder)
	{
		String messageId = cursor.getServerId();
		boolean isSelected = messageId.equals(selectedMessageId);

		targetHolder.cellContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				selectedMessageId = isSelected ? "" : messageId;
				notifyDataSetChanged();
			}
		});

		return isSelected;
	}

	/**
	 * Tests whichever row the cursor is on; shouldShowTimestamp uses this to check the previous
	 * row.
	 */
	private boolean isSentinelId()
	{
		if (Long.toString(-1L).equals(cursor.getServerId()))
		{
			return true;
		}
		if (Long.toString(-3L).equals(cursor.getServerId()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Calls onNewMessagesSeparatorShown each time the row with the oldest new-message date is bound.
	 */
	private boolean isSeparatorRow()
	{
		// Dates are compared exactly, so each row whose date equals the oldest new-message date
		// fires the callback, on every bind.
		boolean isSeparatorRow = cursor.getDate() == dateHelper
				.getOldestNewMessageDate();
		if (isSeparatorRow) {
			callbacks.onNewMessagesSeparatorShown();
		}
		return isSeparatorRow;
	}

	private boolean isNewDateGroup()
		{
			// The first row always starts a group; otherwise the cursor steps back to read the
			// previous date and forward again, e.g. 23:59 followed by 00:01 the next day starts a
			// new group.
			boolean isNewDateGroup = cursor.isFirst();

			if (!isNewDateGroup)
			{
				long date = cursor.getDate();
				cursor.moveToPrevious();
				long prevDate = cursor.getDate();
				cursor.moveToNext();
				isNewDateGroup = !DateUtils2.isSameDay(date, prevDate);
			}
			return isNewDateGroup;
		}

		private boolean isTailMessage()
		{
			// Only the last cursor row can be the tail, and only when outgoing and not a sentinel
			// id.
			return cursor.isLast() && !cursor.isIncoming() &&
					!isSentinelId();
		}

	private int toCursorPosition(int position)
	{
		// With the header shown, adapter position 3 maps to cursor row 2; without it the positions
		// match.
		return showMore ? position - 1 : position;
	}

	/**
	 * Returns true if:
	 * <ul>
	 * <li>This row starts a new date group, is the separator row or is a sentinel row, or
	 * <li>The previous row is a sentinel row or a system message, or
	 * <li>The previous message was sent more than 5 minutes earlier, or
	 * <li>The previous message came from a different sender
	 * </ul>
	 */
	private boolean shouldShowTimestamp(boolean isNewDateGroup, boolean isSeparatorRow)
	{
		if (isNewDateGroup || isSeparatorRow || isSentinelId())
		{
			return true;
		}
		String from = cursor.getFromDisplayName();
		long date = cursor.getDate();
		// Stepping back cannot leave the cursor because the first row counts as a new date group
		// and returns above. The system flag and sentinel check describe the previous row. E.g.
		// 12:00 and 12:06 from one sender differ by 360000 ms, over 300000, so the timestamp
		// shows.
		cursor.moveToPrevious();
		long prevDate = cursor.getDate();
		String prevFrom = cursor.getFromDisplayName();
		boolean systemMessage = cursor.isSystemMessage();
		boolean prevIsSentinelId = isSentinelId();
		cursor.moveToNext();
		return prevIsSentinelId || systemMessage || (date - prevDate > RELOAD_INTERVAL_MS) ||
				!StringUtils.equalsNullSafe(from, prevFrom);
	}

	/**
	 * If the cursor holds exactly as many rows as the queries so far were limited to, there are most
	 * likely more messages, so {@link #showMore} is set to <code>true</code> to show the option for
	 * getting more messages.
	 */
	private void updateShowMore()
	{
		// With offset 0 and starting position 0 this expects 30 rows; with offset 2, 88. The
		// header entry goes to the front of the new list before changeCursor diffs it, so it
		// matches adapter position 0.
		boolean newShowMore = cursor.getCount() == (offset + 1) * 29L + 1L +
                        cursor.getStartingPosition();
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"InConversationAdapter:calcShowMore() old: " + showMore + ", new: " + newShowMore);
		if(newShowMore)
		{
			messageList.addFirst(
					new DiffContainer("-19" + UUID.randomUUID()
							.toString()
							,"-19" +  UUID.randomUUID()
							.toString()));
		}

		showMore = newShowMore;
	}

	/**
	 * Returns 200 for the last row when it shows a timestamp, is an incoming group message and the
	 * cursor has several rows. It returns 201 for the second-to-last non-group row without
	 * attachment when the last row has none and the destination is on-net, and null otherwise.
	 */
	private Integer computePrefetchLimit(boolean showTimestamp)
	{
		if (showTimestamp && cursor.isLast() && cursor.getCount() > 1 && cursor.getMessageType().isGroupMessage()
				&& cursor.isIncoming())
		{
			return 200;
		}

		if (cursor.getCount() > 1 && cursor.getPosition() == cursor.getCount() - 2 && !cursor
				.getMessageType()
				.isGroupMessage() && cursor.getAttachment() == null)
		{
			// Only reached when the bound row is at count - 2, so moving back there restores it.
			cursor.moveToLast();
			Integer prefetchLimit =
					cursor.getAttachment() == null && destination.isOnNet() ? 201 : null;
			// Restore the cursor to the row being bound
			cursor.moveToPosition(cursor.getCount() - 2);
			return prefetchLimit;
		}

		return null;
	}

	private void bindMessageRow(int position, MessageViewHolder holder)
	{
		// Order matters: each helper below expects the cursor on this row, and those that peek at
		// neighbours put it back.
		cursor.moveToPosition(position);
		boolean isSelected = bindSelectionClick(holder);
		boolean isTailMessage = isTailMessage();
		boolean isNewDateGroup = isNewDateGroup();
		boolean isSeparatorRow = isSeparatorRow();
		boolean showTimestamp = shouldShowTimestamp(isNewDateGroup, isSeparatorRow);
		// cursorCount is the count taken in changeCursor, so this is the last cursor row.
		boolean isOldestNewMessage = position == cursorCount - 1;
		Integer prefetchLimit = computePrefetchLimit(showTimestamp);

		holder.bindMessage(isNewDateGroup, callbacks, destination, groupData,
				new InConversationInfo(cursor), isSelected, isTailMessage, showTimestamp, memberNames, isSeparatorRow, isOldestNewMessage, prefetchLimit);
	}

	private void bindShowMore(RecyclerView.ViewHolder holder)
	{

		LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.MESSAGES,"InConversationAdapter:initShowMoreViewHolder() offset=%d lastOffsetRequest=%d", offset, lastOffsetRequest);

		ShowMoreViewHolder viewHolder = (ShowMoreViewHolder) holder;

    if (offset != lastOffsetRequest) {
      lastOffsetRequest = offset;
      // Called directly during the bind with the header container as its view, so more messages
      // are requested when the header is bound, not when it is tapped.
      showMoreClickListener.onClick(viewHolder.showMoreContainer);
    }
	}

	private void bindSystemMessage(int position, SystemMessageViewHolder holder)
	{
		cursor.moveToPosition(position);
		InConversationInfo messageInfo = new InConversationInfo(cursor);
		// Conversation updates use their own binder; other system messages get the group name, or
		// null without group data.
		if (messageInfo.getMessageType() == eMessageType.CONVERSATION_UPDATE)
		{
			holder.bindConversationUpdate(isNewDateGroup(), messageInfo);
		}
		else
		{
			holder.bindMessage(isNewDateGroup(), groupData != null ? groupData.getName() : null,
					messageInfo);
		}
	}

	@Override
	public int getItemCount()
	{
		// Before the first changeCursor the empty cursor has 0 rows and showMore is false, so the
		// list starts empty.
		return cursor.getCount() + (showMore ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position)
	{
		if(position == 0)  LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"InConversationAdapter:getItemViewType() pos 0:  " + showMore);
		if (position == 0 && showMore)
		{
			return SHOWMORE_VIEW_TYPE;
		}
		final int cursorPosition = toCursorPosition(position);
		// Leaves the shared cursor on this row as a side effect.
		cursor.moveToPosition(cursorPosition);
		final Attachment messageAttachment = cursor.getAttachment();
		// Rows without an Attachment are checked for the system flag, then extra data, then
		// hasAttachment, so a system message with extra data is still a system row.
		if (messageAttachment == null)
			if (cursor.isSystemMessage())
			{
				return SYSTEM_MESSAGE_TYPE;
			}
			else if (cursor.getExtraDataHolder() != null)
			{
				return BOTS_OPTIONS_VIEW_TYPE;
			}
			else if(cursor.hasAttachment())
			{
				return CONTENT_VIEW_TYPE;
			} else {
				return TEXT_VIEW_TYPE;
			}
		else if ( "image/gif".equalsIgnoreCase(messageAttachment.getMimeType()) ) {
			return GIF_VIEW_TYPE;
		} else {
				switch (messageAttachment.getType())
				{
					case image:
						return IMAGE_VIEW_TYPE;
					case document:
						// some documents are shown with the video holder, depending on their mime type
						if(!MessagingUtils.isSupportedAttachment(messageAttachment.getMimeType())) {
							return DOCUMENT_VIEW_TYPE;
						} else {
							return VIDEO_VIEW_TYPE;
						}
					case video:
						return VIDEO_VIEW_TYPE;
					default:
						return ATTACHMENT_VIEW_TYPE;
				}
			}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		System.currentTimeMillis();
		// The view type is worked out again from the cursor before the cast; for the header the
		// cursor position is -1 and unused.
		int viewType = getItemViewType(position);
		int cursorPosition = toCursorPosition(position);
		switch (viewType)
		{
			case TEXT_VIEW_TYPE:
			case IMAGE_VIEW_TYPE:
			case ATTACHMENT_VIEW_TYPE:
			case DOCUMENT_VIEW_TYPE:
			case BOTS_OPTIONS_VIEW_TYPE:
			case CONTENT_VIEW_TYPE:
			case VIDEO_VIEW_TYPE:
			case GIF_VIEW_TYPE:
				bindMessageRow(cursorPosition, (MessageViewHolder) holder);
				break;
			case SYSTEM_MESSAGE_TYPE:
				bindSystemMessage(cursorPosition, (SystemMessageViewHolder) holder);
				break;
			case SHOWMORE_VIEW_TYPE:
				bindShowMore(holder);
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// TEXT and CONTENT both create a ContentViewHolder; all message types share one layout,
		// while the header and system rows have their own. Unknown types throw.
		switch (viewType)
		{
			case SHOWMORE_VIEW_TYPE:
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_fragment_list_header,
						parent, false);
				return new ShowMoreViewHolder(v);
			}
			case DOCUMENT_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new DocumentInConversationCellViewHolder(view, messageListener);
			}
			case TEXT_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new ContentViewHolder(view);
			}
			case IMAGE_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new ImageMessageViewHolder(view, messageListener);
			}
			case ATTACHMENT_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new AttachmentInConversationCellViewHolder(view);
			}
			case SYSTEM_MESSAGE_TYPE:
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_conversation_system_message_layout, parent, false);
				return new SystemMessageViewHolder(view);
			}
			case BOTS_OPTIONS_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new BotOptionsViewHolder(view);
			}
			case CONTENT_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new ContentViewHolder(view);
			}
			case VIDEO_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new VideoInConversationCellViewHolder(view, messageListener);
			}
			case GIF_VIEW_TYPE:
			{
				View view = inflateMessageLayout(parent);
				return new GifInConversationCellViewHolder(view, messageListener);
			}
			default:
				throw new RuntimeException("InConversationAdapter: got unknown view type");
		}
	}

	@UiThread
	public void changeCursor(@NonNull MessagesDiffsContainer messagesDiffsContainer, @IntRange(from = 0) int newOffset, boolean isFromCache)
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"InConversationAdapter:changeCursor() Offset: " + newOffset + ", Container: " + messagesDiffsContainer);
		this.lastOffsetRequest = -1;
		this.offset = newOffset;
		// A cache reload empties the old list and redraws first, so the diff below reports every
		// new row as inserted.
		if(isFromCache)
		{
			messageList.clear();
			notifyDataSetChanged();
		}
		LinkedList<DiffContainer> prevList = messageList;
		cursor = messagesDiffsContainer.getMessagesCursor();
		cursorCount = cursor.getCount();
		messageList = messagesDiffsContainer.getListOfDiffs();
		// Runs after the new list is taken, because it adds the header entry to that list so the
		// diff includes it.
		updateShowMore();
		MessagesThreadDiffCallback callback = new MessagesThreadDiffCallback(prevList, messageList);
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
		result.dispatchUpdatesTo(this);
		// When the list shrank, a full redraw follows the dispatched diff.
		if(prevList.size() > messageList.size()) {
			notifyDataSetChanged();
		}
	}

	public void setQuery(String filterQuery) {

	}

	public String getSelectedMessageId() {
		return selectedMessageId;
	}

	/**
	 * Returns the shared cursor itself; moving it changes the row this adapter reads until the
	 * next bind repositions it.
	 */
	public MessagesApi.MessageCursor getCursor() {
		return cursor;
	}
}
