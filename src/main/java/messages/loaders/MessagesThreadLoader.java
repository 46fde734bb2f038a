/*
 * Runs a message query off the main thread and walks the resulting cursor once, turning each row
 * into a DiffContainer of a thread id and a cache key. The cache key joins every row property that
 * changes how a message is drawn: request type, download state, avatar, the "new" marker, status
 * flags, reply target and thumbnail. Two loads of the same row therefore give equal keys only when
 * nothing visible changed. helper first works out the oldest new-message date from the cursor,
 * which buildCacheKey then compares with each row. The cursor is handed on inside
 * MessagesDiffsContainer, not closed here, together with group data for group conversations and
 * the focus position.
 */
package messages.loaders;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import attachments.AttachmentManager;

import app.command.QueryCommand;
import app.loader.CachingAsyncTaskLoader;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messages.diff.DiffContainer;
import app.messages.diff.MessagesDiffsContainer;
import app.messaging.ConversationDestination;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.UserDataExtras;

import java.util.LinkedList;
import java.util.List;

import messages.NewMessageManager;

/**
 * Loads the messages of a conversation together with its group data
 * and the position of the focused message.
 */
public class MessagesThreadLoader extends CachingAsyncTaskLoader<MessagesThreadResult> {

    private final MessagesApi                 repository;
    private final GroupService                      groupRepository;
    private final ConversationDestination           destination;
    private final QueryCommand                      command;
    /**
     * Taken once from the repository; flags() asks it whether a server id is pending or failed.
     */
    private AttachmentManager flagResolver;
    private final long focusedId;
    /**
     * Must not be null, since loadInBackground and buildCacheKey both call it.
     */
    private NewMessageManager helper;
    private boolean scrollToFocus;

    public MessagesThreadLoader(
            @NonNull Context context,
            @NonNull MessagesApi repository,
            @NonNull GroupService groupRepository,
            @NonNull ConversationDestination destination,
            @NonNull QueryCommand queryConfig,
            long focusedId,
            boolean scrollToFocus,
            NewMessageManager helper
    ) {

        super( context );
        this.repository = repository;
        this.groupRepository = groupRepository;
        this.destination = destination;
        this.command = queryConfig;

        this.focusedId = focusedId;
        this.scrollToFocus = scrollToFocus;
        this.helper = helper;
        this.flagResolver = repository.getAttachmentManager();
    }

    /**
     * Example: server id "42", request type ordinal 0, an attachment with a file name that is not
     * downloading, an outgoing last row, a date equal to the oldest new date, and flags 5 give
     * "42_0_false_true_new_5".
     */
    private String buildCacheKey( MessagesApi.MessageCursor cursor ) {

        final Attachment attach = cursor.getAttachment();
        StringBuilder builder = new StringBuilder();

        builder.append( cursor.getServerId() ).append( "_" ).append( cursor.getRequestType().ordinal() );
        // Download state is included only when the attachment has a file name, so starting or
        // finishing a download changes the key.
        builder.append( (attach != null) && (attach.getFileName() != null) ? "_" + attach.isDownloading() : "" );

        builder.append("_").append( shouldShowAvatar( cursor ) );

        //update new marker
        builder.append( cursor.getDate() == helper.getOldestNewMessageDate() ? "_new" : "" );

        // The flags number changes when the Solvidor id or the pending or failed state changes,
        // which forces a redraw of the row.
        builder.append( "_" ).append( flags( cursor ) );
        if ( cursor.getExtraDataHolder() != null ) {

            builder.append( "_" ).append( cursor.isLast() );
        }

        // The process status is appended with no separator after the previous part.
        if ( cursor.getProcessStatus() != null ) {

            builder.append( cursor.getProcessStatus() );
        }

        String replyStatus = null;
        if ( cursor.getUserDataExtras() != null ) {

            // The cast requires the payload to be UserDataExtras; any other payload type throws
            // ClassCastException.
            replyStatus  = ((UserDataExtras)cursor.getUserDataExtras().getPayload()).getRepliedMessageId();
        }

        if ( replyStatus != null ) {

            builder.append( "_" ).append( replyStatus );
        }

        // MMS_V2 messages get a marker in the cache key once their thumbnail is available
        String mmsV2ThumbnailQuirk = null;
        // The marker applies to the two MMS_V2 types or a Pandora attachment, and only when an
        // attachment exists, so the key changes once its thumbnail arrives.
        if (( cursor.getMessageType().equals( eMessageType.MMS_V2 ) || cursor.getMessageType().equals( eMessageType.SHR_MMS_V2 ) ||
                ( cursor.getAttachment() != null && cursor.getAttachment().isPandoraAttachment() ) ) &&
                attach != null ) {

            if ( attach.getThumbnail() != null ) {
                mmsV2ThumbnailQuirk = "MMS_V2_THUMBNAIL";
            }

            if ( mmsV2ThumbnailQuirk != null ) {
                builder.append( "_" ).append( mmsV2ThumbnailQuirk  );
            }
        }

        return builder.toString();
    }

