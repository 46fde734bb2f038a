/*
 * Presents two cursors as one scrolling list: conversation headers from cursors[0] come first,
 * then matching messages from cursors[1]. A row position below the header count belongs to section
 * 0, and any later position belongs to section 1, offset by conversationCount. getItemViewType
 * combines the section with the row's message type into view types 0–5, and onCreateViewHolder
 * turns each into a holder class. Binding asks the host for click listeners and search words. Row
 * mapping relies on getItemCount having run since the cursors last changed, because that call
 * refreshes conversationCount.
 */
package app.messages.conversation;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.conversation.BaseConversationViewHolder;
import app.conversation.BusinessNumberConversationViewHolder;
import app.conversation.BusinessNumberMessageViewHolder;
import app.conversation.GroupConversationViewHolder;
import app.conversation.GroupMessageViewHolder;
import app.conversation.SmsMessageViewHolder;
import app.conversation.SmsViewHolder;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging.ConversationDestination;
import messages.ConversationInfo;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.netwotk.eMessageType;

import java.util.Arrays;
import java.util.List;

/**
 * Manages data binding for two sections of results for search
 * 1. Conversation headers
 * 2. SMS messages
 */
class ChatsSearchAdapter extends RecyclerView.Adapter<BaseConversationViewHolder> {
    /**
     * Callbacks the adapter needs from its owner: listener factories for each kind of row, and the
     * current search state.
     */
    interface ChatsSearchHost {
        View.OnClickListener createMessageClickListener(ConversationDestination destination, ConversationInfo info);
        View.OnClickListener createConversationClickListener(ConversationDestination destination);
        /**
         * Used only for conversation rows (section 0); message rows get no long-click listener.
         */
        View.OnLongClickListener createConversationLongClickListener(String id, boolean isGroup,
                                                                     String thirdPartyMessageId,
                                                                     boolean isShrSMS,
                                                                     boolean isSocialShare,
                                                                     String ownerLVN);
        /**
         * Decides whether the two section header labels are shown at all.
         */
        boolean hasSearchTerm();
        /**
         * Passed unchanged to every bound holder.
         */
        String[] getSearchWords();
    }

    /**
     * Expected to hold two entries, conversation headers at index 0 and messages at index 1, and
     * either entry may be null. getItemCount reads both indexes, so a shorter array throws.
     */
    private MessagesApi.MessageDetailsCursor[] cursors;
    private ChatsSearchHost host;
    /**
     * Row count of section 0, cached by getItemCount and used to find where the message rows
     * start.
     */
    private int conversationCount = 0;

    ChatsSearchAdapter(ChatsSearchHost host) {
        this.host = host;
    }

    /**
     * Takes ownership of the new cursors and closes each old one that does not appear in the new
     * array. A cursor reused in both arrays therefore stays open.
     */
    public void changeCursors(MessagesApi.MessageDetailsCursor[] cursors) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ChatsSearchAdapter:changeCursor() invoked.");

        if(this.cursors != null) {
            final List<MessagesApi.MessageDetailsCursor> cursorList = Arrays.asList(cursors);
            // Close old cursors that are not used by the new ones
            for (Cursor cursor : this.cursors) {
                // For example, if old is [A, B] and new is [A, C], only B is closed. contains
                // compares with equals.
                if (cursor != null && !cursorList.contains(cursor)) {
                    cursor.close();
                }
            }
        }

