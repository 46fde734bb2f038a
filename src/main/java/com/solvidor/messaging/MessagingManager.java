/*
 * Serves as the singleton entry point for messaging: most calls log and then delegate to the
 * MessagesManager repository, while group operations are queued on a small private thread pool and
 * handed to GroupManager. initWithDatabase() creates the instance and wires the databases; init()
 * then builds the network clients, repository, transferer, pool and avatar and attachment
 * managers, most of them only when their field is still null. clean() stops bus listening,
 * transfers and the pool and leaves a fresh repository and fresh draft caches behind, so init()
 * must run again before pooled work is accepted. Group creation results reach the caller on the
 * main thread through a Handler.
 */
package com.solvidor.messaging;

import app.groups.NotificationTextFormatter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.api.attachments.DownloadPolicy;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.messaging.commands.LastMessageInfoCommand;
import com.solvidor.messaging.commands.MarkAsReadCommand;
import com.solvidor.messaging.commands.UnreadMessagesCountCommand;
import com.solvidor.messaging.disable_messaging.DisableMessagingManager;
import com.solvidor.messaging.mms.AttachmentManager;
import com.solvidor.messaging.mms.AttachmentsS3ServiceInterface;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.netwotk.mutenotifications.MuteConversationRequest;
import com.solvidor.messaging.netwotk.pandora.AvatarS3ServiceInterface;
import com.solvidor.messaging.proxies.data.GroupParticipantRole;
import com.solvidor.messaging.realtimeevents.bus.BusAvatarActionListener;

