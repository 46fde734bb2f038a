/*
 * Keeps the local message store in step with the server and the UI. Outbound messages become
 * temporary rows, or reuse a retryable row, before a MessagesTransferer uploads them. Read and
 * deletion changes are first marked in MessagesDB, then collected by getMessagesToSync and sent as
 * separate non-shared and shared update requests. For mute state, updateConversationsTable batches
 * one key per conversation into conversationIdByNumber, and updateConversationMute later maps each
 * server response back to a local conversation through that map and the indefinitely muted list.
 * setContactDataManager must run before updateConversationsAsync, and the two static observables
 * are always notified on the main thread.
 */
package com.solvidor.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.messaging.UpgradeHandler.MessagingFeature;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.UCaaSMessagingNetworkAPI;
import com.solvidor.messaging.netwotk.UpdateMessagesRequest;
import com.solvidor.messaging.netwotk.bi.Assignee;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.messaging.netwotk.bi.ConversationUpdateDataPayload;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.netwotk.extraData.ExtraData;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.mutenotifications.ConversationDataByUserIds;
import com.solvidor.messaging.netwotk.mutenotifications.MuteByParticipants;
import com.solvidor.messaging.netwotk.mutenotifications.MuteConversationRequest;
import com.solvidor.messaging.netwotk.mutenotifications.MuteNotificationsResponse;
import com.solvidor.messaging.netwotk.mutenotifications.deserializers.MuteNotificationsResponseGsonDeserializer;
import com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration;
import com.solvidor.messaging.proxies.IMessageTransferListener;
import com.solvidor.messaging.proxies.data.SyncMessageProxy;
import com.solvidor.messaging.proxies.data.SyncMessageProxyContainer;
import com.solvidor.messaging.realtimeevents.bus.BusMessagesHandler;

import app.account.InfrastructureManager;
import app.events.AppSingleton;
import app.groups.CachedMessagesCounter;
import app.groups.LastMessageInfo;
import app.groups.MessageLookup;
import app.groups.MuteConversationHandler;
import app.groups.MuteNotificationsHandler;
import app.groups.NotificationTextFormatter;
import app.groups.RepositoryRequest;
import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.notifier.MessageNotifier;
import app.threading.MainThreadPoster;
import app.util.AppUtils;
import app.util.StringUtils;
import messages2.Message2;
import messages2.UnreadCounter;
import messaging.events.AttachmentIdHolder;
import messaging.events.FlagHolder;
import messaging.events.MessageIdHolder;
import typing.NetworkTypingSender;
import typing.TypingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import retrofit2.Response;

/**
 * Also acts as the BusMessagesHandler listener: the on... callbacks near the end route realtime
 * bus events to the notifier, the mute updater or the event poster, but they arrive only after
 * startListeningToBusMessages has registered the handler.
 */
public class MessagesManager implements BusMessagesHandler.MessagesEventListener
{
    private final Context				context;
    private final MessagesSynchronizer	messagesSynchronizer;
    private final MessagesDB 			messageStore;
    private final MainThreadPoster 		eventBus = new MainThreadPoster();
    private final TypingManager 		typingManager = new TypingManager(new NetworkTypingSender());
    /**
     * Runs as a field initializer, so it executes before the constructor body assigns
     * messageStore. It can use the two static observables because those are set when the class
     * loads, before any instance exists.
     */
    private final IMessageTransferListener messageTransferListener = createMessageTransferListener();
    private final MessagingPref 		messagingPref;
    private final MessageNotifier 		notifier = new MessageNotifier(new Handler(Looper.getMainLooper()));
    /**
     * Receives this manager as its listener. Creating it does not register it;
     * startListeningToBusMessages and stopListeningToBusMessages do that.
     */
    private final BusMessagesHandler 	busMessagesHandler = new BusMessagesHandler(this);
    private final MuteConversationHandler muteConversationHandler = new MuteConversationHandler(this);
    /**
     * Assigned in the constructor with busEventListener. Because field initializers run before the
     * constructor body, that listener is already non-null when it is passed in.
     */
    private final MuteStateManager 		conversationUpdater;
    private final Gson 					gson;
    private final MuteNotificationsHandler 	muteNotificationsManager;
    /**
     * Owned task pool for background mute syncs, conversation updates and attachment cache
     * refreshes. Its queue is an unbounded LinkedBlockingQueue, so by ThreadPoolExecutor rules it
     * never starts more than the core number of threads and rejects work only after shutdown.
     */
    private final ThreadPoolExecutor 	executor;

    /**
     * Maps a key to a maximum message length; filled once by initMessageLengthLimits and read by
     * getMessageLengthLimit, which returns -1 for any key not present.
     */
    private final HashMap<String,Integer> messageLengthLimits = new HashMap<>();
    /**
     * Static, so every MessagesManager instance and every observer registered through the static
     * register methods share the same observable; the transfer listener is built over both of
     * these objects.
     */
    private static final DataSetObservable messagesObservable = new DataSetObservable();
    private static final DataSetObservable conversationsObservable = new DataSetObservable();
    /**
     * Stays null until setContactDataManager is called. updateConversationsTable logs a warning
     * and does nothing while it is null, because getConversationBatches formats names through it.
     */
    private NotificationTextFormatter contactDataManager;
    /**
     * Volatile so that a value written by updateConversationBinding on one thread is seen by
     * getUnreadMessages running on another.
     */
    private volatile String activeConversationId;
    /**
     * Filled by getConversationBatches with one key per conversation, mapped to the local
     * conversation id. updateConversationMute also adds server conversation ids as keys once it
     * has resolved them, so the map grows across updates and is not cleared here.
     */
    private final HashMap<String, String> conversationIdByNumber = new HashMap<>();
    /**
     * Local conversation ids found with a never-expiring mute by refreshIndefinitelyMuted.
     * updateConversationMute removes an id when a server response for it arrives and then
     * reapplies the indefinite mute.
     */
    private final ArrayList<String> indefinitelyMutedConversationIds = new ArrayList<>();
    /**
     * Assigned as a field initializer so it already exists when the constructor passes it to the
     * executor.
     */
    private final RejectedExecutionHandler rejectedExecutionHandler = (runnable, threadPoolExecutor) -> rejectMuteOperation(runnable, threadPoolExecutor);
    private final MuteStateManager.MuteChangeListener busEventListener = new MuteStateManager.MuteChangeListener()
    {
        @Override
        public void onMuteChanged()
        {
            // Every mute change reported by the MuteStateManager becomes a FlagHolder event on the
            // app's poster.
            eventBus.postEvent(new FlagHolder());
        }
    };

    /**
     * Convenience form that passes false, so neither the cleanup worker nor bus listening is
     * started.
     */
    public MessagesManager(@NonNull Context context, @NonNull MessagingPref messagingPref)
    {
        this(context, false, new MuteNotificationsHandler(context), messagingPref);
    }

    /**
     * startWorkerThread controls the one-time background setup: when true, the cached count is
     * reset, a cleanup thread starts, and bus listening begins before the length limits are
     * filled.
     */
    public MessagesManager(@NonNull Context context, boolean startWorkerThread,
        @NonNull MuteNotificationsHandler muteNotificationsHandler, @NonNull MessagingPref messagingPref)
    {
        super();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MessagesManager:MessagesManager(). inClear: " + startWorkerThread);

        // Keeps the application context rather than the caller's, so a context with a shorter life
        // is not held by this long-lived manager.
        this.context = context.getApplicationContext();
        this.messagingPref = messagingPref;
        this.messageStore = MessagesDB.getInstance();
        this.muteNotificationsManager = muteNotificationsHandler;
        // This Gson has the custom MuteNotificationsResponse deserializer and is handed to the
        // network service in the mute-notification calls. Elsewhere a plain new Gson() is used for
        // message extras and system payloads.
        this.gson = new GsonBuilder().registerTypeAdapter(MuteNotificationsResponse.class, new MuteNotificationsResponseGsonDeserializer()).create();
        this.messagesSynchronizer = new MessagesSynchronizer();
        this.conversationUpdater = new MuteStateManager(messageStore, busEventListener);
        // The pool sizes and keep-alive in minutes come from MessagingUtils. Rejected tasks go to
        // rejectMuteOperation.
        this.executor = new ThreadPoolExecutor(MessagingUtils.corePoolSize, MessagingUtils.maximumPoolSize,
                                               MessagingUtils.keepAliveMinutes, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), rejectedExecutionHandler);

