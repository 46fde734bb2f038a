/*
 * Keeps the app's groups in step between a backend group service and the local group database, and
 * tells listeners when stored group data changes. Each backend operation sends a Retrofit request,
 * writes the outcome to the database on success, and then reports the result through a
 * GroupService callback. Blocking operations use execute() on the caller's thread, while
 * updateGroupMember uses enqueue and returns at once. Most database writes post a
 * GroupNotification on the app bus and notify the shared DataSetObservable on the main thread. A
 * full fetch runs on a single-thread executor, pages through the results, and inserts each page on
 * a thread pool. init must run before any method that uses groupDao or messagingPref.
 */
package com.solvidor.messaging;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.events.AppSingleton;
import app.groups.GroupInfoChangedData;
import app.groups.GroupsDB;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.util.AppUtils;
import app.util.Timer;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.commands.DeleteMessagesByConversationIdCommand;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.group.request.CreateRequest;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;
import com.solvidor.messaging.proxies.data.GroupJsonData;
import com.solvidor.messaging.proxies.data.GroupParticipantRole;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manages UCaaS groups: fetches them from the backend, keeps them in the local DB
 * and performs create, update and delete operations on the backend and in the DB.
 */
public class GroupManager {
    /////////////////////
    ////////Fields///////
    /////////////////////

    //service fields
    private GroupsDB groupDao;
    /**
     * Holds the epoch of the last complete full fetch and the refresh flag. It is set only in
     * init, so isRefreshRequired and fetchAllGroups fail until init has run.
     */
    private MessagingPref messagingPref;
    /**
     * Future of the full fetch currently on the executor. getAllGroups2 checks it so that a second
     * caller waits on the running fetch instead of starting another.
     */
    private Future<Object> pendingFetch;

    // There is a single, shared instance of GroupManager across the application.
    private static final GroupManager instance = new GroupManager();