import avatar.AvatarS3Service;
import avatar.AvatarManager;
import app.account.InfrastructureManager;
import app.core.SharedInstance;
import app.drafts.DraftStore;
import app.drafts.InMemoryDrafts;
import app.drafts.InMemoryEditableDrafts;
import app.drafts.MessageDrafts;
import app.groups.TelneLixManager;
import app.groups.ChangeBroadcaster;
import app.groups.GroupInfoChangedData;
import app.groups.GroupsDB;
import app.groups.LastMessageInfo;
import app.groups.MarkAsFailedWorker;
import app.groups.MessageLookup;
import app.groups.MuteNotificationsHandler;
import app.groups.RepositoryRequest;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.command.AccountCommand;
import app.command.MessageCommand;
import app.command.QueryCommand;
import messages2.Message2;
import messages2.UnreadCounter;
import sqldb.DatabaseHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class MessagingManager implements MessagesApi, GroupService {

    /**
     * clean() swaps this for a new MessagesManager, so code that needs the current repository
     * should read the field at call time instead of keeping an earlier reference.
     */
    private MessagesManager messagingRepository;
    private final MessagingPref messagingPref;
    private Context context;
    private AttachmentManager mmsAttachmentManager;
    private TelneLixManager groupCache;
    /**
     * Set by initWithDatabase() on its first call; getInstance() and getMessagingApi() return null
     * until then.
     */
    private volatile static MessagingManager instance;
    /**
     * Created by the first init() with the transfer listener of the repository that existed then;
     * clean() calls its clean() but keeps the object, so later init() calls reuse it with that
     * same listener.
     */
    private MessagesTransferer messagesTransferer;
    private com.solvidor.messaging.realtimeevents.bus.BusAvatarActionListener busAvatarListener;
    private AvatarManager groupManager;
    private attachments.AttachmentManager attachmentManager;
    private AvatarS3Service avatarS3Service;
    /**
     * Shared by migrations, the optional group refresh, all group calls and the commands that
     * receive it; clean() shuts it down and init() builds a new one.
     */
    private ThreadPoolExecutor executor;
    private final DisableMessagingManager messagingDisabler;

    private InMemoryDrafts memoryCache;
    private InMemoryEditableDrafts sessionCache;

    public static MessagingManager getInstance() {
        return instance;
    }

    public static GroupService getMessagingApi() {
        return instance;
    }

    /**
     * The instance is created only on the first call, but the database holder, MessagesDB and
     * GroupsDB are re-initialised with the given helper on every call. The constructor does not
     * keep the context, so init() must still follow.
     */
    public static void initWithDatabase(Context context, DatabaseHelper databaseHelper) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:initDb() Context: " + context + ", DB: " + databaseHelper);
        if (null == instance) {
            instance = new MessagingManager(context);
        }
        sqldb.DatabaseHolder.set(databaseHelper);
        MessagesDB.getInstance().init(context,databaseHelper);
        GroupsDB.getInstance().init(databaseHelper);
    }

    private void initRetrofit() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();

        // Both service interfaces come from the same Retrofit instance with the RxJava3 call
        // adapter, so their methods may return RxJava types.
        AvatarS3ServiceInterface avatarServiceInterface = retrofit.create(AvatarS3ServiceInterface.class);
        AttachmentsS3ServiceInterface attachmentsServiceInterface = retrofit.create(AttachmentsS3ServiceInterface.class);

        // avatarS3Service is replaced on every call. groupManager is created once, so it keeps the
        // client from the first init() call. mmsAttachmentManager is also created only once.
        avatarS3Service = new AvatarS3Service(avatarServiceInterface);
        if(mmsAttachmentManager == null) {
            mmsAttachmentManager =
                    new AttachmentManager(attachmentsServiceInterface);
        }

    }
    /**
     * Called when the pool refuses a task. On a shut-down pool, as clean() leaves it, the task is
     * logged and dropped, so any callback it carried never runs; on a pool that is still running
     * the refusal is thrown to whoever called execute().
     */
    private final RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LoggerProvider.getLogger().logWarning(Logger2.LogCategory.MESSAGES,"Messaging rejectedExecution isShutdown()=" + executor.isShutdown());
            if( !executor.isShutdown()) {
                throw new RejectedExecutionException("Messaging executor");
            }
        }
    };

    @Override
    public attachments.AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public AttachmentManager getMmsAttachmentManager() {
        return mmsAttachmentManager;
    }

    public AvatarManager getGroupManager() {
        return groupManager;
    }

    public TelneLixManager getGroupCache() {
        return groupCache;
    }

    @Override
    @NonNull
    public MessageCursor queryMessage(@NonNull QueryCommand query) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getMessages() Command: " + query);
        // Runs the command synchronously on the caller's thread against whichever repository the
        // field holds now.
        return query.execute(messagingRepository);
    }

    @NonNull
    public MessageDetailsCursor fetchConversationsHeaders(@NonNull ConversationsHeadersCommand query) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getConversationsHeaders() Command: " + query);
        return query.execute(messagingRepository);
    }

    @NonNull
    public LastMessageInfo getLastMessageInfo(@NonNull LastMessageInfoCommand query) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getLastMessageInfoSync() Command: " + query);
        return query.execute(messagingRepository);
    }

    @NonNull
    public String getAuthorizationHeader() {
        // Read at call time from the account's current access token; for a token abc the result is
        // "bearer abc". If getAccountData() returns null this throws NullPointerException.
        return "bearer " + getAccountData().getAccessToken();
    }

    public IAccountData getAccountData() {
        return InfrastructureManager.getInstance().getAccountData();
    }

    @NonNull
    @Override
    public UnreadCounter executeUnreadMessagesCount(UnreadMessagesCountCommand countMessages) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getUnreadMessagesCount() Command: " + countMessages);
        return countMessages.execute(messagingRepository);
    }

    public void sendRealTimeEvent(@NonNull AccountCommand accountAction) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:sendRealTimeEventAsync() invoked.");
        // Runs on the calling thread and hands the command both the repository and the current
        // account data.
        accountAction.execute(messagingRepository, getAccountData());
    }

    public void markAsRead(@NonNull MarkAsReadCommand markAsRead) {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:markAsReadAsync() Command: " + markAsRead);
            // The command receives the pool and may queue work on it; any exception it throws here
            // is logged and swallowed, so the caller gets no failure signal.
            markAsRead.execute(messagingRepository, executor);
        } catch (Exception e) {
            LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES,"Messaging:markAsReadAsync() Error when trying to mark as read : " + e.getMessage(), e);
        }
    }

    public void setConversationBinding(@Nullable String conversationId) {
        // Conversations are refreshed on every call; the mute status is synced as well only when
        // no conversation is given, i.e. when the id is null.
        messagingRepository.updateConversationsAsync();
        if (conversationId == null) {
            messagingRepository.syncMuteStatusAsync();
        }
    }

    public void sendMessage(Message2 message) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:sendMessage() message: " + message);
        // Needs both the repository and messagesTransferer from init(); before init() the
        // repository field is null and this throws NullPointerException.
        messagingRepository.sendMessage(message, messagesTransferer);
    }

    public void sendAttachmentMessage(String myNumber, Attachment attachment, String convId, String separateHandle, String otherPartyNumber, eMessageType messageType) {
        messagingRepository.saveAttachment(myNumber, attachment, convId, separateHandle, otherPartyNumber, messagesTransferer,
                messageType);
    }

    public void submitRequest(RepositoryRequest request) {
        messagingRepository.handleRequest(request);
    }

    public void deleteMessages(@NonNull MessageCommand messageCommand) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:deleteMessagesSync() Command: " + messageCommand);
        // Unlike markAsRead(), exceptions from this command are not caught here and reach the
        // caller.
        messageCommand.execute(messagingRepository, executor);
    }

    public void stopListening(String conversationId) {
        messagesTransferer.cancelDownload(conversationId);
    }

    /**
     * Can be called more than once, for example after clean(): the null-guarded fields are kept,
     * while avatarS3Service, the GroupManager init, the observer registration, migrate() and the
     * optional group refresh are done again on every call.
     */
    public void init(@NonNull Context context, int coreAvatarCache) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
                "Messaging:init() - Messaging version is 3.1.1165, Infrastructure version is 2.5.541");
        // This must run before the groupManager block below. That block builds AvatarUploader from
        // avatarS3Service, which is set only here.
        initRetrofit();

        this.context = context;
        SharedInstance.getInstance().handleCode(coreAvatarCache);

        GroupManager.getInstance().init(context,
                new ChangeBroadcaster(this.context, "ACTION_GROUPS_EVT_GROUP_CHANGED"));

        // The repository, its bus listening and MarkAsFailedWorker are set up only while the field
        // is null. clean() leaves a replacement repository in the field, so a later init() skips
        // this block for that replacement.
        if (null == messagingRepository) {
            messagingRepository = new MessagesManager(context, messagingPref);
            messagingRepository.startListeningToBusMessages();

            MarkAsFailedWorker markAsFailedWorker = new MarkAsFailedWorker(messagingRepository);
            markAsFailedWorker.start();
        }
        if (null == groupCache) {
            groupCache = new TelneLixManager();
        }
        if (null == messagesTransferer) {
            // Reads the repository's transfer listener, so this block has to follow the repository
            // block above.
            messagesTransferer = new MessagesTransferer(context, messagingRepository.getMessageTransferListener());
        }
        // The pool is rebuilt when clean() has shut it down. Without this, every execute() after
        // a clean would be dropped by rejectedHandler.
        if (executor == null || executor.isShutdown()) {
            // With zero core threads and an unbounded queue, ThreadPoolExecutor starts a worker
            // only when none exists and otherwise queues the task, so in practice tasks run one at
            // a time in submission order and the maximum of 2 is not reached. An idle worker ends
            // after one minute and a new one starts with the next task.
            executor = new ThreadPoolExecutor(0,  /* core pool size */
                    2, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), rejectedHandler);
        }
        if (attachmentManager == null) {
            attachmentManager = new attachments.AttachmentManager(context, MessagesDB.getInstance());
        }
        if(busAvatarListener == null) {
            busAvatarListener = new com.solvidor.messaging.realtimeevents.bus.BusAvatarActionListener(context);
        }
        if(groupManager == null) {
            groupManager = new AvatarManager(avatarS3Service);
        }

        // This runs on every init() call and is not guarded like the fields above. Each call
        // registers another ChangeBroadcaster.
        MessagesManager.registerConversationObserver(new ChangeBroadcaster(this.context, "ACTION_MESSAGING_EVT_CONVERSATION_CHANGED"));
        // Queued on every init(), ahead of the group refresh below; with the single worker
        // described above, the migrations complete before that refresh starts.
        migrate();
        // Exceptions from the refresh are logged on the worker thread and never reach init()'s
        // caller.
        if(messagingPref.getRefreshAllGroups()) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        // The account data is read on the worker thread when the task starts, not
                        // when init() queued it.
                        GroupManager.getInstance().getAllGroups2(getAccountData(), false, true, null);
                    } catch (Exception e) {
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "Messaging - getAllGroups - failed to get all groups - message: " + e.getMessage(), e);
                    }
                }
            });
        }

    }

    public void stopSync() {
        GroupsDB.getInstance().loadAvatarCache();
    }

    /**
     * init() must have run first. messagingRepository, messagesTransferer and attachmentManager
     * are set only there, and this method uses them without null checks.
     */
    public void clean() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.MESSAGES,"Messaging:clean() ");

        messagingRepository.stopListeningToBusMessages();
        messagesTransferer.clean();
        attachmentManager.shutDown();

        if (executor != null) {
            // Cancel currently executing tasks
            executor.shutdownNow();
            // Wait for a moment for task to responsibly cancel
            try {
                // Waits at most three seconds and does not check the result, so clean() goes on
                // even if a task is still running afterwards.
                executor.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES,"Messaging:clean() operations thread pool. ", e);
            }
        }

        // Fresh, empty draft stores; objects handed out earlier by getMemoryCache() and
        // getSessionCache() still point at the old ones and keep their contents.
        memoryCache = new InMemoryDrafts();
        sessionCache = new InMemoryEditableDrafts();

        // The replacement repository is built from the context stored by init(). It is not
        // started listening here.
        messagingRepository =  new MessagesManager(context, true, new MuteNotificationsHandler(context), messagingPref);

        messagingDisabler.clean();
    }

    /**
     * The server's messages changed (a bus event): syncs them into the store.
     */
    public void resetState() {
        messagingRepository.cleanupMigration();
    }

    public void clearStorage() {
        messagingPref.setLoginTime();
    }

    public List<String> getUnreadMessageIds(String conversationId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getUnreadMsgIds() Conversation ID: " + conversationId);
        return messagingRepository.getUnreadMsgIds(conversationId);
    }

    public MessageCursor getMessageByServerId(String serverId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getMessageByServerId() invoked.");
        return messagingRepository.getMessageByServerId(serverId);
    }

    public MessageCursor getMessageByLookup(MessageLookup messageLookup) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getMessageByMessageLookup() invoked.");
        return messagingRepository.getMessagesByRowId(messageLookup);
    }

    public MessageDetailsCursor searchMessages(String searchQuery) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:searchInMessages() invoked. searchExpression: " + searchQuery);
        return messagingRepository.searchInMessages(searchQuery);
    }

    public String getLocalConversationId(
            String myNumber, String destinationNumber,
            boolean isGroup) {
        return messagingRepository.generateConversationId(myNumber, destinationNumber, isGroup);
    }

    @Override
    public MessageDetailsCursor getLatestMessage() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getUnreadMessages() invoked.");
        return messagingRepository.getUnreadMessages();
    }

    public com.solvidor.messaging.MuteStateManager getConversationStore() {
        return messagingRepository.getConversationUpdater();
    }

    public Context getApplicationContext() {
        // context is set only by init(); before that this throws NullPointerException.
        return context.getApplicationContext();
    }

    public String getAccountNumber() {
        return getAccountData().getPhoneNumber();
    }

    @Override
    public UnreadCounter getMessageSyncCommand() {
        return messagingRepository.getMessageCounter();
    }

    @Override
    public void setActiveConversation(String conversationId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:loadConversationFromPersistenceStorage() called");
        messagingRepository.updateConversationBinding(conversationId);
    }

    @Override
    public boolean isSyncing() {
        return messagingRepository.isMuteNotificationsStatus();
    }

    public String getMessageStatus(@NonNull String conversationId) {
        return messagingRepository.getConversationName(conversationId);
    }

    public DisableMessagingManager getDisableMessagingManager() {
        return messagingDisabler;
    }

    /** The account's messaging settings (which kinds of messaging the account has turned off). */
    public DisableMessagingManager getSettings() {
        return messagingDisabler;
    }

    public int getMessageCount(String conversationId) {
        return messagingRepository.getMessageCount(conversationId);
    }

    public MessageCursor getMessages(String destinationNumber, boolean setActiveConversation, int limit, boolean isGroup) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getMessages() Conv ID: " + destinationNumber + ", isOnnet: " + setActiveConversation + ", Offset: " + limit + ", isGroup: " + isGroup);
        return messagingRepository.getMessages(destinationNumber, setActiveConversation, limit, isGroup);
    }

    public MessageDetailsCursor getConversationHeaders(String conversationId, List<String> numbers) {
        return messagingRepository.getAllAttachments(conversationId, numbers);
    }

    public MessageDetailsCursor getConversationMessages(@NonNull String conversationId) {
        return messagingRepository.getMessagesByEndpoints(conversationId);
    }

    public MessageDetailsCursor getConversationHeadersByNumbers(List<String> numbers, String searchExpression) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getConversationsHeadersByNumbersAndSearchTerm() invoked.");
        return messagingRepository.getMessagesByRecipients(numbers, searchExpression);
    }

    public void muteConversation(String endpoint, MuteConversationRequest muteConversation) {
        messagingRepository.updateTelneLixMute(endpoint, muteConversation);
    }

    public void unmuteConversation(String endpoint, MuteConversationRequest muteConversation) {
        messagingRepository.muteConversation(endpoint, muteConversation);
    }

    public void clearTelneLixMute(String endpoint) {
        messagingRepository.clearTelneLixMute(endpoint);
    }

    public boolean isAttachmentAvailable(String conversationId) {
        return messagingRepository.getConversationUpdater().isTelneLixMuted(conversationId);
    }

    public void resetConversation(String conversationId) {
        messagingRepository.unmuteConversation(conversationId);
    }

    public boolean isDownloadingAttachment(@NonNull String attachmentId) {
        return messagingRepository.isDownloadingAttachment(attachmentId);
    }

    public String getConversationLastMessage(String endpoint) {
        return messagingRepository.getConversationServerId(endpoint);
    }

    public long getLastMessageTime(String endpoint) {
        return messagingRepository.getMuteExpiration(endpoint);
    }

    public void clearAttachmentsLocationCacheAsync() {

        messagingRepository.clearAttachmentsLocationCacheAsync();
    }

    public String getAttachmentsDirectory() {
        // Prefers the app's external files directory and falls back to internal storage when that
        // is unavailable (null). For an external path P the result is "P/Attachments"; Locale.US
        // fixes the locale used by the formatting. CleanupWorker deletes this directory
        // recursively.
        Context appContext = context.getApplicationContext();
        File externalFilesDir = appContext.getExternalFilesDir(null);
        String path = externalFilesDir != null ?
                externalFilesDir.getAbsolutePath() :
                appContext.getFilesDir().getAbsolutePath();
        return String.format(Locale.US, "%s/Attachments", path);
    }

    public boolean setMessagingEnabled(boolean disable) {
        return messagingRepository.setMuteNotificationsStatus(disable);
    }

    public boolean fetchMuteStatus(boolean forceRequest) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:fetchMuteNotificationsStatus() isAsync: " + true);
        // Passes the pool along with forceRequest, so the repository may do its work there; the
        // boolean returned is whatever the repository reports.
        return messagingRepository.fetchMuteNotificationsStatus(forceRequest, executor);
    }

    public void storeAttachment(@NonNull DownloadPolicy mode) {
        messagingPref.setAttachmentDownloadPolicy(mode);
    }

    public DownloadPolicy getAttachments() {
        return messagingPref.getStoredAttachmentDownloadPolicy();
    }

    public DownloadPolicy getAttachmentsByType(eAttachmentType mode) {
        // Reads the policy stored for one attachment type, whereas getAttachments() reads the
        // single stored policy.
        return messagingPref.getAttachmentDownloadPolicy(mode);
    }

    public DraftStore getSessionCache() {
        return sessionCache;
    }

    public MessageDrafts getMemoryCache() {
        return memoryCache;
    }

    @Override
    public void createGroup(String groupName, String description, GroupMember[] members,
                             Bitmap groupImage, File file, GroupCreateCallback callback) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:createGroup() Group name: " + groupName + ", Members: " + members);
        // Returns at once and creates the group on the pool. After clean() and before the next
        // init() the task is dropped by rejectedHandler, and the callback is never called.
        executor.execute(() -> runCreateGroup(groupName, members, description, groupImage, file, callback));
    }

    @Override
    public void addParticipants(String groupId, GroupMember[] members, GroupAddCallback callback) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:addParticipants() Group ID: " + groupId + ", members: " + members);
        // Queued like createGroup(); GroupManager gets the account data read on the worker thread
        // when the task runs.
        executor.execute(() -> runAddParticipants(groupId, members, callback));
    }

    private void runAddParticipants(String groupId, GroupMember[] members, GroupAddCallback callback) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:run() add participants: Group ID: " + groupId + ", members to add: " + members);
        GroupManager.getInstance().addParticipants(getAccountData(), groupId, members, callback);
    }

    @Override
    public void deleteParticipant(String groupId, GroupMember member, GroupMemberDeleteCallback callback) {
        executor.execute(() -> runDeleteParticipant(groupId, member, callback));
    }

    private void runDeleteParticipant(String groupId, GroupMember member, GroupMemberDeleteCallback callback) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "Messaging:run() delete participant. Group ID: " +
                groupId + ", member to delete: " + member);
        // Unlike the other group calls, this one also passes the context stored by init() on to
        // GroupManager.
        GroupManager.getInstance().deleteParticipant(getAccountData(), groupId, member, callback, context);
    }

    private static void runDeleteGroup(String groupId, MutableLiveData<Boolean> mutableLiveData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:deleteGroup() Group ID: " + groupId);
        GroupManager.getInstance().deleteGroup(groupId, mutableLiveData);
    }

    @Override
    public LiveData<Boolean> isGroupExistLive(String id) {
        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        // Returns the LiveData at once; the task passes that same object to
        // GroupManager.deleteGroup, so any value it receives is set from there, on the pool thread
        // or later.
        executor.execute(() -> runDeleteGroup(id, mutableLiveData));
        return mutableLiveData;
    }

    public void updateGroupMember(String groupId, GroupParticipantRole role, String memberNumberEndpoint, String displayName, WeakReference<GroupMemberUpdateCallback> callback) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:updateGroupMember() Group ID: " + groupId);
        // Only a weak reference to the callback is queued, so the caller must keep a strong
        // reference until the result arrives, or the callback can be collected before the task
        // runs.
        executor.execute(() -> runUpdateGroupMember(groupId, role, memberNumberEndpoint, displayName, callback));
    }

    @Override
    public void updateGroupInfo(String groupId, GroupInfoChangedData changedData, GroupUpdateCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued on the same pool as the other group calls; the account data is read on
                // the worker thread when the task runs.
                GroupManager.getInstance().updateGroupProperties(getAccountData(), groupId, changedData, callback);
            }
        });
    }

    private void runUpdateGroupMember(String groupId, GroupParticipantRole role, String memberNumberEndpoint, String displayName, WeakReference<GroupMemberUpdateCallback> callback) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:run() update group member. Group ID: " + groupId);
        GroupManager.getInstance().updateGroupMember(getAccountData(), groupId, role, memberNumberEndpoint,displayName,callback);
    }

    /**
     * Runs once, from initWithDatabase(), and calls UpgradeHandler.update() synchronously on that
     * caller's thread. It sets the final fields and the first draft caches, but does not keep the
     * context, so the context field stays null until init().
     */
    private MessagingManager(Context appContext) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:Messaging()");
        messagingPref = new MessagingPref(appContext);
        UpgradeHandler upgradeHandler = new UpgradeHandler();
        upgradeHandler.update(appContext);
        memoryCache = new InMemoryDrafts();
        sessionCache = new InMemoryEditableDrafts();
        messagingDisabler = new DisableMessagingManager(appContext);
    }

    /**
     * Only a 201 response with a file starts an avatar upload. In that branch the callback is
     * posted to the main thread after the upload, and the response is not inserted here. Every
     * other case inserts the response and posts the callback to the main thread at once (the
     * screens that ask for a group update their views in it).
     */
    private static void handleCreateGroupResponse(File file, Handler handler, GroupCreateCallback callback, GroupResponse response, int code, boolean isCopy) {
        if (code == HttpURLConnection.HTTP_CREATED) {
            if (null != file) {
                getInstance().getGroupManager().uploadAvatarAsync(response.getGroupId(), file,
                        isUploadSuccess -> postGroupCallback(handler, callback, response, code, file, isUploadSuccess));
                return;
            }
        }

        // Wrapped in a one-element array because the insert method takes an array of responses.
        MessagesDB.getInstance().insertGroupsToConversationsTable(new GroupResponse[]{response});
        postGroupCallback(handler, callback, response, code, file, false);
    }

    private static void postGroupCallback(Handler handler, GroupCreateCallback callback, GroupResponse response, int code, File file, boolean isUploadSuccess) {
        // The lambda runs on the Handler's looper, which runCreateGroup() binds to the main
        // thread, so callers may touch views in onGroupCreated().
        handler.post(() -> notifyGroupCreated(callback, response, code, file));
    }

    private static void notifyGroupCreated(GroupCreateCallback callback, GroupResponse response, int code, File file) {
        // The third argument is true whenever a file was supplied, whatever the response code or
        // upload result.
        callback.onGroupCreated(response, code, null != file);
    }

    private void runCreateGroup(String groupName, GroupMember[] members, String description, Bitmap groupImage, File file, GroupCreateCallback callback) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:run() createGroup. Group name: " + groupName + ", members: " + members);
        // Created on the pool thread but bound to the main looper, so everything posted through
        // it, including callbacks that come after an avatar upload, runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        GroupManager.getInstance().createGroup(getAccountData(), groupName, description, members, groupImage,
                (response, code, isCopy) -> handleCreateGroupResponse(file, handler, callback, response, code, isCopy));
    }

    /**
     * Called from every init() after the pool exists; the task is queued, so init() returns before
     * the migrations run.
     */
    private void migrate() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:migrate()");
        executor.execute(new Runnable() {
            public void run() {
                // The repository is read when the task runs, not when it is queued. If clean()
                // ran in between, the migrations run on the replacement.
                getRepositoryOf(MessagingManager.this).runMigrations();
            }
        });
    }

    /**
     * This is package-private static access to the current repository. It returns whatever the
     * field holds when called, including a replacement set by clean().
     */
    /**
     * The formatter that names a conversation's other side in the stored conversation rows.
     */
    public void storeMessage(NotificationTextFormatter formatter) {
        messagingRepository.setContactDataManager(formatter);
    }

    static MessagesManager getRepositoryOf(MessagingManager instance) {
        return instance.messagingRepository;
    }

    @Override
    public GroupData getGroup(String groupId) {
        // Always asks for the group with its members included.
        return getGroupFromDb(groupId, true);
    }

    @Override
    public GroupData getGroupFromDb(String groupId, boolean withMembers) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"Messaging:getGroupFromDB() Group ID: " + groupId);
        // Goes through GroupManager with the context stored by init(), so before init() that
        // context is null.
        return GroupManager.getInstance().getGroupFromDb(groupId, context, withMembers);
    }

    public boolean isConnectedToWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists, is connected and is of the Wi-Fi type; with no
        // active network the result is false, not an exception.
        boolean isWifiConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        LoggerProvider.getLogger().logMessage("Messaging:isConnectedToWifi() return " + isWifiConnected);
        return isWifiConnected;
    }
}
