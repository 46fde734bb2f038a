/*
 * Brings messages from a network messaging service into a local MessagesDB in bulks of up to 200,
 * using three kinds of fetch. A migration fetch continues from a stored epoch. A new-message fetch
 * continues forward from the new sync time, and an old-message fetch pages backward from the old
 * sync time. The sync loop in directSyncMessages picks the fetch from syncPending and the two sync
 * times kept in messagingPref. It runs each bulk through three in-place filters and hands it to a
 * single-thread insertion executor, which stores the messages, downloads attachments and posts
 * events. Asynchronous syncs go through a static executor with one thread and a one-slot queue, so
 * at most one runs and one waits.
 */
package com.solvidor.messaging;

import static com.solvidor.messaging.netwotk.eMessageType.*;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.AttachmentFactory;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.disable_messaging.DisableMessagingManager;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.eMessageType;

import app.messaging2.MessagingUtils;
import delivery.DeliveryStatusEvents;
import messaging.events.CountHolder;
import messaging.events.MessagesSyncCompleteBroadcaster;
import messaging.events.SyncFailedBroadcaster;
import factory.MessageFactory;
import app.groups.CachedMessagesCounter;
import app.groups.DeliveryStatusChange;
import app.groups.SendMessageCallable;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.threading.MainThreadPoster;
import app.util.Holder;
import app.util.NumberUtils;
import app.util.Timer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class MessagesSynchronizer {

    /**
     * Static, so every instance shares it. initSyncMessagesExecutor creates it on first use and
     * again after shutDown. shutDown stops it but leaves the field set.
     */
    private static ThreadPoolExecutor syncExecutor;
    /**
     * Guards only the lazy creation of messagingPref in initMessagingPref.
     */
    private final Object lock;
    /**
     * Created lazily by initMessagingPref. Every fetch method and updateSyncTimes read it, so they
     * need initMessagingPref to have run first; directSyncMessages calls it before its loop.
     * Marked volatile so the sync thread sees the instance created on another thread.
     */
    private volatile MessagingPref messagingPref;
    /**
     * Picks the branch in the sync loop. syncAsynchronously and syncMessages set it,
     * handleNewMessagesDirectSync clears it before fetching, and it is set again only when that
     * fetch returns messages. A sync request that arrives during a running sync therefore makes
     * the loop ask for new messages again.
     */
    private volatile boolean syncPending;

    /**
     * syncPending starts false; syncAsynchronously and syncMessages set it to true before each
     * sync starts.
     */
    public MessagesSynchronizer() {
        this.lock = new Object();
        this.syncPending = false;
    }

    /**
     * Creates the pref only once, so a later call with a different context keeps the first
     * instance.
     */
    private void initMessagingPref(Context context) {
        synchronized (lock) {
            if (messagingPref == null) {
                // The application context is taken from the given one, so the stored pref does not
                // reference the passed context itself.
                messagingPref = new MessagingPref(context.getApplicationContext());
            }
        }
    }

    /**
     * Builds attachment metadata from the server response and asks AttachmentFactory for an
     * Attachment. A null result is logged and the message is skipped without an exception. An
     * IOException from either download reaches handleAttachments and stops the rest of that bulk.
     */
    private void downloadAttachment(GetMessagesResponse resp, long loginTime) throws IOException {
        AttachmentMetaData meta = new AttachmentMetaData(resp);
        Attachment attachment = new AttachmentFactory().createAttachment(meta, resp.isIncoming());
        if (attachment == null) {
            LoggerProvider.getLogger().error("MessagesSynchronizer:downloadAttachment(). attachment could not be created from metaData: " + meta);
            return;
        }
        // if message was created after login time - download thumbnail.
        if (NumberUtils.tryParseLong(resp.getCreationTime(), -1L) > loginTime) {
            attachment.downloadThumbnail(resp.getMessageId());
        }

        // when message type is gif we need to download the attachment also
        if (attachment.getType() == eAttachmentType.gif) {
            String conversationId;
            // Incoming messages pass (from, to) and outgoing ones pass (to, from). In both cases
            // the remote party's display name comes first and the account's own comes second.
            if (GetMessagesResponse.eDirection.Incoming == resp.getDirection()) {
                conversationId = MessagingUtils.generateConversationId(resp.getFromDisplayName(), resp.getToDisplayName());
            } else {
                conversationId = MessagingUtils.generateConversationId(resp.getToDisplayName(), resp.getFromDisplayName());
            }
            attachment.downloadAttachment(conversationId, resp.getTrackId(),
                    resp.getMessageId(), resp.getCommunicationId(), true, resp.getMessageType());
        }
    }

    /**
     * Builds a fresh array on each call, so a caller may change the result without affecting later
     * calls. The old-message fetch uses these types, while the new-message fetch sends no type
     * filter.
     */
    @NonNull
    public static eMessageType[] getMessageTypesToSync() {
        return new eMessageType[]{SMS, GRP_CREATE, GRP_SMS, GRP_JOIN, GRP_LEAVE, GRP_MODIFY, GRP_ICON, GRP_NAME, GRP_UNIFIED_MODIFICATION,
                SHR_SMS, MMS, GRP_MMS, BOT_SMS, BOT_FEEDBACK, SOCIAL_SHR_SMS, SOCIAL_SHR_MMS, PROCESS_STATUS_UPDATE, GRP_MODIFICATION, MMS_V2, SHR_MMS_V2,
                CONVERSATION_UPDATE};
    }

    /**
     * Runs after the bulk is inserted. Outgoing messages whose attachment does not count as MMS or
     * Pandora under isMmsOrPandoraAttachment first get their server attachment id written into the
     * database. The download is skipped when the stored file already exists. All other messages
     * with attachments, incoming ones included, go straight to downloadAttachment.
     */
    private void handleAttachments(List<GetMessagesResponse> messages, MessagesDB database, long loginTime) throws IOException {
        LoggerProvider.getLogger().logMessage("MessagesSynchronizer:handleAttachments() invoked");
        for (GetMessagesResponse resp : messages) {
            if (resp.getAttachmentsCount() > 0) {
                if (!resp.isIncoming() && !MessagingUtils.isMmsOrPandoraAttachment(resp.getMessageType(), resp.getAttachment())) {
                    LoggerProvider.getLogger().logMessage(
                            "MessagesSynchronizer:handleAttachments(): updating attachment for message with Id: " + resp.getMessageId());

                    // A null result here, or a stored attachment missing from storage, falls
                    // through to downloadAttachment below.
                    AttachmentMetaData attachmentMetaData = database.updateAttachmentIdForMessage(resp.getMessageId(),
                            resp.getAttachmentId());
                    // attachment exists, no need to download.
                    Attachment storedAttachment = attachmentMetaData != null
                            ? new AttachmentFactory().createAttachment(attachmentMetaData, resp.isIncoming()) : null;
                    if (storedAttachment != null && storedAttachment.isExistsOnStorage()) {
                        LoggerProvider.getLogger().logMessage(
                                "MessagesSynchronizer:handleAttachments(): outgoing attachment exists in local storage, skipping: " + attachmentMetaData.getId());
                        continue;
                    }
                }
                downloadAttachment(resp, loginTime);
            }
        }
    }

    /**
     * Fetches the next migration bulk, oldest first, limited to the given message types. It starts
     * from the stored migration epoch, which insertAndNotify advances after each bulk. It leaves
     * syncPending and both sync times untouched.
     */
    private List<GetMessagesResponse> handleMigrationMessagesDirectSync(final IAccountData accountData,
            eMessageType[] messageTypes) throws IOException {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                "MessagesSynchronizer:handleMigrationMessagesDirectSync() - prefs.getLastMigrateGetAllMessagesEpoch() = "
                        + messagingPref.getLastMigrateGetAllMessagesEpoch());

        // The request carries the enum constant names as type strings.
        List<String> eventTypes = new ArrayList<>();
        for (eMessageType messageType : messageTypes) {
            eventTypes.add(messageType.name());
        }

        // The stored epoch goes in the slot where the new-message fetch puts its new sync time.
        // The following slot, used by the old-message fetch, stays null.
        Call<List<GetMessagesResponse>> call = MessagingNetworkService.getUCaaSNetworkService().getMessages("bearer " + accountData.getAccessToken(),
                                MessagingUtils.getApiVersion() , accountData.getPhoneNumber(), messagingPref.getLastMigrateGetAllMessagesEpoch(),
                                null, "OLDEST_FIRST", eventTypes,
                                 200);

        Response<List<GetMessagesResponse>> response = call.execute();
        if (!response.isSuccessful()) {
            // Reading the error body is best effort. If reading it fails, the details stay empty,
            // but the IOException below is still thrown.
            String errorDetails = "";
            if (response.errorBody() != null) {
                try {
                    errorDetails = " response " + response.errorBody().string();
                } catch (IOException e) {
                    // do nothing
                }
            }
            // The exception ends the loop in directSyncMessages, which then reports the failure
            // through onSyncFailed.
            throw new IOException("MessagesSynchronizer:handleMigrationMessagesDirectSync() - error " + response.code() + errorDetails);
        }

        return response.body();
    }

    @NonNull
    private List<GetMessagesResponse> handleNewMessagesDirectSync(final IAccountData accountData) throws IOException {
        final long syncTimeNew = messagingPref.getSyncTimeForNewMessages();
        long syncTimeOld = messagingPref.getSyncTimeForOldMessages();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                "MessagesSynchronizer:handleNewMessagesDirectSync() - syncTimeForNewMessages = "
                        + syncTimeNew + " , syncTimeForOldMessages = " + syncTimeOld);

        // Cleared before the request, so a sync request arriving while this fetch is in flight
        // sets the flag again and is not lost. If the request fails, the flag stays false unless
        // such a request sets it.
        syncPending = false;
        Call<List<GetMessagesResponse>> call = MessagingNetworkService.getUCaaSNetworkServiceNoLog().getMessages("bearer " + accountData.getAccessToken(),
                                MessagingUtils.getApiVersion(), accountData.getPhoneNumber(), syncTimeNew, null,
                                "OLDEST_FIRST", null, 200);

        Response<List<GetMessagesResponse>> response = call.execute();
        if (!response.isSuccessful()) {
            String errorDetails = "";
            if (response.errorBody() != null) {
                try {
                    errorDetails = " response " + response.errorBody().string();
                } catch (IOException e) {
                    // do nothing
                }
            }
            throw new IOException("MessagesSynchronizer:handleNewMessagesDirectSync() - error " + response.code() + errorDetails);
        }

        List<GetMessagesResponse> messagesResponse = response.body();
        // A non-empty bulk widens the window and keeps the flag set, so the loop asks for new
        // messages again. For example, with new time 100 and bulk times 120..180, the new time
        // becomes 180 and the old time becomes min(old, 120).
        if (messagesResponse.size() > 0) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                    "MessagesSynchronizer:handleNewMessagesDirectSync() - messagesResponseList.size() > 0");
            updateSyncTimes(messagesResponse, syncTimeNew, syncTimeOld);
            syncPending = true;
        }
        return messagesResponse;
    }

    /**
     * Fetches up to 200 messages older than the old sync time, newest first, limited to
     * getMessageTypesToSync. It does not change syncPending.
     */
    private List<GetMessagesResponse> handleOldMessagesDirectSync(final IAccountData accountData) throws IOException {
        long syncTimeNew = messagingPref.getSyncTimeForNewMessages();
        final long syncTimeOld = messagingPref.getSyncTimeForOldMessages();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                "MessagesSynchronizer:handleOldMessagesDirectSync() - syncTimeForNewMessages = "
                        + syncTimeNew + " , syncTimeForOldMessages = " + syncTimeOld);

        List<String> messageTypes = new ArrayList<>();
        for (eMessageType messageType : getMessageTypesToSync()) {
            messageTypes.add(messageType.name());
        }

        Call<List<GetMessagesResponse>> call = MessagingNetworkService.getUCaaSNetworkService().getMessages("bearer " + accountData.getAccessToken(),
                                MessagingUtils.getApiVersion(),  accountData.getPhoneNumber(), null, syncTimeOld,
                                "NEWEST_FIRST", messageTypes,
                                200);

        Response<List<GetMessagesResponse>> response = call.execute();
        if (!response.isSuccessful()) {
            String errorDetails = "";
            if (response.errorBody() != null) {
                try {
                    errorDetails = " response " + response.errorBody().string();
                } catch (IOException e) {
                    // do nothing
                }
            }
            throw new IOException("MessagesSynchronizer:handleOldMessagesDirectSync() - error " + response.code() + errorDetails);
        }

        List<GetMessagesResponse> messagesResponseList = response.body();
        if (messagesResponseList.size() == 0) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                    "MessagesSynchronizer:handleOldMessagesDirectSync() - messagesResponseList.size() = 0");
            // Zero marks the old history as exhausted. The loop in directSyncMessages stops at the
            // top of an iteration when it sees zero, and the new-message branch stops falling back
            // to old messages.
            messagingPref.setSyncTimeForOldMessages(0L);
            MessagingManager.getInstance().setConversationBinding(null);
        } else {
            // Only updated when we receive messages
            updateSyncTimes(messagesResponseList, syncTimeNew, syncTimeOld);
        }

        return messagesResponseList;
    }

    /**
     * Runs on the insertion executor, one bulk at a time. The steps go in this order: delete for
     * migration, insert, attachments, store the migration epoch, notify. Any exception propagates
     * out of the Callable and surfaces in directSyncMessages as an ExecutionException. It returns
     * true after every step has run.
     */
    private Object insertAndNotify(final boolean isMigration, final MessagesDB database,
            final List<GetMessagesResponse> messages, Holder<Integer> numOfPersonalMessagesHolder,
            Holder<Integer> numOfSharedMessagesHolder, final IAccountData accountData,
            MessageFactory factory, boolean syncInAscendingOrder, MainThreadPoster poster) throws Exception {
        // Passed to insertMessages, which may set it. It is read below only when it is not null.
        Holder<GetMessagesResponse> latestMessageHolder = new Holder<>(null);
        // Collects the delivery status changes of this bulk so they are posted as a single event.
        Set<DeliveryStatusChange> statusChangeSet = new HashSet<>();

        // On migration the bulk goes through deleteMessages before it is inserted again.
        if (isMigration) {
            database.deleteMessages(messages);
        }

        // The two counter holders are shared by every bulk of one sync, so they accumulate totals
        // for the whole run.
        insertMessages(messages, numOfPersonalMessagesHolder, numOfSharedMessagesHolder, latestMessageHolder,
                statusChangeSet, accountData, factory, database, syncInAscendingOrder);
        // Runs after insertMessages, since outgoing attachments are looked up through
        // updateAttachmentIdForMessage by message id.
        handleAttachments(messages, database, messagingPref.getLoginTime());
        // In case of migration we store the creation time of the latest stored message, so that the next
        // migration sync continues from this point
        if (latestMessageHolder.value != null && isMigration) {
            // Long.parseLong throws on a non-numeric creation time, which fails this bulk and,
            // through future.get, the whole sync.
            long latestStoredMessageDate = Long.parseLong(latestMessageHolder.value.getCreationTime());
            messagingPref.setLastMigrateGetAllMessagesEpoch(latestStoredMessageDate);
        }

        // Also runs for the final empty bulk the loop submits, so that bulk posts a CountHolder of
        // 0.
        notifyBulkCompleted(messages.size(), statusChangeSet, poster);

        return true;
    }

    // called by SendMessageCallable
    public static Object runInsertAndNotify(MessagesSynchronizer synchronizer, boolean isMigration, MessagesDB database,
            List<GetMessagesResponse> messages, Holder<Integer> numOfPersonalMessagesHolder,
            Holder<Integer> numOfSharedMessagesHolder, IAccountData accountData, MessageFactory factory,
            boolean syncInAscendingOrder, MainThreadPoster poster) throws Exception {
        // Static entry point that forwards every argument unchanged to the private
        // insertAndNotify.
        return synchronizer.insertAndNotify(isMigration, database, messages, numOfPersonalMessagesHolder,
                numOfSharedMessagesHolder, accountData, factory, syncInAscendingOrder, poster);
    }

    /**
     * Posts two events per bulk: the bulk size, then the collected delivery status changes.
     */
    private void notifyBulkCompleted(int bulkSize, Set<DeliveryStatusChange> statusChangeSet, MainThreadPoster poster) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:onBulkCompleted() num of messages in bulk: " + bulkSize);
        poster.postEvent(new CountHolder(bulkSize));
        poster.postEvent(DeliveryStatusEvents.create(statusChangeSet));
    }

    /**
     * shutdownNow interrupts a running sync and drops a queued one. The wait for termination is
     * capped at 3 seconds. An interrupted sync thread can fail inside its fetch or wait and report
     * the failure through onSyncFailed.
     */
    static void shutDown() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:shutDown() ");
        if (syncExecutor != null) {
            syncExecutor.shutdownNow();
            try {
                syncExecutor.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesSynchronizer:shutDown() exception: ", e);
            }
        }
    }

    /**
     * Runs the full sync loop on the calling thread. Each call creates its own single-thread
     * insertion executor, so fetching the next bulk overlaps with inserting the previous one. Each
     * iteration fetches one bulk, filters it and submits it for insertion. After the loop, every
     * insertion is awaited before completion is broadcast.
     */
    public void directSyncMessages(MessageFactory factory, MessagesDB database, Context context,
            MainThreadPoster poster, IAccountData accountData, eMessageType[] messageTypesToCopy_migration) {
        // A non-null type array selects migration mode for the whole run; null selects the normal
        // new/old sync.
        boolean isMigration = messageTypesToCopy_migration != null;
        Timer t = new Timer(MessagesSynchronizer.class, "directSyncMessages");
        ExecutorService insertionExecutor = Executors.newSingleThreadExecutor();
        List<Future<Object>> sendMessageCallables = new ArrayList<>();
        int totalMessagesReceived = 0;
        try {
            // initialize disable messaging manager if not initialized yet
            DisableMessagingManager disableMessagingManager =
                    MessagingManager.getInstance().getDisableMessagingManager();
            // Disable-messaging settings are fetched first, because filterDisabledMessages relies
            // on them for every bulk.
            if (!disableMessagingManager.hasSettings()) {
                disableMessagingManager.sync(true);
            }

            GroupManager.getInstance().getAllGroups2(accountData, false, false, null);

            // Must come before the loop, since every fetch method reads messagingPref.
            initMessagingPref(context);
            // Only the single insertion thread updates these holders, one bulk after another, so
            // their updates never overlap.
            Holder<Integer> numOfPersonalMessagesHolder = new Holder<>(0);
            Holder<Integer> numOfSharedMessagesHolder = new Holder<>(0);

            while (true) {
                List<GetMessagesResponse> messages;
                // True only for bulks from the old-message fetch; migration and new-message bulks
                // pass false.
                boolean isSyncInAscendingOrder = false;

                if (isMigration) {
                    messages = handleMigrationMessagesDirectSync(accountData, messageTypesToCopy_migration);
                } else if (!syncPending || messagingPref.getSyncTimeForOldMessages() == Long.MAX_VALUE) {
                    // Breaking here submits nothing more, but bulks submitted earlier are still
                    // awaited below.
                    if (messagingPref.getSyncTimeForOldMessages() == 0) break;
                    messages = handleOldMessagesDirectSync(accountData);
                    isSyncInAscendingOrder = true;
                } else {
                    messages = handleNewMessagesDirectSync(accountData);

                    // no new messages - continue with the old ones, if any are left
                    if (messages.size() == 0 && messagingPref.getSyncTimeForOldMessages() != 0) {
                        messages = handleOldMessagesDirectSync(accountData);
                        isSyncInAscendingOrder = true;
                    }

                }
                // Each filter removes entries from the same list in place through its iterator and
                // returns that list.
                messages = filterSmsAndMmsNotMine(messages, accountData);
                messages = filterDisabledMessages(messages);
                messages = filterTelneLixMessages(messages, accountData);

                // Counted after filtering, so the totals passed to onSyncComplete cover only kept
                // messages.
                totalMessagesReceived += messages.size();

                SendMessageCallable insertMessages = new SendMessageCallable(this, isMigration, database,
                        messages, numOfPersonalMessagesHolder, numOfSharedMessagesHolder, accountData, factory,
                        isSyncInAscendingOrder, poster);

                // The single-thread executor inserts bulks in fetch order while the next bulk is
                // being fetched. Migration waits for each bulk, since the next fetch reads the
                // epoch that the insertion stores.
                Future<Object> insertion = insertionExecutor.submit(insertMessages);
                sendMessageCallables.add(insertion);
                if (isMigration) {
                    insertion.get();
                }

                // The check comes after filtering. A server bulk whose messages were all filtered
                // out also ends the loop, even though the sync times were already moved by that
                // fetch.
                if (messages.isEmpty()) {
                    break;
                }
            }

            // wait for all insertion operations to be over.
            for (Future<Object> future : sendMessageCallables) {
                // An exception thrown inside an insertion surfaces here as ExecutionException and
                // is reported through onSyncFailed.
                future.get();
            }

            // Migration broadcasts no completion, but a failure is reported in either mode.
            if (!isMigration) {
                onSyncComplete(totalMessagesReceived, numOfPersonalMessagesHolder.value,
                        numOfSharedMessagesHolder.value, context, poster);
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesSynchronizer:directSyncMessages() ", e);
            onSyncFailed(context, poster);
        }

        // The elapsed time is logged after both success and failure.
        t.logElapsed();
    }

    /**
     * Filters all the shared types out of the messages list, unless the account's business id is empty
     *
     * @param messages    message list from BE
     * @param accountData current account information
     * @return the filtered list
     */
    public List<GetMessagesResponse> filterTelneLixMessages(final List<GetMessagesResponse> messages,
            final IAccountData accountData) {
        if (TextUtils.isEmpty(accountData.getBusinessId())) {
            return messages;
        }

        // Modifies the caller's list in place and returns the same list.
        Iterator<GetMessagesResponse> iterator = messages.iterator();
        while (iterator.hasNext()) {
            GetMessagesResponse msg = iterator.next();

            // remove all the shared inbox messages from list
            if (SHR_SMS.equals(msg.getMessageType()) || SOCIAL_SHR_SMS.equals(msg.getMessageType())
                    || SOCIAL_SHR_MMS.equals(msg.getMessageType())) {

                iterator.remove();
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:filterTelneLixMessages() Message ID removed from list: " + msg.getMessageId());
            }
        }

        return messages;
    }

    @VisibleForTesting
            // visible for testing
    public List<GetMessagesResponse> filterDisabledMessages(final List<GetMessagesResponse> allMessages) {
        // Depends on the disable-messaging settings that directSyncMessages fetches before its
        // loop when they are missing.
        DisableMessagingManager disableMessagingManager = MessagingManager.getInstance().getDisableMessagingManager();

        Iterator<GetMessagesResponse> iterator = allMessages.iterator();
        while (iterator.hasNext()) {
            GetMessagesResponse msg = iterator.next();
            // Each message is asked separately; a disabled one is removed in place from the
            // caller's list.
            final boolean isMessageDisabled = disableMessagingManager.isMessageDisabled(msg);

            // remove all the disabled messages from list.
            if (isMessageDisabled) {
                iterator.remove();
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:filterDisabledMessages() Message ID removed from list: " + msg.getMessageId());
            }
        }

        return allMessages;
    }

    @VisibleForTesting
    // visible for testing
    public List<GetMessagesResponse> filterSmsAndMmsNotMine(final List<GetMessagesResponse> allMessages,
            final IAccountData accountData) {
        // get my own phones into a set
        Set<String> myPhones = new HashSet<>(MessagingUtils.formatPhoneNumbers(accountData.getDidList()));
        // the account's own phone number
        String myPhoneNumberStr = accountData.getPhoneNumber();

        // The raw number is matched by substring on the account phone number, so with a phone
        // number of 12345, a message to 2345 still counts as addressed to the account.
        Iterator<GetMessagesResponse> iterator = allMessages.iterator();
        while (iterator.hasNext()) {
            GetMessagesResponse msg = iterator.next();
            // Any other message type is kept without further checks.
            if (!(eMessageType.SMS.equals(msg.getMessageType()) || eMessageType.MMS.equals(msg.getMessageType())
                    || eMessageType.MMS_V2.equals(msg.getMessageType()))) continue;
            // messages with any other direction are kept
            if (!GetMessagesResponse.eDirection.Incoming.equals(msg.getDirection())
                    && !GetMessagesResponse.eDirection.Outgoing.equals(msg.getDirection())) {
                continue;
            }
            // Incoming message and either display name phone number or actual phone number sent to me
            if (GetMessagesResponse.eDirection.Incoming.equals(msg.getDirection())
                    && (myPhones.contains(msg.getToDisplayName()) || myPhoneNumberStr.contains(msg.getTo()))) {
                continue;
            }
            // Outgoing message and either display name phone number or actual phone number sent from me
            if (GetMessagesResponse.eDirection.Outgoing.equals(msg.getDirection())
                    && (myPhones.contains(msg.getFromDisplayName()) || myPhoneNumberStr.contains(msg.getFrom()))) {
                continue;
            }
            // Reached only for an incoming or outgoing SMS or MMS where neither the display name
            // nor the number matches the account's side.
            iterator.remove();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:filterSmsAndMmsNotMine() Message ID removed from" +
                    " list: " + msg.getMessageId());
        }
        return allMessages;
    }

    /**
     * Returns false when no account is logged in, which stops syncAsynchronously from queueing. It
     * creates the executor only when it is missing or shut down; an existing one is reused and
     * true is returned.
     */
    public boolean initSyncMessagesExecutor() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:initSyncMessagesExecutor() ");

        IAccountData accountData = MessagingManager.getInstance().getAccountData();
        if (accountData == null || !accountData.isLoggedIn()) {
            return false;
        }
        // With core size 0, max size 1 and a one-slot queue, one sync runs and one waits. A third
        // submission reaches the handler below. The worker thread ends after 3 idle seconds.
        if (syncExecutor == null || syncExecutor.isShutdown()) {
            RejectedExecutionHandler handler = new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // called when the one item queue is full or the executor is shut down
                    LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES,
                            "MessagesSynchronizer rejectedExecution isShutdown()=" + executor.isShutdown());
                    // After shutdown, rejected tasks are only logged and dropped. Otherwise the
                    // exception reaches syncAsynchronously, which logs it.
                    if (!executor.isShutdown()) {
                        throw new RejectedExecutionException("MessagesSynchronizer executor");
                    }
                }
            };

            // only 1 thread and a one item queue
            syncExecutor = new ThreadPoolExecutor(0, 1, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),handler);
        }

        return true;
    }



    /**
     * Notifies that a synchronization operation successfully completed
     * @param totalMessages total num of retrieved messages
     * @param personalMessages total num of personal messages
     * @param sharedMessages total num of shared messages
     */
    @VisibleForTesting
    public void onSyncComplete(int totalMessages, int personalMessages, int sharedMessages, Context appContext, MainThreadPoster poster) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                "MessagesSynchronizer:onSyncComplete() invoked. Total: " + totalMessages + ", Personal: " +
                        personalMessages + ", Shared: " + sharedMessages);

        // post on main thread the onSyncComplete
        poster.runOnMainThread(new MessagesSyncCompleteBroadcaster(appContext, totalMessages, personalMessages,
                sharedMessages));
    }

    /**
     * Called from the catch in directSyncMessages; the broadcaster runs on the main thread.
     */
    public void onSyncFailed(Context context, MainThreadPoster poster) {
        LoggerProvider.getLogger().logInfoMessage(LogCategory.MESSAGES,
                "MessagesSynchronizer:onSyncFailed() invoked.");
        poster.runOnMainThread(new SyncFailedBroadcaster(context));
    }

    /**
     * Syncs the messages asynchronously.
     *
     * @param factory    the factory passed on to the message insertion.
     * @param database   the database that holds the messages information.
     * @param context    the context to pass to the asynchronous operation.
     * @param poster     posts the sync events.
     */
    public void syncAsynchronously(final MessageFactory factory, final MessagesDB database,
            final Context context, MainThreadPoster poster) {
        // This check is the login test; a logged-out account gets no executor and no sync.
        boolean isInitSyncExecutorSuccess = initSyncMessagesExecutor();
        if (!isInitSyncExecutorSuccess) {
            LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES, "MessagesSynchronizer:syncAsynchronously(). user is not registered, cannot sync messages. returning ");
            return;
        }

        BlockingQueue<Runnable> queue = syncExecutor.getQueue();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:syncAsynchronously() Queue: " + queue);
        // Set before the queue check. Even when no new task is queued, the sync that is running or
        // waiting sees the flag and fetches new messages again.
        syncPending = true;
        // A task is queued only when the slot is empty; a SyncRunnable already waiting serves this
        // request too.
        if (queue != null && queue.isEmpty()) {
            try {
                SyncRunnable runnable = new SyncRunnable(factory, database, context, poster);
                // When no sync is running, the executor starts its one worker for this task.
                // Otherwise the task waits in the queue slot.
                syncExecutor.execute(runnable);
            } catch (RejectedExecutionException e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesSynchronizer:syncAsynchronously() ", e);
            }
        }
    }

    /**
     * Runs the sync on the caller's thread, outside syncExecutor, after setting syncPending so the
     * loop asks for new messages once the old time is below Long.MAX_VALUE.
     */
    public void syncMessages(MessageFactory factory, MessagesDB database, Context context, MainThreadPoster poster, eMessageType[] messageTypesToCopy_migration) {

        syncPending = true;
        directSyncMessages(factory, database, context, poster, MessagingManager.getInstance().getAccountData(), messageTypesToCopy_migration);
    }

    /**
     * Delegates the storing and counting to the database. The cached message counter is reset
     * after every bulk, whether or not the insertion succeeded.
     */
    @VisibleForTesting
    public boolean insertMessages(final List<GetMessagesResponse> messages,
            Holder<Integer> numOfPersonalMessagesHolder, Holder<Integer> numOfSharedMessagesHolder,
            Holder<GetMessagesResponse> latestMessageHolder, Set<DeliveryStatusChange> statusChangesBulk,
            IAccountData accountData, MessageFactory factory, MessagesDB database,
            boolean syncInAscendingOrder) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesSynchronizer:insertMessages() invoked.");
        boolean success = database.insertMessages(accountData, messages,
                numOfPersonalMessagesHolder, numOfSharedMessagesHolder, latestMessageHolder,
                factory, statusChangesBulk, syncInAscendingOrder);

        // Reset counters
        new CachedMessagesCounter(database).resetCount();
        return success;
    }

    /**
     * Old messages are requested NEWEST_FIRST and new messages OLDEST_FIRST, so the first and the last
     * item of the list hold the newest and the oldest creation time of the bulk.
     */
    @VisibleForTesting
            // for testing
    void updateSyncTimes(List<GetMessagesResponse> response, long syncTimeForNewMessages, long syncTimeForOldMessages) {
        // Comparing both ends works for either order. For example, a bulk of [300, 250, 200] with
        // stored new 280 and old 260 sets new to 300 and old to 200. The list must be non-empty
        // with numeric creation times, and both callers call it only with messages.
        long max = Math.max(Long.parseLong(response.get(0).getCreationTime()), Long.parseLong(response.get(response.size() - 1).getCreationTime()));
        messagingPref.setSyncTimeForNewMessages(Math.max(syncTimeForNewMessages, max));
        long min = Math.min(Long.parseLong(response.get(0).getCreationTime()), Long.parseLong(response.get(response.size() - 1).getCreationTime()));
        messagingPref.setSyncTimeForOldMessages(Math.min(syncTimeForOldMessages, min));
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                "MessagesSynchronizer:updateSyncTimes() - Delta = " + (messagingPref.getSyncTimeForNewMessages() - messagingPref.getSyncTimeForOldMessages())
                        + " getSyncTimeForNewMessages = " + messagingPref.getSyncTimeForNewMessages()
                        + " , getSyncTimeForOldMessages = " + messagingPref.getSyncTimeForOldMessages());
    }

    /**
     * An inner, non-static class, so run can call the enclosing instance's initMessagingPref and
     * directSyncMessages with the arguments captured at queue time.
     */
    private class SyncRunnable implements Runnable {

        private final MessageFactory factory;
        private final MessagesDB database;
        private final Context context;
        private final MainThreadPoster poster;

        SyncRunnable(MessageFactory factory, MessagesDB database, Context context, MainThreadPoster poster) {
            super();
            this.factory = factory;
            this.database = database;
            this.context = context;
            this.poster = poster;
        }

        @Override
        public void run() {
            // Renames the executor's worker thread, so the name stays on that thread for later
            // tasks too.
            Thread.currentThread().setName("MessagesSynchronizer_sync_thread");
            initMessagingPref(context);
            // Passes null types, so a queued sync never runs in migration mode. The account data
            // is read when the task runs, not when it was queued.
            directSyncMessages(factory, database, context, poster, MessagingManager.getInstance().getAccountData(), null);
        }
    }
}