        this.cursors = cursors;
        // A full refresh is needed because both the row counts and the view types may change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(cursors == null){
            return 0;
        }
        // A null cursor counts as zero rows. Counts 3 and 5 give 8 rows: positions 0–2 are
        // conversations and 3–7 are messages.
        int count0 = cursors[ 0 ] != null ? cursors[ 0 ].getCount() : 0;
        int count1 = cursors[ 1 ] != null ? cursors[ 1 ].getCount() : 0;

        int totalCount = count0 + count1;

        // Side effect of counting; positionInSection and onBindViewHolder depend on it.
        this.conversationCount = count0;

        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,"ChatsSearchAdapter:getItemCount() totalCount: " +totalCount);
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,"ChatsSearchAdapter:getItemViewType() invoked. Position: "  + position);

        // section 0 holds conversation headers
        // section 1 holds messages

        int section = sectionOf(position) == 1 ? 1 : 0;
        // With conversationCount 3, position 4 is in section 1 at index 1 of the message cursor.
        int correctedPosition = positionInSection(section, position);

        // Moves the shared cursor only to read the type; onBindViewHolder repositions it before
        // binding.
        cursors[section].moveToPosition(correctedPosition);
        final eMessageType currentMessageType = cursors[section].getMessageType();

        // Group messages are checked before the switch. Message-section view types are the
        // conversation-section ones plus 3, which gives 0/3 for group, 1/4 for SMS-like and 2/5
        // for shared types.
        if(currentMessageType.isGroupMessage()) {
            return section == 1 ? 3 : 0;
        } else {
            switch (currentMessageType) {
                case BOT_SMS:
                case BOT_MMS:
                case SMS:
                case MMS:
                case MMS_V2: {
                    return section == 1 ? 4 : 1;
                }
                case SHR_SMS:
                case SHR_MMS_V2:
                case SOCIAL_SHR_SMS:
                case SOCIAL_SHR_MMS: {
                    return section == 1 ? 5 : 2;
                }
                // Any other message type in either cursor stops the list with an exception.
                default: {
                    throw new IllegalArgumentException("ChatsSearchAdapter:onCreateViewHolder() got unknown messageType - " + currentMessageType);
                }
            }
        }
    }

    @Override
    public BaseConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder type uses the same cell layout; only the holder class decides how it is
        // filled.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_preview_cell, parent, false);
        // depending what is stored inside the database in the messageType column the cursor is corresponding to
        switch (viewType) {
            // These cases must match the numbers returned by getItemViewType.
            case 0: {
                return new GroupConversationViewHolder(view);
            }
            case 1: {
                return new SmsViewHolder(view);
            }
            case 2: {
                return new BusinessNumberConversationViewHolder(view);
            }
            case 3: {
                return new GroupMessageViewHolder(view);
            }
            case 4: {
                return new SmsMessageViewHolder(view);
            }
            case 5: {
                return new BusinessNumberMessageViewHolder(view);
            }
            default: {
                throw new IllegalArgumentException("ChatsSearchAdapter:onCreateViewHolder() got unknown messageType");
            }
        }

    }

    /**
     * Reads everything from the cursor's current row, so the caller must position the cursor
     * first. It then chooses listeners by section and hands the row to the holder.
     */
    private void bindMessageRow(int section,
                                final MessagesApi.MessageDetailsCursor cursor,
                                BaseConversationViewHolder holder,
                                boolean showHeader,
                                @StringRes int sectionStringRes) {
        final String displayedPhone = cursor.getMessageSubtitle();
        final ConversationInfo info = new ConversationInfo(cursor);
        final String conversationId = info.getConversationId();
        final boolean isGroup = info.getMessageType().isGroupMessage();
        // For group rows the message title is used as the third-party id; other rows pass an empty
        // string.
        final String thirdPartyMessageId = isGroup ? cursor.getMessageTitle() : "";
        final boolean isShrSMS = info.getMessageType().equals(eMessageType.SHR_SMS);
        final boolean isSocialShare = info.isSocialShare();
        final ConversationDestination destination = new ConversationDestination(cursor, displayedPhone);

        View.OnClickListener clickListener;
        View.OnLongClickListener longClickListener = null;

        // Conversation rows open the conversation and support a long click. Message rows open the
        // message with its info and have a null long-click listener.
        if (section == 0) {
            clickListener = host.createConversationClickListener(destination);

            longClickListener = host.createConversationLongClickListener(conversationId,
                    isGroup,
                    thirdPartyMessageId,
                    isShrSMS,
                    isSocialShare,
                    destination.getLocalNumber());
        } else {
            clickListener = host.createMessageClickListener(destination, info);
        }

        // Only conversation rows pass the stored message version; message rows always pass 0.
        holder.bindConversation(info,
                destination,
                (section == 0) ? cursor.getMessageVersion() : 0,
                displayedPhone,
                clickListener,
                longClickListener,
                showHeader,
                sectionStringRes,
                host.getSearchWords());
    }

    /**
     * Compares against the live count of cursors[0] rather than the cached count. When that cursor
     * is null, every position falls into section 1.
     */
    private int sectionOf(int itemPosition) {
        // cursors[0] may be null
        return itemPosition < ((cursors[0] != null) ? cursors[0].getCount() : 0) ? 0 : 1;
    }

    /**
     * Return position in section relative to that section
     */
    private int positionInSection (int section, int itemPosition) {
        // Example: conversationCount 3 and item position 3 give position 0 in the message section.
        return (section == 0) ? itemPosition : itemPosition - conversationCount;
    }

    @Override
    public void onBindViewHolder(BaseConversationViewHolder holder, int position) {
        // Always 0 or 1, which is used directly as the cursor index.
        final int section = sectionOf(position);
        final int correctedPosition = positionInSection(section, position);

        MessagesApi.MessageDetailsCursor cursor = cursors[section];

        // Must happen before bindMessageRow, which reads the current row.
        cursor.moveToPosition(correctedPosition);

        final boolean existsSearchTerms = host.hasSearchTerm();
        // Marks row 0 and the first message row; with 3 conversations these are rows 0 and 3. With
        // no conversations, both conditions point at row 0.
        final boolean isFirstInSection = (position == 0 || position == conversationCount);
        final @StringRes int sectionStringRes = section == 0 ?
                R.string.chats_search_fragment_conversations_header :
                R.string.chats_search_fragment_messages_header;

        // The header label is shown only when a search term exists, so an unfiltered list has no
        // section headers.
        bindMessageRow(section, cursor, holder, existsSearchTerms && isFirstInSection, sectionStringRes);
    }
}