    private int flags(@NonNull MessagesApi.MessageCursor c) {

        // Adds 1 for a non-empty Solvidor id, 2 for pending and 4 for failed. For example, a row
        // with an id that has failed gives 1 + 4 = 5.
        return (!TextUtils.isEmpty(c.getSolvidorId()) ? 1 : 0 ) + (flagResolver.isPending(c.getServerId()) ? 2 : 0) +
                (flagResolver.isFailed(c.getServerId()) ? 4 : 0);
    }


    private String threadId(MessagesApi.MessageCursor cursor) {

        final String trackId = cursor.getTrackId();
        // A null or empty track id falls back to the row id as text.
        return TextUtils.isEmpty(trackId) ? String.valueOf( cursor.getId() ) : trackId;
    }

    private boolean isSpecialId(MessagesApi.MessageCursor cursor) {
        // The constants are on the equals side, so a null server id yields false.
        if(Long.toString(-1).equals(cursor.getServerId()))
            return true;
        if(Long.toString(-3).equals(cursor.getServerId()))
            return true;
        return false;
    }

    private boolean shouldShowAvatar(MessagesApi.MessageCursor cursor) {
        // Only the last row, when outgoing and not one of the special server ids, shows the
        // avatar.
        return cursor.isLast() && !cursor.isIncoming() && !isSpecialId(cursor);
    }

    @Override
    public MessagesThreadResult loadInBackground() {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES,
                "MessagesThreadLoader:loadInBackground() Command: " + command );
        MessagesApi.MessageCursor messages         = repository.queryMessage( command );
        LinkedList<DiffContainer> diffsContainers = new LinkedList<>();
        String                  suggestedThreadId = "";
        int position = -1;
        // An empty cursor skips the walk and returns no diffs, an empty thread id and position -1.
        if( messages.moveToFirst() ) {

            LoggerProvider.getLogger().logDebugMessage(
                    Logger2.LogCategory.ACTIVITIES, "MessagesThreadLoader:loadInBackground() Cursor: " + messages  );
            // This must run before the loop, because buildCacheKey reads the computed date for
            // every row.
            helper.calcOldestNewMessageDate( messages );
            suggestedThreadId = messages.getConversationId();
            do {

                final String threadId       = threadId( messages );
                String       cacheKey       = buildCacheKey( messages );
                diffsContainers.add( new DiffContainer( threadId, cacheKey ) );
                // focusedId is compared with the row date, not its id; when several rows match,
                // the last one wins. position stays -1 if scrollToFocus is false.
                if( messages.getDate() == focusedId && scrollToFocus) {
                    position = messages.getPosition();
                }
            } while( messages.moveToNext() );
        }

        // Group data is looked up by the destination address only for group conversations;
        // otherwise it is null.
        final GroupData group = ( this.destination.isGroup() )
                ? this.groupRepository.getGroup( this.destination.getAddress() )
                : null;

        final MessagesDiffsContainer diffsSource = new MessagesDiffsContainer( messages, diffsContainers );
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessagesThreadLoader:loadInBackground() finished load." );
        return new MessagesThreadResult( diffsSource, group, suggestedThreadId, position );
    }
}