        if (startWorkerThread)
        {
            startCleanupWorker();
        }
        initMessageLengthLimits();
    }

    /**
     * Resets the cached message count first, then runs CleanupWorker on its own thread. Bus
     * listening is started last, so realtime events are handled only after cleanup has been
     * started.
     */
    private void startCleanupWorker()
    {
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();

        // The millisecond suffix gives each cleanup thread a distinct name when the worker is
        // started more than once.
        Thread runnerThread = new Thread(new CleanupWorker(messagingPref, messageStore, conversationUpdater), "MessagingCleanWorker" + System.currentTimeMillis());
        runnerThread.start();

        startListeningToBusMessages();
    }

    /**
     * Delegates to the synchronizer, which gets the notifier, store, context and poster along with
     * the message types to sync.
     */
    private void migrateMessageTypes(@NonNull eMessageType[] messageTypes)
    {
        messagesSynchronizer.syncMessages(notifier, messageStore, context, eventBus, messageTypes);
    }

    @NonNull
    private IMessageTransferListener createMessageTransferListener()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:initMessageTransferListener() ");
        Collection<DataSetObservable> observables = new ArrayList<>(2);
        observables.add(conversationsObservable);
        observables.add(messagesObservable);
        // Calls MessagesDB.getInstance() directly because this method runs from a field
        // initializer, before messageStore has been assigned in the constructor.
        return new MessageTransferNotifier(observables, MessagesDB.getInstance(), eventBus);
    }

    @NonNull
    private static Integer getBatchIndex(@NonNull AtomicInteger index, @NonNull Object o)
    {
        int idx = index.getAndIncrement();
        return idx / 50;
    }

    /**
     * While the executor is running, a rejected task raises RejectedExecutionException to the
     * caller of execute. Once the executor is shut down, the task is only logged and dropped.
     */
    private static void rejectMuteOperation(@NonNull Runnable r, @NonNull ThreadPoolExecutor e)
    {
        LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES, "MessagesManager muteOperationThreadPoolRejectedExecutionHandler isShutdown()=" + e.isShutdown());
        if (!e.isShutdown())
        {
            throw new RejectedExecutionException("MessagesManager muteOperationThreadPoolExecutor");
        }
    }

    @WorkerThread
    private void syncMuteStatusFromServer()
    {
        try
        {
            @Nullable List<TelneLixData> allBis = MessagingManager.getInstance().getGroupCache().getInboxes();
            // A null inbox list from the group cache ends the sync with a warning instead of a
            // NullPointerException.
            if (allBis == null)
            {
                LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES, "MessagesManager - syncMuteBIStatusFromServer - UserBusinessInboxes is null");
                return;
            }
            // Each inbox contributes its auto attendant id. The request is sent with a null first
            // argument and is skipped entirely when there are no inboxes.
            @NonNull List<String> autoAttendantIds = allBis.stream().map(TelneLixData::getAutoAttendantId).collect(Collectors.toList());
            if (autoAttendantIds.size() > 0)
            {
                muteConversationHandler.fetchConversationMutesOnly(null, autoAttendantIds);
            }
        }
        catch (Exception e)
        {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesManager - syncMuteBIStatusFromServer - error message: " + e.getMessage(), e);
        }
    }

    /**
     * Only the first DID is used, as the identifier posted in the MessageIdHolder event, and the
     * mute listener is then told to refresh. An empty array does nothing.
     */
    private void handleDids(String[] dids)
    {
        if (dids.length > 0)
        {
            String myNumber = dids[0];
            eventBus.postEvent(new MessageIdHolder(myNumber));
            conversationUpdater.notifyListener();
        }
    }

    /**
     * The batches from getConversationBatches hold only two kinds of entry, MuteByParticipants
     * objects and plain Strings, so every other entry is cast to String here.
     */
    private static void addToParticipantOrIdList(@NonNull ArrayList<MuteByParticipants> participants, @NonNull ArrayList<String> idsNoParticipants, @NonNull Object number)
    {
        if (number instanceof MuteByParticipants)
        {
            participants.add((MuteByParticipants) number);
        }
        else
        {
            idsNoParticipants.add((String) number);
        }
    }

    /**
     * Splits one batch into participant pairs and bare ids and sends one mute fetch for the batch.
     * The flag is true only for the first batch processed, because it is cleared right after that
     * first call.
     */
    private void updateConversationBatch(@NonNull AtomicBoolean firstFlag, @NonNull List<Object> batch)
    {
        ArrayList<MuteByParticipants> muteByParticipants = new ArrayList<>();
        ArrayList<String> idsNoParticipants = new ArrayList<>();
        batch.forEach(number -> addToParticipantOrIdList(muteByParticipants, idsNoParticipants, number));
        muteConversationHandler.fetchConversationMutes(muteByParticipants, idsNoParticipants, firstFlag.get());
        firstFlag.set(false);
    }

    /**
     * Builds the conversation batches and fetches server mute state for each one. An exception
     * anywhere in the loop is logged and stops the remaining batches, while the batches already
     * sent keep their effect.
     */
    private void updateConversationsTable()
    {
        try
        {
            if (contactDataManager == null)
            {
                LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES, "MessagesManager:updateConversationsTable() contactDataManager is null.");
                return;
            }

            // The never-expiring mutes are collected only while the preference flag is set, and
            // refreshIndefinitelyMuted clears the flag, so this scan runs once until something
            // sets it again.
            if (messagingPref.getCheckForUnlimitedMute())
            {
                refreshIndefinitelyMuted();
            }

            // A fresh flag for each update, so the first batch of every run gets true.
            AtomicBoolean fetchMute = new AtomicBoolean(true);
            getConversationBatches().forEach(batch -> updateConversationBatch(fetchMute, batch));
        }
        catch (Exception e)
        {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesManager - updateConversationsTable - failed to update conversation table - message: " + e.getMessage(), e);
        }
    }

    @WorkerThread
    private void markAsReadLogic(@NonNull String conversationId)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:markAsReadAsyncLogic() Conv ID: " + conversationId);
        if (TextUtils.isEmpty(conversationId))
        {
            return;
        }
        // The unread ids are read before marking because they would no longer count as unread
        // afterwards. These ids are what the read broadcast reports.
        final ArrayList<String> messageIds = messageStore.getUnreadMsgIdsByConversationId(conversationId);
        // The broadcast and FlagHolder are sent only when the store reports that rows changed,
        // while the cached count below is reset in both cases.
        if (messageStore.markAsReadByConversationId(conversationId))
        {
            Runnable markAsReadRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("message_id_list", messageIds);
                    bundle.putString("from_solvidor_id", conversationId);
                    sendLocalBroadcast("ACTION_MESSAGING_EVT_MESSAGE_READ", bundle);
                    AppSingleton.getInstance().getBus().post(new FlagHolder());
                }
            };
            // The broadcast and bus post are moved to the main thread, because this method runs on
            // a worker.
            eventBus.runOnMainThread(markAsReadRunnable);
        }
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();
    }

    /**
     * Adds an observer to the static observable, which notifyConversationsChanged triggers on the
     * main thread. The observer stays registered until unregisterConversationObserver is called
     * with the same instance.
     */
    public static void registerConversationObserver(@NonNull DataSetObserver observer)
    {
        conversationsObservable.registerObserver(observer);
    }

    public static void unregisterConversationObserver(@NonNull DataSetObserver observer)
    {
        conversationsObservable.unregisterObserver(observer);
    }

    /**
     * Resets the stored migrate epoch to 0 before syncing the given message types, so the sync
     * does not continue from an earlier epoch.
     */
    private void startMigrate(@NonNull eMessageType[] messageTypes)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:startMigrate() start " + messageTypes);
        messagingPref.setLastMigrateGetAllMessagesEpoch(0);
        migrateMessageTypes(messageTypes);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:startMigrate() end " + messageTypes);
    }

    /**
     * Holds the single entry, "CA" mapped to 140. Every other key gets the default -1 from
     * getMessageLengthLimit.
     */
    private void initMessageLengthLimits()
    {
        messageLengthLimits.put("CA", 140);
    }

    /**
     * The delete upload is queued on the given executor only when something was marked. The read
     * broadcast and FlagHolder event are sent in both cases, so listeners also hear of a delete
     * that changed nothing.
     */
    private void notifyBackendAndUi(@NonNull Bundle intentParams, boolean hasChange, @NonNull ThreadPoolExecutor executor)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:notifyBackendAndUi() hasChange: " + hasChange + ", " + "Bundle: " + intentParams +
                                                                         ", Executor: " + executor);
        if (hasChange)
        {
            notifyMessagesChanged();
            executor.execute(new DeleteMessagesUploader(this));
        }
        Intent localBroadCast = new Intent("ACTION_MESSAGING_EVT_MESSAGE_READ");
        localBroadCast.putExtras(intentParams);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadCast);
        eventBus.postEvent(new FlagHolder());
    }

    /**
     * The checks run in a fixed order, and the first match wins. Social beats everything and a
     * share (company number) comes next. For a non-phone target, an attachment gives MMS, or
     * MMS_V2 when sendType is Offnet, and otherwise SMS. Phone targets split into bot and group
     * types. For example, a bot message without attachment but with extra data gives BOT_FEEDBACK.
     */
    private eMessageType calcMessageType(boolean fromCompanyNumber, boolean toPhone, boolean hasAttachment, boolean hasBot, boolean hasExtraData, boolean isSocial,
                                         final NetworkType2 sendType)
    {
        if (isSocial)
        {
            return hasAttachment ? eMessageType.SOCIAL_SHR_MMS : eMessageType.SOCIAL_SHR_SMS;
        }

        if (fromCompanyNumber)
        {
            return hasAttachment ? eMessageType.SHR_MMS_V2 : eMessageType.SHR_SMS;
        }
        else if (hasAttachment && !toPhone)
        {
            // The equals call is made on sendType, so a null sendType throws here, but only when
            // an attachment goes to a non-phone target.
            return sendType.equals(NetworkType2.Offnet) ? eMessageType.MMS_V2 : eMessageType.MMS;
        }
        else if (!toPhone)
        {
            return eMessageType.SMS;
        }
        else if (hasBot)
        {
            // An attachment takes priority over extra data: a bot message that has both is
            // BOT_MMS.
            return hasAttachment ? eMessageType.BOT_MMS : hasExtraData ? eMessageType.BOT_FEEDBACK : eMessageType.BOT_SMS;
        }
        else
        {
            return hasAttachment ? eMessageType.GRP_MMS : eMessageType.GRP_SMS;
        }
    }

    /**
     * Posts to the main thread, so the message observers are notified there whatever thread
     * changed the data.
     */
    public static void notifyMessagesChanged()
    {
        AppUtils.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                messagesObservable.notifyChanged();
            }
        });
    }

    /**
     * Deletion takes priority over read state: a row that is marked for deletion maps to DELETE
     * even when it is read.
     */
    private eRequestType calcRequestType(boolean isForDeletion, boolean isRead)
    {
        if (isForDeletion)
        {
            return eRequestType.DELETE;
        }
        else if (isRead)
        {
            return eRequestType.READ;
        }
        else
        {
            return eRequestType.UNREAD;
        }
    }

    /**
     * Same main-thread posting as notifyMessagesChanged, but for the conversation observers
     * registered through registerConversationObserver.
     */
    public static void notifyConversationsChanged()
    {
        AppUtils.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                conversationsObservable.notifyChanged();
            }
        });
    }

    /**
     * Matches the Long.MAX_VALUE expiry that updateTelneLixWithResponse and updateConversationMute
     * store for a mute with no duration. Ids are appended without clearing the list first, so a
     * repeated scan can add the same id again.
     */
    private void refreshIndefinitelyMuted()
    {
        // Collects the conversations whose mute never expires, then clears the check flag
        try(Cursor cursor = messageStore.getConversation(null))
        {
            if (cursor != null)
            {
                final int CONVERSATION_ID = cursor.getColumnIndex("conversation_id");
                final int CONVERSATION_MUTE_DURATION = cursor.getColumnIndex("mute_expiration");

                // Rewinding to -1 makes the while loop start at the first row whatever position
                // the cursor was left at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext())
                {
                    if (cursor.getLong(CONVERSATION_MUTE_DURATION) == Long.MAX_VALUE)
                    {
                        indefinitelyMutedConversationIds.add(cursor.getString(CONVERSATION_ID));
                    }
                }
            }
        }
        // The flag is cleared even when the cursor is null and nothing was collected.
        messagingPref.setCheckForUnlimitedMute(false);
    }

    @NonNull
    private Collection<List<Object>> getConversationBatches()
    {
        ArrayList<Object> states = new ArrayList<>();
        try(MessagesApi.MessageDetailsCursor details = queryConversations(new ArrayList<>(), null))
        {
            // A null cursor or one with no rows leaves states empty, so the result is an empty
            // collection and no mute fetch is sent.
            if (details != null && details.getCount() > 0)
            {
                details.moveToPosition(-1);
                while (details.moveToNext())
                {
                    String telneLix = details.getMessageTitle();
                    String conversationId = details.getConversationId();

                    if (!StringUtils.isEmpty(telneLix))
                    {
                        conversationIdByNumber.put(telneLix, conversationId);
                        states.add(telneLix);
                    }
                    else if (details.getMessageType().isGroupMessage())
                    {
                        String solvidorId = details.getSolvidorId();
                        conversationIdByNumber.put(solvidorId, conversationId);
                        states.add(details.getSolvidorId());
                    }
                    else if (details.getMessageType().isSocialMessage())
                    {
                        String from = details.getNumber();
                        String to = details.getSolvidorId();
                        MuteByParticipants participants = new MuteByParticipants(from, to);
                        conversationIdByNumber.put(participants.toString(), conversationId);
                        states.add(participants);
                    }
                    else
                    {
                        String solvidorId = details.getSolvidorId();
                        String displayName = details.getFromDisplayName();
                        // This line throws when contactDataManager is null.
                        // updateConversationsTable checks for that before calling here.
                        String nameOrNumber = contactDataManager.format(details.isIncoming(), solvidorId, displayName);
                        String from;
                        String to;

                        // A formatted value that starts with '+' is a number, and the '+' is
                        // dropped for to, so "+15550100" gives "15550100". Otherwise the value is
                        // a display name and the account number becomes the sender. An empty
                        // formatted value throws StringIndexOutOfBoundsException, which ends the
                        // update in updateConversationsTable.
                        if (nameOrNumber.charAt(0) == '+')
                        {
                            // When the formatted value equals the solvidor id, meaning no contact
                            // name was found, the lookup value becomes the sender.
                            from = nameOrNumber.equals(solvidorId) ? details.getLookup() : details.getSolvidorId();
                            to = nameOrNumber.substring(1);
                        }
                        else
                        {
                            from = InfrastructureManager.getInstance().getAccountData().getAccountId();
                            to = nameOrNumber;
                        }

                        MuteByParticipants participants = new MuteByParticipants(from, to);
                        conversationIdByNumber.put(participants.toString(), conversationId);
                        states.add(participants);
                    }
                }
            }
        }

        // Batches of 50 entries per request
        AtomicInteger index = new AtomicInteger();
        // groupingBy runs the counter over a sequential stream, so the batch numbers follow the
        // list order. Only the grouped lists are returned, and the batch numbers are dropped.
        return states.stream().collect(Collectors.groupingBy(number -> getBatchIndex(index, number))).values();
    }

    /**
     * Marks one row with isForDeletion = 1. Only when the store reports a change does it notify
     * message observers and queue an uploader. deleteForAll picks the uploader that targets this
     * row, and otherwise the general delete uploader is used. FlagHolder is posted in both cases.
     */
    public void deleteMessageByRowId(long msgRowId, @NonNull ThreadPoolExecutor executor, boolean deleteForAll)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:deleteMessageByRowId() Msg Row ID: " + msgRowId + ", Executor: " + executor);

        if (markForDeletion(msgRowId, 1))
        {
            notifyMessagesChanged();

            if (deleteForAll)
            {
                executor.execute(new DeleteForAllMessagesUploader(this, msgRowId));
            }
            else
            {
                executor.execute(new DeleteMessagesUploader(this));
            }
        }

        eventBus.postEvent(new FlagHolder());
    }

    @WorkerThread
    public void sendMessage(@NonNull Message2 message, @NonNull MessagesTransferer messagesTransferer)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:sendMessage() with message: " + message);

        final NetworkType2 sendType = message.getSendType();
        String toPhone = message.getDestinationNumber();
        String fromCompanyNumber = message.getCompanyNumber();
        boolean isPhoneWithText = message.isPhoneWithText();
        final String trackId = message.getTrackId();

        String body = message.getMessage();
        String myNumber = MessagingUtils.formatPhoneNumber(message.getMyNumber(), false);
        String otherNumber = MessagingUtils.formatPhoneNumber(toPhone, isPhoneWithText);
        String companyNumber = MessagingUtils.formatPhoneNumber(fromCompanyNumber, false);
        // Only the stored copy uses the trimmed body, while uploadMessage receives the original
        // body.
        String trimmedBody = body.trim();

        // A message counts as a share when its company number formats to a non-empty value.
        // Otherwise the company column gets the user's own number and companyNumberCreate stays
        // null; for a share, companyNumberCreate carries the user's own number.
        boolean isShare = !TextUtils.isEmpty(companyNumber);
        if (!isShare)
        {
            companyNumber = myNumber;
        }
        String companyNumberCreate = isShare ? myNumber : null;

        // isShare is passed as fromCompanyNumber and isPhoneWithText as toPhone.
        eMessageType msgType = calcMessageType(isShare, isPhoneWithText, message.hasAttachment(), message.isBot(), message.getExtraData() != null, message.isSocial(),
                                               message.getSendType());
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager : calcMsgType. type = " + msgType);

        Attachment attachment = message.getAttachment();
        ExtraData extraData = message.getExtraData();
        ExtrasData mentions = message.getMentionsContacts();
        ExtrasData userDataExtra = message.getUserDataExtra();

        if (attachment != null && attachment.getThumbnail() != "".getBytes())
        {
            attachment.createThumbnail(context);
        }

        long msgRowId = message.getRowId();
        //  A valid row id means this is a resend of an existing row
        if (msgRowId > -1 && !messageStore.canRetrySend(msgRowId))
        {
            // A row that is still sending or already sent is skipped without any upload.
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:sendMessage() cannot resend message(message is in sending state or already sent), skipping " + message);
            return;
        }
        else if (msgRowId > -1 && messageStore.resetTempMessageRowIfExists(msgRowId))
        {
            notifyConversationsChanged();
        }
        else
        {
            // The stored date is the last message date plus 10000, so a last date of 1,000,000
            // stores 1,010,000. The extras are serialized with a plain Gson, and each one that is
            // null is stored as null.
            msgRowId = messageStore.insertTempOutboundMessage(otherNumber, companyNumber, myNumber, trimmedBody, messagingPref.getLastMessageDateForInsert() + 10000,
                                                               0, false, sendType, msgType, trackId, attachment,
                                                               extraData == null ? null : new Gson().toJson(extraData), mentions == null ? null : new Gson().toJson(mentions),
                                                               userDataExtra == null ? null : new Gson().toJson(userDataExtra));
        }

        messagesTransferer.uploadMessage(msgRowId, otherNumber, companyNumber, companyNumberCreate, body, sendType, msgType, trackId, attachment, extraData,
                                          message.getSocialExtraData(), mentions, userDataExtra);
    }

    /**
     * The ids collected before marking are the unread ones at that moment, and the broadcast
     * reports them under the conversation id. The broadcast and event are sent whether or not
     * marking changed anything, and the upload only when it did.
     */
    public void deleteMessagesByConversationId(@NonNull String conversationId, @NonNull ThreadPoolExecutor executor)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:deleteMessagesByConversationId() Conversation ID: " + conversationId + ", Executor: " + executor);
        ArrayList<String> messageIds = getUnreadMsgIdsByConversationId(conversationId);

        Bundle intentParams = new Bundle();
        intentParams.putStringArrayList("message_id_list", messageIds);
        intentParams.putString("from_conversation_id", conversationId);

        boolean hasChange = markForDeletionByConversationId(conversationId);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:deleteMessagesByConversationId() Has change: " + hasChange + ", Conv ID: " + conversationId);

        notifyBackendAndUi(intentParams, hasChange, executor);
    }

    /**
     * The sync snapshot is taken first, while the row is still marked for deletion, so it enters
     * the request as DELETE. The mark is then reset to 0 and the row set to PENDING. The
     * non-shared request goes first, and an error response from it returns false before the shared
     * request is sent.
     */
    boolean sendMessageDeleteForAllToServer(UCaaSMessagingNetworkAPI messagingApi, long msgRowId)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:sendMessageDeleteForAllToServer() invoked. BE API: " + messagingApi);

        SyncMessageProxyContainer messageProxyContainer = getMessagesToSync();
        markForDeletion(msgRowId, 0);
        updateMessageProcessStatus(msgRowId, eProcessStatus.PENDING);

        ArrayList<UpdateMessagesRequest.UpdateRow> responseData = new ArrayList<>();
        try
        {
            // Both requests use the delete-for-all endpoint with the final flag true. The flag
            // before it selects non-shared (false) or shared (true) messages.
            if (messageProxyContainer.hasNonSharedMessages())
            {
                UpdateMessagesRequest updateMessagesRequest = new UpdateMessagesRequest(messageProxyContainer.getNonSharedMessages());
                Response<UpdateMessagesRequest.UpdateRow[]> response =
                        messagingApi.updateDeleteForAllMessage(MessagingManager.getInstance().getAuthorizationHeader(), MessagingManager.getInstance().getAccountNumber(),
                                                               updateMessagesRequest.getList(), MessagingUtils.getApiVersion(), false, true).execute();

                if (response.isSuccessful())
                {
                    Collections.addAll(responseData, response.body());
                }
                else
                {
                    String errorMessage = "";
                    if (response.errorBody() != null)
                    {
                        try
                        {
                            errorMessage = " response " + response.errorBody().string();
                        }
                        catch (IOException ignore)
                        {
                            //ignored
                        }
                    }
                    LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "MessagesManager:sendMessageDeleteForAllToServer() error %d %s", response.code(),
                                                                 errorMessage);

                    // On an error response the row stays PENDING and no statuses are applied, not
                    // even those from an earlier successful request.
                    return false;
                }
            }
            if (messageProxyContainer.hasSharedMessages())
            {
                UpdateMessagesRequest updateMessagesRequest = new UpdateMessagesRequest(messageProxyContainer.getSharedMessages());
                Response<UpdateMessagesRequest.UpdateRow[]> response =
                        messagingApi.updateDeleteForAllMessage(MessagingManager.getInstance().getAuthorizationHeader(), MessagingManager.getInstance().getAccountNumber(),
                                                               updateMessagesRequest.getList(), MessagingUtils.getApiVersion(), true, true).execute();
                if (response.isSuccessful())
                {
                    Collections.addAll(responseData, response.body());
                }
                else
                {
                    String errorMessage = "";
                    if (response.errorBody() != null)
                    {
                        try
                        {
                            errorMessage = " response " + response.errorBody().string();
                        }
                        catch (IOException ignore)
                        {
                            //ignored
                        }
                    }
                    LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "MessagesManager:sendMessageDeleteForAllToServer() error %d %s", response.code(),
                                                                 errorMessage);
                    return false;
                }
            }
            // Statuses from both responses are applied together, and only after every request that
            // was sent has succeeded.
            updateMessagesStatus(responseData);
            return true;
        }
        catch (Exception ex)
        {
            // Only an exception resets the row to NOT_PROCESS_STATUS and refreshes the
            // conversation list. An error response returns earlier without these steps.
            updateMessageProcessStatus(msgRowId, eProcessStatus.NOT_PROCESS_STATUS);
            notifyConversationsChanged();
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MessagesManager:sendMessageDeleteForAllToServer() ", ex);
        }

        return false;
    }

    /**
     * The executor is not used. An empty collection returns before the store is touched, and
     * otherwise the rows are deleted directly, with no deletion marks and no upload.
     */
    public void deleteMessagesByMyNumbers(@NonNull Collection<String> myNumbers, @SuppressWarnings("unused") @NonNull ThreadPoolExecutor executor)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:deleteMessagesByMyNumbers() My numbers: " + myNumbers);
        if (myNumbers.isEmpty())
        {
            return;
        }

        messageStore.deleteMessagesByMyNumbers(myNumbers);
    }

    /**
     * Sends the current read, unread and delete states to the server with the same two-request
     * pattern as sendMessageDeleteForAllToServer, through the regular update endpoint and without
     * changing any marks or process status. An exception is only logged, and false is returned.
     */
    boolean sendMessagesStateToServerNew(UCaaSMessagingNetworkAPI messagingApi)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:sendMessagesStateToServerNew() invoked. BE API: " + messagingApi);

        SyncMessageProxyContainer messageProxyContainer = getMessagesToSync();

        ArrayList<UpdateMessagesRequest.UpdateRow> responseData = new ArrayList<>();
        try
        {
            if (messageProxyContainer.hasNonSharedMessages())
            {
                UpdateMessagesRequest updateMessagesRequest = new UpdateMessagesRequest(messageProxyContainer.getNonSharedMessages());
                Response<UpdateMessagesRequest.UpdateRow[]> response =
                        messagingApi.updateMessagesNew(MessagingManager.getInstance().getAuthorizationHeader(), MessagingManager.getInstance().getAccountNumber(),
                                                       updateMessagesRequest.getList(), MessagingUtils.getApiVersion(), false).execute();

                if (response.isSuccessful())
                {
                    Collections.addAll(responseData, response.body());
                }
                else
                {
                    String errorMessage = "";
                    if (response.errorBody() != null)
                    {
                        try
                        {
                            errorMessage = " response " + response.errorBody().string();
                        }
                        catch (IOException ignore)
                        {
                            //ignored
                        }
                    }
                    LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "MessagesManager:sendMessagesStateToServerNew() error %d %s", response.code(),
                                                                 errorMessage);

                    return false;
                }
            }
            if (messageProxyContainer.hasSharedMessages())
            {
                UpdateMessagesRequest updateMessagesRequest = new UpdateMessagesRequest(messageProxyContainer.getSharedMessages());
                Response<UpdateMessagesRequest.UpdateRow[]> response =
                        messagingApi.updateMessagesNew(MessagingManager.getInstance().getAuthorizationHeader(), MessagingManager.getInstance().getAccountNumber(),
                                                       updateMessagesRequest.getList(), MessagingUtils.getApiVersion(), true).execute();
                if (response.isSuccessful())
                {
                    Collections.addAll(responseData, response.body());
                }
                else
                {
                    String errorMessage = "";
                    if (response.errorBody() != null)
                    {
                        try
                        {
                            errorMessage = " response " + response.errorBody().string();
                        }
                        catch (IOException ignore)
                        {
                            //ignored
                        }
                    }
                    LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "MessagesManager:sendMessagesStateToServerNew() error %d %s", response.code(),
                                                                 errorMessage);
                    return false;
                }
            }
            // Reached only when neither request returned an error. With no messages to sync, no
            // request is made and an empty status list is applied.
            updateMessagesStatus(responseData);
            return true;
        }
        catch (Exception ex)
        {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MessagesManager:sendMessagesStateToServerNew() ", ex);
        }

        return false;
    }

    /**
     * The downloading flag is set before the download starts, so isDownloadingAttachment reports
     * true while the transfer runs.
     */
    public void saveAttachment(@NonNull String messageId, @NonNull Attachment attachment, @NonNull String myNumber,
                               @NonNull String otherNumber, @Nullable String trackId, @NonNull MessagesTransferer messagesTransferer,
                               @NonNull eMessageType messageType)
    {
        messageStore.setIsDownloadingAttachment(attachment.getId(), true);
        messagesTransferer.downloadAttachment(messageId, attachment, myNumber, otherNumber, trackId, messageType);
        notifyConversationsChanged();
    }

    /**
     * Lets the request object choose which operations of this manager to run.
     */
    public void handleRequest(@NonNull RepositoryRequest request)
    {
        request.execute(this);
    }

    /**
     * Records the conversation on screen (null: none): its messages are left out of the unread ones notified.
     */
    public void updateConversationBinding(@Nullable String conversationId)
    {
        activeConversationId = conversationId;
    }

    public int getMessageCount(@NonNull String conversationId)
    {
        return messageStore.getMessageCount(conversationId);
    }

    /**
     * Runs on this manager's own executor, not one passed in by the caller.
     */
    public void clearAttachmentsLocationCacheAsync()
    {
        executor.execute(messageStore::refreshIsDownloadedColumn);
    }

    /**
     * Must be called before updateConversationsAsync; while this value is null the conversation
     * update stops with a warning.
     */
    public void setContactDataManager(NotificationTextFormatter contactDataManager)
    {
        this.contactDataManager = contactDataManager;
    }

    /**
     * Hands all temporary messages to the store's fail routine.
     */
    public void resetMessageStore()
    {
        messageStore.failTemporaryMessages();
    }

    /**
     * The id is looked up in the group cache as a number. Only when an inbox is found is its auto
     * attendant id muted, and otherwise nothing happens.
     */
    public void updateTelneLixMute(String conversationId, MuteConversationRequest request)
    {
        final @Nullable TelneLixData data = MessagingManager.getInstance().getGroupCache().findByNumber(conversationId);
        if (data != null)
        {
            muteConversationHandler.setMuted(data.getAutoAttendantId(), request);
        }
    }

    /**
     * When isAsync is true the fetch is queued on the given executor, and the returned true only
     * means it was queued. The synchronous path returns the handler's own result. Both paths pass
     * the service built with the mute-aware Gson.
     */
    public boolean fetchMuteNotificationsStatus(boolean isAsync, @NonNull ThreadPoolExecutor executor)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:fetchMuteNotificationsStatus() invoked.");
        if (isAsync)
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:run() started fetching mute notifications status");
                    muteNotificationsManager.fetchStatus(MessagingNetworkService.getUcaasNetworkService(gson), InfrastructureManager.getInstance().getAccountData());
                }
            });

            return true;
        }
        else
        {
            return muteNotificationsManager.fetchStatus(MessagingNetworkService.getUcaasNetworkService(gson), InfrastructureManager.getInstance().getAccountData());
        }
    }

    /**
     * Resolves the local id to its server id through getConversationServerId, which gives null
     * when no conversation row is found; that value is passed on unchanged.
     */
    public void muteConversation(@NonNull String conversationId, @NonNull MuteConversationRequest muteRequestData)
    {
        String serverId = getConversationServerId(conversationId);
        muteConversationHandler.setMuted(serverId, muteRequestData);
    }

    /**
     * Returns an empty string when either number normalizes to empty. The check uses the
     * normalized forms, but generateConversationId gets the raw arguments, other number first.
     */
    public String generateConversationId(String myNumber, String otherNumber, boolean isOtherNumberPhone)
    {
        String normalizedMyNumber = MessagingUtils.formatPhoneNumber(myNumber, false);
        String normalizedOtherNumber = MessagingUtils.formatPhoneNumber(otherNumber, isOtherNumberPhone);
        if (TextUtils.isEmpty(normalizedMyNumber) || TextUtils.isEmpty(normalizedOtherNumber))
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:generateConversationId() After normalization, either my number or other number is empty."
                                                                             + " Normalized mine: " + normalizedMyNumber + ", Normalized other: " + normalizedOtherNumber +
                                                                             ". isPhoneWithText: " + isOtherNumberPhone);
            return "";
        }
        return MessagingUtils.generateConversationId(otherNumber, myNumber);
    }

    /**
     * Runs the network call on the caller's thread, using the same service and account data as
     * fetchMuteNotificationsStatus.
     */
    public boolean setMuteNotificationsStatus(boolean isMuteNotifications)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:setMuteNotificationsStatus() isMute: " + isMuteNotifications);
        return muteNotificationsManager.setMuteStatus(isMuteNotifications, MessagingNetworkService.getUcaasNetworkService(gson), InfrastructureManager.getInstance().getAccountData());
    }

    /**
     * The false flag and the list of other numbers select messages with attachments for my number.
     * getMessagesByEndpoints calls the same store query with true and an empty list.
     */
    public MessagesApi.MessageDetailsCursor getAllAttachments(@NonNull String myNumber, @Nullable List<String> otherNumbers)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getAllAttachments() ");
        return messageStore.getAllMessagesWithAttachments(myNumber, false, otherNumbers);
    }

    /**
     * Counterpart of updateTelneLixMute: unmutes the matching inbox's auto attendant id, and does
     * nothing when none is found.
     */
    public void clearTelneLixMute(String conversationId)
    {
        final @Nullable TelneLixData data = MessagingManager.getInstance().getGroupCache().findByNumber(conversationId);
        if (data != null)
        {
            muteConversationHandler.setUnmuted(data.getAutoAttendantId());
        }
    }

    public MessagesApi.MessageDetailsCursor getMessagesByEndpoints(@NonNull String endpoints)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMessagesByEndpoints() conversationId: " + endpoints);
        return messageStore.getAllMessagesWithAttachments(endpoints, true, new ArrayList<>());
    }

    public void unmuteConversation(String conversationId)
    {
        String actualId = getConversationServerId(conversationId);
        muteConversationHandler.setUnmuted(actualId);
    }

    /**
     * getConversationBatches calls this with an empty id list and a null filter.
     */
    public MessagesApi.MessageDetailsCursor queryConversations(@NonNull List<String> conversationIds, Boolean finalFilterRule)
    {
        return messageStore.getConversationsHeaders(conversationIds, finalFilterRule);
    }

    /**
     * Registers the bus handler with the application context, after which the on... callbacks
     * start arriving. stopListeningToBusMessages undoes this with the same context.
     */
    public void startListeningToBusMessages()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:startListeningToBusMessages() ");
        busMessagesHandler.register(context);
    }

    public MessagesApi.MessageDetailsCursor getMessagesByRecipients(@NonNull List<String> acceptedNumbers, String myNumber)
    {
        return messageStore.getConversationsHeadersByNumbers(acceptedNumbers, myNumber);
    }

    @WorkerThread
    public void runMigrations()
    {
        // The stored version is read once. Every step is compared against this starting value, not
        // against the features saved by earlier steps in this run.
        int currentVersion = messagingPref.getMessagingSupportedFeatures().ordinal();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:startMigrate() current=" + currentVersion);

        // The MMS-type sync is followed by saving IS_DOWNLOADED_COLUMN, so this sync is not
        // repeated on later runs.
        if (currentVersion < MessagingFeature.IS_DOWNLOADED_COLUMN.ordinal())
        {
            startMigrate(new eMessageType[]{eMessageType.MMS, eMessageType.MMS_V2, eMessageType.SHR_MMS_V2, eMessageType.GRP_MMS});
            messagingPref.setMessagingSupportedFeatures(MessagingFeature.IS_DOWNLOADED_COLUMN);
        }
        if (currentVersion < MessagingFeature.IMAGE_ATTACHMENT.ordinal())
        {
            messageStore.refreshIsDownloadedColumn();
            messagingPref.setMessagingSupportedFeatures(MessagingFeature.IMAGE_ATTACHMENT);
        }
        if (currentVersion < MessagingFeature.BOT_MESSAGES.ordinal())
        {
            startMigrate(new eMessageType[]{eMessageType.BOT_FEEDBACK, eMessageType.BOT_SMS});
            messagingPref.setMessagingSupportedFeatures(MessagingFeature.BOT_MESSAGES);
        }
        if (currentVersion < MessagingFeature.SOCIAL_MESSAGES.ordinal())
        {
            startMigrate(new eMessageType[]{eMessageType.SOCIAL_SHR_MMS, eMessageType.SOCIAL_SHR_SMS});
            messagingPref.setMessagingSupportedFeatures(MessagingFeature.SOCIAL_MESSAGES);
        }
    }

    public MuteStateManager getConversationUpdater()
    {
        return conversationUpdater;
    }

    public MessagesApi.MessageCursor getEmptyMessagesCursor()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getEmptyMessagesCursor() ");
        return messageStore.createEmptyMessagesCursor();
    }

    public void stopListeningToBusMessages()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:stopListeningToBusMessages() ");
        busMessagesHandler.unregister(context);
    }

    /**
     * Both the lookup and the fallback use the normalized number. A null cursor or one with no
     * rows gives a LastMessageInfo that holds only that number.
     */
    public LastMessageInfo getLastMessageInfo(@NonNull String otherSidesNumber)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getLastMessageInfo() Other side number: " + otherSidesNumber);

        String normalizedNumber = MessagingUtils.formatPhoneNumber(otherSidesNumber, false);
        try (Cursor cursor = messageStore.getLastOutboundMessage(normalizedNumber))
        {
            if (cursor == null)
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getLastMessageInfo() Cursor returned null.");
                return LastMessageInfo.ofOtherSide(normalizedNumber);
            }

            if (!cursor.moveToFirst())
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getLastMessageInfo() Cursor was empty.");
                return LastMessageInfo.ofOtherSide(normalizedNumber);
            }

            int inDexForNumber = cursor.getColumnIndex("messages_solvidor_id");
            int indexForLookup = cursor.getColumnIndex("messages_lookup");
            int indexForType = cursor.getColumnIndex("messages_type");

            String number = cursor.getString(inDexForNumber);
            String lookup = cursor.getString(indexForLookup);
            // A type value that is not a valid ordinal falls back to UNKNOWN instead of throwing.
            eMessageType messageType = eMessageType.tryGetByOrdinalValue(cursor.getInt(indexForType), eMessageType.UNKNOWN);
            return new LastMessageInfo(lookup, number, messageType);
        }
    }

    /**
     * Starts the synchronizer's asynchronous sync with the same notifier, store, context and
     * poster used by the migrations.
     */
    public void cleanupMigration()
    {
        messagesSynchronizer.syncAsynchronously(notifier, messageStore, context, eventBus);
    }

    public IMessageTransferListener getMessageTransferListener()
    {
        return messageTransferListener;
    }

    public MessagesApi.MessageCursor getMessagesByRowId(MessageLookup messageLookup)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMessagesByRowId()");
        return messageStore.getMessage(messageLookup);
    }

    public void syncMuteStatusAsync()
    {
        executor.execute(() -> syncMuteStatusFromServer());
    }

    /**
     * The parameter is passed to the store as a message id and the result is wrapped in
     * MessagesCursorImpl.
     */
    public MessagesApi.MessageCursor getMessageByServerId(String number)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMessageByServerId() server id: " + number);
        return new MessagesCursorImpl(messageStore.getMessageByMessageId(number));
    }

    /**
     * The response id is matched against auto attendant ids. When no inbox matches, the response
     * is logged and dropped before anything is stored.
     */
    public void updateTelneLixWithResponse(ConversationDataByUserIds response)
    {
        String conversationId = response.getConversationId();
        final @Nullable TelneLixData data = MessagingManager.getInstance().getGroupCache().findByAutoAttendantId(conversationId);
        if (data == null)
        {
            LoggerProvider.getLogger().error("MessagesManager:updateTelneLixTableWithResponse() not found TelneLixData for id: " + conversationId);
            return;
        }

        // A null DID array becomes an empty list, and repeated DIDs are kept once.
        List<String> dids = Arrays.stream(Optional.ofNullable(data.getDids()).orElse(new String[0])).distinct().collect(Collectors.toList());

        long muteExpiration = 0;
        if (response.isMuted())
        {
            long now = System.currentTimeMillis();
            String duration = response.getMuteDurationSeconds();
            if (duration == null)
            {
                duration = response.getMuteDuration();
            }
            // The seconds field is preferred, and the other duration field is used only when it is
            // null. A value such as "90.9" parses and truncates to 90 s, giving now + 90,000 ms. A
            // muted response without any duration gets Long.MAX_VALUE, and an unmuted one keeps 0.
            // A non-numeric duration throws NumberFormatException out of this method.
            muteExpiration = (duration != null) ? now + TimeUnit.SECONDS.toMillis(((long) Float.parseFloat(duration))) : Long.MAX_VALUE;
        }

        // The store is written before the updater reloads the inbox mutes, so the reload reads the
        // new expiry.
        messageStore.setTelneLixData(conversationId, muteExpiration, dids);
        conversationUpdater.loadTelneLixMutes(conversationId);
    }

    /**
     * The normalized number is used as the map key. The map holds only the "CA" entry, and any
     * other value returns -1.
     */
    public int getMessageLengthLimit(String phoneNumber)
    {
        String normalized = PhoneUtils.normalizeNumber(context, phoneNumber);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMessageLengthLimit() region: " + normalized);
        if (messageLengthLimits.containsKey(normalized))
        {
            // Unboxing here is guarded by containsKey, and initMessageLengthLimits stores no null
            // values.
            return messageLengthLimits.get(normalized);
        }

        return -1;
    }

    /**
     * Queues updateConversationsTable on this manager's executor, which needs
     * setContactDataManager to have been called.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateConversationsAsync()
    {
        executor.execute(() -> updateConversationsTable());
    }

    /**
     * The boolean picks the network type, and telneLix controls how the number is formatted before
     * the store query; groupIndex is passed through as the offset.
     */
    public MessagesApi.MessageCursor getMessages(String myNumber, boolean myNumberIsPhone, int groupIndex, boolean telneLix)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMessages() Phone num: " + myNumber + ", isOnnet: " + myNumberIsPhone + ", "
                                                                         + "Offset: " + groupIndex + ", isPhoneWithText: " + telneLix);

        final NetworkType2 networkType = MessagingUtils.toNetworkType(myNumberIsPhone);
        myNumber = MessagingUtils.formatPhoneNumber(myNumber, telneLix);
        return new MessagesCursorImpl(messageStore.getMessagesByE164Number(myNumber, networkType, groupIndex));
    }

    /**
     * conversationIdByNumber holds two kinds of key: the keys built in getConversationBatches and,
     * once resolved here, server conversation ids. The value found through telneLix is cached
     * under the server id, so later responses for that conversation resolve on the first lookup. A
     * response that matches neither key is ignored.
     */
    public void updateConversationMute(String telneLix, ConversationDataByUserIds response)
    {
        @NonNull String conversationId = response.getConversationId();
        @Nullable String number = conversationIdByNumber.get(conversationId);

        if (number == null)
        {
            number = conversationIdByNumber.get(telneLix);
            if (number == null)
            {
                return;
            }

            // The entry found through telneLix is cached under the server id, as described above
            // this method.
            conversationIdByNumber.put(conversationId, number);
        }

        // The expiry is stored together with the server id, and an unmuted response stores 0.
        if (response.isMuted())
        {
            final long now = System.currentTimeMillis();
            String duration = response.getMuteDurationSeconds();
            if (duration == null)
            {
                duration = response.getMuteDuration();
            }
            // This is the same expiry rule as in updateTelneLixWithResponse: truncated
            // seconds, or Long.MAX_VALUE when no duration is given.
            final long muteExpiration = (duration != null) ? now + TimeUnit.SECONDS.toMillis(((long) Float.parseFloat(duration))) : Long.MAX_VALUE;
            messageStore.setConversationServerId(number, muteExpiration, conversationId);
        }
        else
        {
            messageStore.setConversationServerId(number, 0L, conversationId);
        }

        // The updater reloads after the store write, so it reads the new expiry, and the assignee
        // key is then set as the conversation's alias.
        conversationUpdater.loadConversationMutes(number);
        conversationUpdater.setAlias(number, response.getAssigneeKey());
        // A conversation found with a never-expiring mute by refreshIndefinitelyMuted gets
        // INDEFINITELY reapplied once, and its id is removed so later responses do not apply it
        // again.
        if (indefinitelyMutedConversationIds.contains(number))
        {
            indefinitelyMutedConversationIds.remove(number);
            conversationUpdater.setMute(number, eMuteDuration.INDEFINITELY);
        }
    }

    /**
     * Passes the conversation, network type, offset, lower time bound and system-message flag
     * through to the store unchanged.
     */
    public MessagesApi.MessageCursor getMessagesWithOffset(@NonNull String conversationId, NetworkType2 networkType, int groupIndex, long afterTimeStamp,
                                                           boolean includeSystemMessages)
    {
        LoggerProvider.getLogger().logMessage("MessagesManager:getMessagesByEndpoints(). conversationId: " + conversationId + ", sendType: " + networkType
                                              + ", offset: " + groupIndex + ", includeSystemMessages: " + includeSystemMessages);
        return messageStore.getMessages(conversationId, networkType, groupIndex, afterTimeStamp, includeSystemMessages);
    }

    /**
     * The cached count is reset after the store writes the server statuses.
     */
    public void updateMessagesStatus(@NonNull Collection<UpdateMessagesRequest.UpdateRow> messageUpdateRows)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:updateMessagesStatus() ");
        messageStore.updateMessagesStatus(messageUpdateRows);
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();
    }

    /**
     * Splits the pending rows into shared and non-shared lists, each entry holding a server id and
     * a request type from calcRequestType. A null or empty cursor gives two empty lists.
     */
    SyncMessageProxyContainer getMessagesToSync()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMessagesToSyncSharedAndNonShared() invoked.");

        List<SyncMessageProxy> messageProxiesShared = new ArrayList<SyncMessageProxy>();
        List<SyncMessageProxy> messageProxiesNonShared = new ArrayList<SyncMessageProxy>();

        try (Cursor cursor = messageStore.getMessagesToSync())
        {
            if (cursor == null || !cursor.moveToFirst())
            {
                return new SyncMessageProxyContainer(messageProxiesShared, messageProxiesNonShared);
            }

            int indexForForDeletion = cursor.getColumnIndex("messages_is_for_deletion");
            int indexForIsRead = cursor.getColumnIndex("messages_isread");
            int indexForServerId = cursor.getColumnIndex("messages_server_id");
            int indexForMsgType = cursor.getColumnIndex("messages_type");
            int indexForSystemData = cursor.getColumnIndex("messages_system_message_data");

            // A do-while loop, because moveToFirst above has already placed the cursor on the
            // first row.
            do
            {
                boolean isForDeletion = cursor.getInt(indexForForDeletion) == 1;
                boolean isRead = cursor.getInt(indexForIsRead) == 1;

                String serverIdForSync = cursor.getString(indexForServerId);
                String messageSystemData = cursor.getString(indexForSystemData);
                eMessageType messageType =
                        eMessageType.tryGetByOrdinalValue(cursor.getInt(indexForMsgType), eMessageType.UNKNOWN);
                eRequestType requestType = calcRequestType(isForDeletion, isRead);

                // A conversation update is synced only when the new or old assignee is the current
                // user, and then it goes into both lists, so both requests carry it. Any other
                // conversation update is left out of both lists.
                if (messageType == eMessageType.CONVERSATION_UPDATE)
                {
                    ConversationUpdateDataPayload messageData = new Gson().fromJson(messageSystemData, ConversationUpdateDataPayload.class);
                    Assignee assignee = messageData.getAssignee();
                    if (MessagingUtils.isNewAssigneeMe(assignee) || MessagingUtils.isOldAssigneeMe(assignee))
                    {
                        messageProxiesShared.add(new SyncMessageProxy(serverIdForSync, requestType));
                        messageProxiesNonShared.add(new SyncMessageProxy(serverIdForSync, requestType));
                    }
                }
                else if (messageType.isShared())
                {
                    // Shared message types go into the shared request, and every other type goes
                    // into the non-shared one.
                    messageProxiesShared.add(new SyncMessageProxy(serverIdForSync, requestType));
                }
                else
                {
                    messageProxiesNonShared.add(new SyncMessageProxy(serverIdForSync, requestType));
                }
            }
            while (cursor.moveToNext());
        }
        catch (Exception ex)
        {
            // Any failure, including a system-data payload that does not parse, is logged, and the
            // lists built up to that row are still returned.
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MessagesManager:getMessagesToSyncSharedAndNonShared() ", ex);
        }
        return new SyncMessageProxyContainer(messageProxiesShared, messageProxiesNonShared);
    }

    /**
     * Returns the store's result after resetting the cached count.
     */
    public boolean updateMessageProcessStatus(long messageDbId, @NonNull eProcessStatus status)
    {
        boolean ret = messageStore.markProcessStatusByRowId(messageDbId, status);
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();
        return ret;
    }

    public boolean isMuteNotificationsStatus()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getMuteNotificationsStatus() invoked.");
        return muteNotificationsManager.isMuteNotifications();
    }

    public long getMuteExpiration(@NonNull String conversationId)
    {
        return messageStore.getOldestUnreadMessageDate(conversationId);
    }

    /**
     * Reads the server id from the first matching conversation row. A null cursor or an empty
     * result gives null.
     */
    @Nullable
    public String getConversationServerId(@NonNull String messageId)
    {
        @Nullable String conversationServerId = null;

        try (Cursor cursor = messageStore.getConversation(messageId))
        {
            if (cursor != null)
            {
                final int SERVER_ID = cursor.getColumnIndex("conversation_server_id");
                if (cursor.moveToFirst())
                {
                    conversationServerId = cursor.getString(SERVER_ID);
                }
            }
        }

        return conversationServerId;
    }

    /**
     * The name comes from the notifier's typer name lookup for this number.
     */
    public String getConversationName(@NonNull String number)
    {
        return notifier.getTyperName(number);
    }

    UnreadCounter getMessageCounter()
    {
        return messageStore.getUnreadCountByConversation();
    }

    /**
     * Bus callback for message changes, which resets the shared MessagingManager state.
     */
    @Override
    public void onMessagesChanged()
    {
        MessagingManager.getInstance().resetState();
    }

    /**
     * Wraps the store's unread query in ConversationCursor, passing the current value of the
     * volatile activeConversationId.
     */
    public MessagesApi.MessageDetailsCursor getUnreadMessages()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MessagesManager:getUnreadMessages() invoked.");
        return new ConversationCursor(messageStore.getUnreadMessages(activeConversationId));
    }

    /**
     * Bus callback that sets the updater alias for the conversation to the new assignee.
     */
    @Override
    public void onConversationAssigneeChanged(String conversationId, String assignee)
    {
        conversationUpdater.setAlias(conversationId, assignee);
    }

    public UnreadCounter getUnreadMessagesCount(@NonNull Set<Integer> acceptedTypeValues, @NonNull Set<String> acceptedNumbers)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getUnreadMessagesCount() invoked.");
        return messageStore.getUnreadMessagesCount(acceptedTypeValues, acceptedNumbers);
    }

    /**
     * Stores the inbox mute first. The inbox is then looked up again and its DIDs go to
     * handleDids, so a response with no matching inbox or no DIDs stops after the lookup.
     */
    @Override
    public void onMuteStatusChanged(ConversationDataByUserIds response)
    {
        updateTelneLixWithResponse(response);
        Optional.ofNullable(MessagingManager.getInstance().getGroupCache().findByAutoAttendantId(response.getConversationId())).map(TelneLixData::getDids)
                .ifPresent(this::handleDids);
    }

    public List<String> getUnreadMsgIds(@NonNull String otherSideNumber)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getUnreadMsgIds() Conversation ID: " + otherSideNumber);
        return messageStore.getUnreadMessageIds(otherSideNumber);
    }

    /**
     * Bus callback that passes typing-end events to the notifier. onTypingStarted passes the start
     * events the same way.
     */
    @Override
    public void onTypingEnded(String conversationId, String eventId, String otherPartyNumber)
    {
        notifier.notifyTypingEnded(conversationId, eventId, otherPartyNumber);
    }

    ArrayList<String> getUnreadMsgIdsByConversationId(@NonNull String conversationId)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:getUnreadMsgIdsByConversationId() Conv ID: " + conversationId);
        return messageStore.getUnreadMsgIdsByConversationId(conversationId);
    }

    /**
     * Posts the changed auto attendant number as an AttachmentIdHolder event.
     */
    @Override
    public void onAutoAttendantChanged(String aaNumber)
    {
        eventBus.postEvent(new AttachmentIdHolder(aaNumber));
    }

    @Override
    public void onTypingStarted(String conversationId, String eventId, String otherPartyNumber)
    {
        notifier.notifyTypingStarted(conversationId, eventId, otherPartyNumber);
    }

    /**
     * Reports the flag that saveAttachment sets before a download starts.
     */
    public boolean isDownloadingAttachment(@NonNull String attachmentId)
    {
        return messageStore.isDownloadingAttachment(attachmentId);
    }

    /**
     * Reloads the updater's mutes for one endpoint without contacting the server.
     */
    public void loadMutes(String endpoint)
    {
        conversationUpdater.loadConversationMutes(endpoint);
    }

    /**
     * Both steps run in order inside one task on the given executor. The local read mark comes
     * first, so the state sync that follows sends the rows just marked read.
     */
    public void markAsRead(@NonNull String conversationId, @NonNull ThreadPoolExecutor executor)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:markAsRead() Conv ID: " + conversationId + ", Executor: " + executor);

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:run() markAsRead runnable. Conv ID: " + conversationId + ", Executor: " + executor);
                markAsReadLogic(conversationId);
                sendMessagesStateToServerNew(MessagingNetworkService.getUCaaSNetworkService());
            }
        });
    }

    /**
     * Marks every message for deletion rather than removing it; deleteAllMessages then queues the
     * upload that syncs the marks.
     */
    public boolean clearAllMessagesData()
    {
        // Marks every message, resets the cached count, and clears updater mutes with a null
        // argument, returning whether the store marked anything.
        boolean hasChange = messageStore.markAllForDeletion();
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();
        conversationUpdater.clearMutesIfAll(null);

        return hasChange;
    }

    /**
     * Marks all of one conversation's rows and resets the cached count, then returns the store's
     * change flag, which decides whether deleteMessagesByConversationId queues an upload.
     */
    boolean markForDeletionByConversationId(@NonNull String conversationId)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:markForDeletionByConversationId() Conv ID: " + conversationId);
        boolean isMarkedForDeletion = messageStore.markForDeletionByConversationId(conversationId);
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();
        return isMarkedForDeletion;
    }

    /**
     * isForDeletion 1 sets the mark and 0 clears it; sendMessageDeleteForAllToServer uses 0 after
     * taking its snapshot. The cached count is reset in both cases.
     */
    public boolean markForDeletion(long messageRowId, int isForDeletion)
    {
        boolean ret = messageStore.markForDeletionByRowId(messageRowId, isForDeletion);
        CachedMessagesCounter cachedMessagesCounter = new CachedMessagesCounter(messageStore);
        cachedMessagesCounter.resetCount();
        return ret;
    }

    public MessagesApi.MessageDetailsCursor searchInMessages(String criteria)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:searchInMessages() invoked. searchExpression: " + criteria);
        return messageStore.searchMessages(criteria);
    }

    /**
     * Wraps the params in an Intent for the action and sends it through LocalBroadcastManager with
     * the application context.
     */
    void sendLocalBroadcast(String action, Bundle params)
    {
        Intent intent = new Intent(action);
        intent.putExtras(params);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The Bundle passed on is empty, so the read broadcast sent here carries no message ids.
     */
    public void deleteAllMessages(@NonNull ThreadPoolExecutor executor)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:deleteAllMessages() ThreadPoolExecutor: " + executor);
        boolean hasChange = clearAllMessagesData();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesManager:deleteAllMessages() Has change: " + hasChange);
        notifyBackendAndUi(new Bundle(), hasChange, executor);
    }

    /**
     * Only conversationId, ownExtension, trackId and the two booleans reach the typing manager;
     * myNumber and accountData are only logged.
     */
    public void sendIsTypingEvent(@NonNull String myNumber, @NonNull String conversationId, @Nullable String ownExtension, boolean isTyping, @NonNull IAccountData accountData,
                                   boolean allowUpdates, @NonNull String trackId)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MessagesManager:sendIsTypingEvent() From: " + myNumber + ", Conv ID: " + conversationId + ", " +
                                                                                 "isTyping: " + isTyping + ", Acc data: " + accountData + ", Track ID: " + trackId);
        if (isTyping)
        {
            // allowUpdates picks group typing; otherwise typing is sent for the own extension,
            // which may be null. Ending typing does not depend on allowUpdates.
            if (allowUpdates)
            {
                typingManager.startTypingInGroup(conversationId, trackId);
            }
            else
            {
                typingManager.startTypingInExtension(conversationId, ownExtension, trackId);
            }
        }
        else
        {
            typingManager.endTyping(conversationId, trackId);
        }
    }

}