    /**
     * Used to deliver callbacks on the main looper, because the network and database work runs on
     * the caller's thread or on pool threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Has one thread, so full fetches never run at the same time as each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runs the database insert for each fetched page while the next page is being downloaded.
     * Because the queue is unbounded, extra tasks wait in the queue and the pool does not grow
     * past its core size toward the maximum.
     */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            MessagingUtils.corePoolSize,
            MessagingUtils.maximumPoolSize,
            MessagingUtils.keepAliveMinutes,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<>());

    // The changeObservable provides multiple things;
    // 1) It accepts and queues observers that wish to be notified when group data has changed.
    // 2) It allows changes to be notified (to all listeners)
    private static final DataSetObservable changeObservable = new DataSetObservable();

    /////////////////
    ////Constructor/
    /////////////////
    /**
     * Avoid public constructor access - see {@link #getInstance()}.
     */
    private GroupManager() {
    }

    /**
     * Bus event carrying only the id of a group whose stored data changed. It is posted after
     * successful database writes for that group.
     */
    public static class GroupNotification {
        private final String groupId;
        public GroupNotification(String groupId) {
            this.groupId = groupId;
        }
        /**
         * Produces text such as GroupNotification{groupId='g1'}.
         */
        @Override
        public String toString() {
            return "GroupNotification{" +
                    "groupId='" + groupId + '\'' +
                    '}';
        }
    }

    /////////////////
    //Public Methods/
    ////////////////
    public static GroupManager getInstance() {
        // The instance is created when the class loads, but groupDao and messagingPref stay null
        // until init is called.
        return instance;
    }

    /**
     * All groups have to be refreshed if they were never fetched.
     * @return true if no fetch time is stored
     */
    boolean isRefreshRequired() {
        // A zero epoch counts as never fetched. fetchAllGroups stores the current time only after
        // a complete success, so after that a fetch happens only when forceRefresh is set.
        long lastUpdateTime = messagingPref.getLastGetAllGroupsEpoch();
        return lastUpdateTime == 0;
    }

    /**
     * Mark the member state as inactive or active.
     * Used when a member leaves the group or the member's role changes.
     * @param groupId  group id
     * @param memberId The member's user ID
     * @param displayName The member's display name.
     * @param isActive whether the member is active in the group.
     */
    public boolean setMemberState(String groupId, String memberId, String displayName, boolean isActive, GroupRole groupRole) {
        // Used only in the log line below. The role itself goes to the DAO.
        boolean isOwner = groupRole == GroupRole.OWNER;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:setMemberState() Group ID: " + groupId +
                ", Member ID: " + memberId +
                ", Display name: " + displayName +
                ", isActive: " + isActive +
                ", isOwner: " + isOwner +
                ", role: " + groupRole);
        // The bus event and the observer notification go out only when the DAO reports success.
        // The caller gets the same flag back.
        boolean resultMember = groupDao.setMemberStateWithRole(groupId, memberId, displayName, isActive, groupRole);
        if(resultMember) {
            AppSingleton.getInstance().getBus().post(new GroupNotification(groupId));
            notifyDataChanged();
        }
        return resultMember;
    }

    /**
     * Mark the group state as inactive.
     * @param groupId  group id
     */
    public boolean setGroupInactive(String groupId) {
        // Unlike setMemberState, this posts no bus event and notifies no observers. clearGroupInDb
        // uses only the returned flag.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:setGroupInactive() Group ID: " + groupId);
        return groupDao.markGroupInactive(groupId);
    }

    public boolean isGroupExistAndActive(String conversationId) {
        boolean result = groupDao.isGroupExistAndActive(conversationId);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:isGroupExistAndActive() " + result);
        return result;
    }

    /**
     * Handles a leave event. If the member who left is listed as OWNER and another member is also
     * listed as OWNER, that other member is stored as active with its own role. The leaver,
     * identified by the from number and display name, is then stored as an inactive MEMBER. The
     * response's to display name is passed in the group id position. The return value comes from
     * the final setMemberState call.
     */
    public boolean handleMemberLeaveGroup(final GetMessagesResponse response) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:memberLeaveGroup() Message: " + response);
        int i;
        GetMessagesResponse.LeaveGroupClass leaveGroupData = response.getLeaveGroupData();
        String toDisplayName = response.getToDisplayName();
        String fromDisplayName = response.getFromDisplayName();
        String fromNumber = response.getFrom();
        GetMessagesResponse.LeaveGroupClass.Member newOwner = null;
        boolean setNewOwner = false;

        // Members are matched by display name, and if several other members are owners, the last
        // one wins. For example, with [A OWNER (leaver), B MEMBER, C OWNER], newOwner is C and
        // setNewOwner is true.
        for(i=0; i<leaveGroupData.getMembers().size(); i++) {
            if(!leaveGroupData.getMembers().get(i).getDisplayName().equals(fromDisplayName) &&
                leaveGroupData.getMembers().get(i).getRole().equals("OWNER")) {
                newOwner = leaveGroupData.getMembers().get(i);
            }
            if (leaveGroupData.getMembers().get(i).getDisplayName().equals(fromDisplayName) &&
                    leaveGroupData.getMembers().get(i).getRole().equals("OWNER")) {
                setNewOwner = true;
            }
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:memberLeaveGroup() setNewOwner: " + setNewOwner + ", newOwner: " + newOwner);
        // Both conditions must hold: the leaver was an owner and another owner was found.
        // Otherwise no role is rewritten.
        if((newOwner != null) && setNewOwner) {
            setMemberState(toDisplayName, newOwner.getUserId(),
                    newOwner.getDisplayName(), true, GroupRole.getType(newOwner.getRole()));
        }
        return setMemberState(toDisplayName, fromNumber, fromDisplayName, false, GroupRole.MEMBER);
    }

    /**
     * Writes only the avatar details. It posts no bus event and does not notify observers.
     */
    public boolean updateGroupAvatarInDB(String groupId, PresignedUrl presignedUrl) {
        return groupDao.updateGroupAvatar(groupId, presignedUrl);
    }

    /**
     * Updates the name of a group in the database.
     * @param groupId The ID of the group.
     * @param newGroupName The new name of the group.
     */
    public void updateGroupNameInDB(String groupId, String newGroupName) {
        // The DAO result is ignored, so both notifications go out even if no row changed.
        groupDao.updateGroupName(groupId, newGroupName);
        AppSingleton.getInstance().getBus().post(new GroupNotification(groupId));
        notifyDataChanged();
    }

    /**
     * Updates the description of a group in the database.
     * @param groupId The ID of the group.
     * @param groupDescription The new description of the group.
     */
    public void updateGroupDescriptionInDB(String groupId, String groupDescription) {
        groupDao.updateGroupDescription(groupId, groupDescription);
        AppSingleton.getInstance().getBus().post(new GroupNotification(groupId));
        notifyDataChanged();
    }

    /**
     * These three readers use GroupsDB.getInstance() directly, so unlike groupDao they work even
     * before init has run.
     */
    public PresignedUrl getGroupAvatarFromDB(String groupId) {
        return GroupsDB.getInstance().getAvatarDetails(groupId);
    }

    public String getGroupLastModifiedFromDb(String groupId) {
        return GroupsDB.getInstance().getAvatarLastModifiedTime(groupId);
    }

    /** Key of the group's stored photo: its last-modified time, new with each photo. */
    public String getPhotoKey(String groupId) {
        // Delegates to the last-modified reader, so the key changes whenever the stored avatar
        // time changes.
        return getGroupLastModifiedFromDb(groupId);
    }

    public String getPhotoUrl(String groupId) {
        return getGroupAvatarUrlFromDb(groupId);
    }

    public String getGroupAvatarUrlFromDb(String groupId) {
        return GroupsDB.getInstance().getAvatarUrl(groupId);
    }

    /**
     * Runs synchronously. The result is true only when the group was marked inactive and its
     * members were deleted. Because of &&, members are not touched when clearGroupInDb fails.
     * postValue lets this run on any thread.
     */
    public void deleteGroup(String groupId, MutableLiveData<Boolean> resultsLiveData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:deleteGroup() Group ID: " + groupId);
        boolean deleteGroupResult = clearGroupInDb(groupId);
        boolean result = deleteGroupResult && deleteAllParticipantsFromDb(groupId);
        resultsLiveData.postValue(result);
    }

    /**
     * Blocks while the HTTP call runs. httpResponse starts at 200 and is changed only on failure,
     * so a successful response of any 2xx code is reported as 200. When the member is not active
     * in the database, no request is sent, yet the local delete still runs and 200 is reported.
     */
    public void deleteParticipant(IAccountData accountData, String groupId, GroupMember member, GroupService.GroupMemberDeleteCallback groupMemberDeleteCallback, Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:deleteParticipant() Group ID: " + groupId + ", Member: " + member);
        int httpResponse = 200;
        String errorBody;
        GroupResponse groupUpdateResponse = null;
        Timer timer = new Timer(GroupManager.class, "deleteParticipant");
        // Reads the active-only view of the group and looks the member up by display name.
        boolean isUserInDb = getGroupFromDb(groupId, context, true).getMember(member.getDisplayName()).isActive();
        try {
            if(isUserInDb) {
                Response<GroupResponse> response = MessagingNetworkService.getUCaaSNetworkService().deleteGroupMember(
                        "bearer " + accountData.getAccessToken(), accountData.getAccountId(), groupId, member.getDisplayName()).execute();
                if (!response.isSuccessful()) {
                    errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = " response " + response.errorBody().string();
                        } catch (IOException ignored) {
                        }
                    }
                    LoggerProvider.getLogger().error("GroupManager - deleteParticipant - failed to remove member: " +
                            groupId + " - error " + response.code() + errorBody);
                    // The server's error code is passed to the callback as it is.
                    httpResponse = response.code();
                } else {
                    groupUpdateResponse = response.body();
                }
            }
        } catch (Exception e) {
            // Zero marks a request that threw, so no HTTP status exists.
            httpResponse = 0;
            LoggerProvider.getLogger().logException(
                    "GroupManager - deleteParticipant - failed to remove member: " + groupId + " - message: " + e.getMessage(), e);
        }
        // The local row is removed only when the backend succeeded or the request was skipped.
        if(httpResponse == 200) {
            deleteParticipantFromDb(groupId, member.getDisplayName());
        }
        // Effectively final copies are needed for the lambda below.
        GroupResponse updateResponse = groupUpdateResponse;
        int code = httpResponse;
        // The callback runs on the main thread. updateResponse is null when the request was
        // skipped or failed.
        mainHandler.post(() -> notifyMemberDeleted(groupMemberDeleteCallback, updateResponse, code, member));
        timer.logElapsed();
    }

    private static void notifyMemberDeleted(GroupService.GroupMemberDeleteCallback groupMemberDeleteCallback, GroupResponse groupUpdateResponse, int httpResponse, GroupMember member) {
        groupMemberDeleteCallback.onMemberDeleted(groupUpdateResponse, httpResponse, member.getDisplayName());
    }

    /**
     * Returns the GroupData.create placeholder when the cursor is null or empty. The cursor is
     * closed in finally, even if the GroupData constructor throws.
     */
    public GroupData getGroupFromDb(String groupId, Context context, boolean activeOnly) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:getGroupFromDB() Group ID: " + groupId);
        GroupData group = GroupData.create(context);
        Cursor groupCursor = null;
        try {
            groupCursor = groupDao.getGroup(groupId, activeOnly);
            if ((groupCursor != null) && (groupCursor.getCount() > 0)) {
                group = new GroupData(groupCursor, context);
            }
        } finally {
            if (groupCursor != null)
                groupCursor.close();
        }
        return group;
    }

    /**
     * Blocks while the request runs. Unlike the other operations, it calls the callback directly
     * on the calling thread, not through mainHandler. It always passes false as isMessageReceiver.
     */
    public void createGroup(IAccountData accountData, String groupName, String groupDescription, GroupMember[] groupMembers, Bitmap groupPhotoBitmap,
                             GroupService.GroupCreateCallback groupCreateCallback){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:createGroup() Group name: " + groupName);
        int httpResponse = 0;
        String errorBody;
        GroupResponse createGroupResponse = null;
        Timer timer = new Timer(GroupManager.class, "createGroup");
        CreateRequest createRequest = new CreateRequest(groupName, groupDescription, groupMembers);

        try {
            Response<GroupResponse> response = MessagingNetworkService.getUCaaSNetworkService().createGroup(
                    "bearer " + accountData.getAccessToken(), accountData.getAccountId(), createRequest).execute();
            if (response.isSuccessful()) {
                // Any successful status is reported as 201, whatever the server's actual code.
                httpResponse = 201;
                createGroupResponse = response.body();
                // Stores the new group and notifies listeners. The insert's own result is not
                // checked.
                insertGroup(createGroupResponse);
            } else {
                errorBody = "";
                if (response.errorBody() != null) {
                    try {
                        errorBody = " response " + response.errorBody().string();
                    } catch (IOException ignored) {
                    }
                }
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "GroupManager:createGroup() error " + response.code() + errorBody);
                httpResponse = response.code();
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GroupManager:createGroup() ", e);
            // Zero tells the callback that no HTTP status was received.
            httpResponse = 0;
        }
        groupCreateCallback.onGroupCreated(createGroupResponse, httpResponse, false);
        timer.logElapsed();
    }

    /**
     * Fetches all groups from the backend and stores them in the DB,
     * unless no refresh is forced or required. Waits for a fetch already in progress.
     */
    public void getAllGroups2(final IAccountData accountData, boolean isDownloadIcon, boolean forceRefresh, GroupService.GroupsFetchCallback groupsFetchCallback) throws Exception {
        // Blocks until the fetch finishes. A failure inside the fetch reaches the caller as the
        // ExecutionException thrown by Future.get.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:getAllGroups() Download Icon : " + isDownloadIcon);
        if (forceRefresh || isRefreshRequired()) {
            // A caller that joins a running fetch returns once it ends. Its own callback
            // is never invoked; only the first caller's is.
            if (pendingFetch != null && !pendingFetch.isDone()) {
                // Rethrows the running fetch's failure as well, wrapped in ExecutionException.
                pendingFetch.get();
                return;
            }
            // pendingFetch is assigned before waiting, so callers arriving during the fetch find
            // it unfinished and join it.
            pendingFetch = executor.submit(() -> fetchAllGroups(accountData, groupsFetchCallback));
            pendingFetch.get();
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:getAllGroups(): isRefreshRequired = false.");
        }
    }

    /**
     * A null callback is allowed and simply skipped. The list is copied into an array for the
     * callback.
     */
    private static void notifyGroupsFetched(GroupService.GroupsFetchCallback groupsFetchCallback, ArrayList<GroupResponse> allGroups) {
        if (groupsFetchCallback != null) {
            groupsFetchCallback.onGroupsFetched(allGroups.toArray(new GroupResponse[allGroups.size()]));
        }
    }

    /**
     * The first request passes the fixed argument 400. Each later request follows the next-page
     * URL taken from the raw response, until none is returned. The returned list is the Future's
     * result, which getAllGroups2 ignores.
     */
    private Object fetchAllGroups(final IAccountData accountData, GroupService.GroupsFetchCallback groupsFetchCallback) throws Exception {
        Timer timer = new Timer(GroupManager.class, "getAllGroups");
        String nextLink = null;
        List<Future<Object>> insertDatabaseTasks = new ArrayList<>();
        ArrayList<GroupResponse> allGroups = new ArrayList<>();

        try {
            do {
                Response<GroupResponse[]> response;
                if (nextLink == null) {
                    response = MessagingNetworkService.getUCaaSNetworkService().
                            getAllGroups("bearer " + accountData.getAccessToken(), accountData.getAccountId(), 400).execute();
                } else {
                    response = MessagingNetworkService.getUCaaSNetworkService().getAllGroupsUsingLink(
                            "bearer " + accountData.getAccessToken(), nextLink).execute();
                }
                if (!response.isSuccessful()) {
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = " response " + response.errorBody().string();
                        } catch (IOException ignored) {
                        }
                    }
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "GroupManager - getAllGroups - failed to get all groups - error" + response.code() + errorBody);
                    // Throwing stops the paging. Page inserts already submitted keep running, and
                    // the fetch time is not stored, so the next call fetches again unless the
                    // stored epoch is non-zero.
                    throw new Exception("GroupManager - getAllGroups - failed to get all groups, usingLink: " + (nextLink != null));
                }
                nextLink = MessagingUtils.getNextPageUrl(response.raw());
                // On success the body is treated as a non-null array.
                allGroups.addAll(Arrays.asList(response.body()));

                // Empty pages get no insert task, but they can still carry a next link.
                if (response.body().length > 0) {
                    // response is declared inside the loop, so each task captures its own page.
                    insertDatabaseTasks.add(threadPool.submit(() -> insertFetchedGroups(response)));
                }
            } while (nextLink != null);

            // Waits for every page insert. The first one that failed throws ExecutionException,
            // which is logged and rethrown below.
            for (Future<Object> task : insertDatabaseTasks) {
                task.get();
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GroupManager - getAllGroups - failed to get all groups - message: " + e.getMessage(), e);
            throw e;
        }
        // Reached only when every page was fetched and stored. This is what makes
        // isRefreshRequired return false later.
        messagingPref.setLastGetAllGroupsEpoch(System.currentTimeMillis());
        messagingPref.setRefreshAllGroups(false);
        // The callback gets the groups from all pages together, on the main thread.
        mainHandler.post(() -> notifyGroupsFetched(groupsFetchCallback, allGroups));
        timer.logElapsed();
        return allGroups;
    }

    /**
     * Turns a false result from insertGroupsToDb into an exception, so the Future.get loop in
     * fetchAllGroups sees the failure.
     */
    private Object insertFetchedGroups(Response<GroupResponse[]> response) throws Exception {
        if (!insertGroupsToDb(response.body())) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "GroupManager - getAllGroups - failed to insert groups to db ");
            throw new Exception("GroupManager - getAllGroups - failed to insert groups to db");
        }
        return true;
    }

    /**
     * Blocks while the request runs. Any successful response is recorded as 200, a failed response
     * keeps the server's code, and an exception gives 0.
     */
    public void updateGroupProperties(IAccountData accountData, String groupId, GroupInfoChangedData changedProperties, GroupService.GroupUpdateCallback groupUpdateCallback) {
        Timer timer = new Timer(GroupManager.class, "updateGroupInfo");
        String errorBody;
        GroupResponse groupUpdateResponse = null;
        GroupJsonData groupJsonData = new GroupJsonData();
        groupJsonData.setGroupId(groupId);
        int httpResponse = 0;
        // Fills groupJsonData with the fields that are set and returns the matching enum name, or
        // "" when neither is set.
        String toChangeFields = buildChangedFields(changedProperties, groupJsonData);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:getGroupChangedData Group ID: " + groupId +
                "About to change:" + toChangeFields);
        try {
            Response<GroupResponse> response = MessagingNetworkService.getUCaaSNetworkService().modifyGroup(
                    "bearer " + accountData.getAccessToken(), accountData.getAccountId(), groupId, groupJsonData).execute();
            if (!response.isSuccessful()) {
                errorBody = "";
                if (response.errorBody() != null) {
                    try {
                        errorBody = " response " + response.errorBody().string();
                    } catch (IOException ex) {
                    }
                }
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "GroupManager:updateGroupProperties" + " - failed to change group: " + groupId
                        + " fields: " + toChangeFields + ". Error " + response.code() + errorBody);
                httpResponse = response.code();
            } else {
                httpResponse = 200;
                groupUpdateResponse = response.body();
            }
        } catch (Exception e) {
            httpResponse = 0;
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GroupManager:updateGroupProperties" + " - failed to change group: " + groupId
                    + " fields: " + toChangeFields + ". Error " + e.getMessage(), e);
        }
        // Parses back the name that buildChangedFields produced. For example, with both name and
        // description set, the string is "NAME_DESCRIPTION", which gives NAME_DESCRIPTION. An
        // empty string gives null.
        GroupUpdateField updateField = toChangeFields.isEmpty() ? null : GroupUpdateField.valueOf(toChangeFields);
        // The database changes only after a backend success and when some field was sent.
        if(httpResponse == 200 && updateField != null) {
            applyGroupChange(groupId, changedProperties, updateField);
        }
        GroupResponse updateResponse = groupUpdateResponse;
        int finalHttpResponse = httpResponse;
        // The callback gets a success flag rather than the code, and the field is null when
        // nothing was set.
        mainHandler.post(()-> notifyGroupUpdated(groupUpdateCallback,
                updateResponse, finalHttpResponse == 200, updateField));
        timer.logElapsed();
    }

    /**
     * Only the three values that buildChangedFields can produce have cases. Any other value
     * changes nothing.
     */
    private void applyGroupChange(String groupId, GroupInfoChangedData changedProperties, GroupUpdateField updateField) {
        switch (updateField) {
            case NAME:
                updateGroupNameInDB(groupId, changedProperties.getGroupName());
                break;
            case DESCRIPTION:
                updateGroupDescriptionInDB(groupId, changedProperties.getGroupDescription());
                break;
            case NAME_DESCRIPTION:
                // Each update posts its own bus event and observer notification, so this case
                // notifies twice.
                updateGroupDescriptionInDB(groupId, changedProperties.getGroupDescription());
                updateGroupNameInDB(groupId, changedProperties.getGroupName());
                break;
        }
    }

    /**
     * b is the success flag computed in updateGroupProperties.
     */
    private static void notifyGroupUpdated(GroupService.GroupUpdateCallback groupUpdateCallback, GroupResponse groupUpdateResponse, boolean b, GroupUpdateField updateField) {
        groupUpdateCallback.onGroupUpdated(groupUpdateResponse, b, updateField);

    }

    /**
     * Precedence is both fields first, then description alone, then name alone. It returns the
     * constant's name as a String because updateGroupProperties logs it and converts it back with
     * valueOf.
     */
    protected String buildChangedFields(GroupInfoChangedData changedProperties, GroupJsonData groupJsonData) {
        String toChangeFields;
        if((changedProperties.getGroupName() != null) && (changedProperties.getGroupDescription() != null)){
            toChangeFields = GroupUpdateField.NAME_DESCRIPTION.toString();
            groupJsonData.setName(changedProperties.getGroupName());
            groupJsonData.setDescription(changedProperties.getGroupDescription());
        } else if(changedProperties.getGroupDescription() != null){
            toChangeFields = GroupUpdateField.DESCRIPTION.toString();
            groupJsonData.setDescription(changedProperties.getGroupDescription());
        } else if(changedProperties.getGroupName() != null) {
            toChangeFields = GroupUpdateField.NAME.toString();
            groupJsonData.setName(changedProperties.getGroupName());
        } else
            toChangeFields = "";
        return toChangeFields;
    }

    /**
     * Changes a group member's role on the backend and, on success, in the database.
     */
    public void updateGroupMember(IAccountData accountData, String groupId, GroupParticipantRole groupParticipantRole, String userId, String displayName,
                                   WeakReference<GroupService.GroupMemberUpdateCallback> groupMemberUpdateCallback) {
        // Does not block: enqueue returns at once and Retrofit later calls onResponse or
        // onFailure. The listener is held through a WeakReference, so a listener that has been
        // collected is simply not told.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:updateGroupMember() Group ID: Member" + userId + " New Role:" + groupParticipantRole.getRole());
        Timer timer = new Timer(GroupManager.class, "updateGroupName");
        MessagingNetworkService.getUCaaSNetworkService().modifyGroupMember(
                "bearer " + accountData.getAccessToken(), accountData.getAccountId(), groupId, displayName, groupParticipantRole).enqueue(new Callback<GroupResponse>() {
            // Reads the weak reference again when the posted task runs, since it may have been
            // cleared after posting.
            private static void notifyUpdateResult(WeakReference<GroupService.GroupMemberUpdateCallback> groupMemberUpdateCallback, boolean b, GroupParticipantRole groupParticipantRole, String userId) {
                GroupService.GroupMemberUpdateCallback callback = groupMemberUpdateCallback.get();
                if (callback != null) {
                    callback.onMemberUpdated(b, groupParticipantRole.getRole(), userId);
                }
            }

            // Always reports failure, with the requested role and the user id.
            private static void notifyUpdateFailed(WeakReference<GroupService.GroupMemberUpdateCallback> groupMemberUpdateCallback, GroupParticipantRole groupParticipantRole, String userId) {
                GroupService.GroupMemberUpdateCallback callback = groupMemberUpdateCallback.get();
                if (callback != null) {
                    callback.onMemberUpdated(false, groupParticipantRole.getRole(), userId);
                }
            }

            /**
             * Invoked for a received HTTP response.
             *
             * <p>Note: An HTTP response may still indicate an application-level failure such as a 404 or 500. Call {@link
             * Response#isSuccessful()} to determine if the response indicates success.
             */
            @Override
            public void onResponse(Call<GroupResponse> call, Response<GroupResponse> response) {
                // A failed response is only logged here. The code check below decides the outcome.
                if (!response.isSuccessful()) {
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = " response " + response.errorBody().string();
                        } catch (IOException ex) {
                        }
                    }
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "GroupManager - updateGroupMember - failed to change group member: " +
                            groupId + " error " + response.code() + errorBody);
                }
                // Only exactly 200 updates the database and counts as success, so other 2xx codes
                // are reported as failures. The stored user id comes from groupParticipantRole,
                // while the callback gets the userId argument.
                if(response.code() == 200)
                    setMemberState(groupId, groupParticipantRole.getUserId(), displayName,true, groupParticipantRole.getRole());

                boolean res = (response.code() == 200);
                // This check only avoids posting when the listener is already gone.
                // notifyUpdateResult checks again.
                if(groupMemberUpdateCallback.get() != null) {
                    final boolean result = res;
                    // getMainHandler reaches the outer instance's handler from inside this
                    // anonymous class.
                    getMainHandler(GroupManager.this).post(()-> notifyUpdateResult(groupMemberUpdateCallback, result, groupParticipantRole, userId));
                }
                timer.logElapsed();
            }

            /**
             * Invoked when a network exception occurred talking to the server or when an unexpected exception occurred
             * creating the request or processing the response.
             */
            @Override
            public void onFailure(Call<GroupResponse> call, Throwable t) {
                // No database change is made on failure, and the timer is not logged on this path.
                LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.MESSAGES, "GroupManager - updateGroupMember - failed to change group name: " +
                        groupId + " - message: " + t.getMessage(), t);
                if(groupMemberUpdateCallback.get() != null) {
                    getMainHandler(GroupManager.this).post(() -> notifyUpdateFailed(groupMemberUpdateCallback, groupParticipantRole, userId));
                }
            }
        });
    }

    /**
     * Adds members to a group on the backend and, on success, stores the returned group in the DB.
     * @param groupId  the ID of the group
     * @param members The members to add to the group
     */
    public void addParticipants(final IAccountData accountData, String groupId, GroupMember[] members, GroupService.GroupAddCallback groupAddCallback) {
        // Blocks while the request runs. Any successful response is recorded as 201, a failed
        // response keeps the server's code, and an exception gives 0.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:addParticipants() Group ID: " + groupId);
        int httpResponse = 0;
        String errorBody;
        GroupResponse groupUpdateResponse = null;
        Timer timer = new Timer(GroupManager.class, "addParticipants");
        try {
            Response<GroupResponse> response = MessagingNetworkService.getUCaaSNetworkService().addGroupMembers(
                    "bearer " + accountData.getAccessToken(), accountData.getAccountId(), groupId, members).execute();
            if (!response.isSuccessful()) {
                errorBody = "";
                if (response.errorBody() != null) {
                    try {
                        errorBody = " response " + response.errorBody().string();
                    } catch (IOException ignored) {
                    }
                }
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "GroupManager:addParticipants() error " + response.code() + errorBody);
                httpResponse = response.code();
            } else {
                httpResponse = 201;
                groupUpdateResponse = response.body();
            }
        } catch (Exception e) {
            httpResponse = 0;
            LoggerProvider.getLogger().logException(
                    "GroupManager - addParticipants - failed to add members: " + groupId + " - message: " + e.getMessage(), e);
        }
        // On success the returned group is stored through insertGroup, which also notifies
        // listeners.
        if(httpResponse == 201) {
            insertGroup(groupUpdateResponse);
        }
        int code = httpResponse;
        GroupResponse updateResponse = groupUpdateResponse;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success is derived from the 201 that was set on a successful response.
                boolean res = (code == 201);
                groupAddCallback.onParticipantsAdded(updateResponse, res);
            }
        });
        timer.logElapsed();
    }

    /**
     * Insert a group object into the db and notify listeners.
     *
     * @param groupResponse group response object.
     */
    public boolean insertGroup(GroupResponse groupResponse) {
        // Always notifies and stores no avatar details.
        return insertGroupToDb(groupResponse, true, null);
    }

    public boolean insertGroupAndNotify(GroupResponse response, boolean isNotify) {
        return insertGroupToDb(response, isNotify, null);
    }

    /**
     * avatarDetails goes straight to the DAO, and both wrappers above pass null.
     */
    public boolean insertGroupToDb(GroupResponse groupResponse, boolean isNotify, PresignedUrl avatarDetails) {
        boolean res;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:insertGroupToDB() isNotify: " + isNotify + ", Response: " + groupResponse);
        res = groupDao.insertGroup(groupResponse, avatarDetails);
        // Listeners hear about the change only when the row was stored and the caller asked for
        // notification.
        if (res && isNotify) {
            AppSingleton.getInstance().getBus().post(new GroupNotification(groupResponse.getGroupId()));
            notifyDataChanged();
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:insertGroupToDB() res: " + res);

        return res;
    }

    /**
     * Delete all group participants of the group.
     * @param groupId  The Group ID
     * @return true when removal was committed.
     */
    private boolean deleteAllParticipantsFromDb(String groupId) {
        // Posts only the bus event. It does not call notifyDataChanged.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:deleteAllParticipantFromGroupDB() " + groupId);
        boolean res = groupDao.deleteAllGroupMembers(groupId);
        if(res) {
            AppSingleton.getInstance().getBus().post(new GroupNotification(groupId));
        }
        return res;
    }

    /**
     * Deletes a member from the group in the DB
     *
     * @param groupId The group ID
     * @param displayName The displayName of the user in the group
     * @return true when removal was committed.
     */
    private boolean deleteParticipantFromDb(String groupId, String displayName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
                "GroupManager:deleteParticipantFromDB() Group ID: " + groupId +
                        ", member display name: " + displayName);
        // The member is identified by display name, not by user id.
        boolean res = groupDao.deleteMember(groupId, displayName);
        if(res) {
            AppSingleton.getInstance().getBus().post(new GroupNotification(groupId));
        }
        return res;
    }

    /**
     * Mark the group inactive and delete the messages of its conversation.
     *
     * @param groupId The Group ID
     * @return false when the group could not be marked inactive.
     */
    public boolean clearGroupInDb(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:clearGroupInDB() Group ID: " + groupId);
        // Returns early when the group could not be marked inactive, so its messages are kept.
        boolean res = setGroupInactive(groupId);
        if(!res) {
            return res;
        }
        // the group's thread is kept under the group id and my number (ConversationDestination's local conversation id)
        String conversationId = MessagingUtils.generateConversationId(groupId, MessagingManager.getInstance().getAccountData().getPhoneNumber());
        // Messages are deleted through a MessagingManager command. Its outcome is not checked, so
        // true is returned once the group is inactive.
        MessagingManager.getInstance().deleteMessages(
                new DeleteMessagesByConversationIdCommand(conversationId));
        return true;
    }

    /**
     * Insert group objects into the db.
     * @param groupResponse group response objects.
     */
    public boolean insertGroupsToDb(GroupResponse[] groupResponse) {
        // For n groups, a success posts n bus events and calls notifyDataChanged n times.
        boolean res;
        res = groupDao.insertGroups(groupResponse);
        // The conversation rows are written regardless of whether the group insert succeeded.
        MessagesDB.getInstance().insertGroupsToConversationsTable(groupResponse);
        if(res) {
            for (GroupResponse response : groupResponse) {
                AppSingleton.getInstance().getBus().post(new GroupNotification(response.getGroupId()));
                notifyDataChanged();
            }
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:insertGroupsToDB() res: " + res);

        return res;
    }

    /**
     * Lets the anonymous Retrofit callback in updateGroupMember reach mainHandler.
     */
    static Handler getMainHandler(GroupManager groupManager) {
        return groupManager.mainHandler;
    }

    /**
     * Broadcasts a data changed notification to anyone listening to group changes.
     */
    public static void notifyDataChanged() {
        // Observers are always called on the main thread, whichever thread changed the data.
        AppUtils.runOnMain(
                changeObservable::notifyChanged
        );
    }

    /**
     * Must run before the database and preference methods are used. Each call creates a new
     * MessagingPref and registers the observer again. DataSetObservable throws
     * IllegalStateException for an observer that is already registered and
     * IllegalArgumentException for null.
     */
    public void init(Context context, DataSetObserver dataSetObserver) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupManager:init() Context: " + context);
        messagingPref = new MessagingPref(context);
        groupDao = GroupsDB.getInstance();
        // Register the observer for group data changes
        changeObservable.registerObserver(dataSetObserver);
    }
}
