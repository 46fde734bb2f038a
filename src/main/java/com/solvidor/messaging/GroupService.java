/*
 * Declares the group operations offered to the rest of the app and the callback interfaces that
 * return their results. These operations take no account data or Context, unlike the matching
 * GroupManager methods. GroupManager invokes the callbacks below and decides which thread they run
 * on.
 */
package com.solvidor.messaging;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;

import app.groups.GroupInfoChangedData;

import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;

import java.io.File;

/**
 * Group data and operations, and the callbacks that report their results.
 */
public interface GroupService {
    public interface GroupsFetchCallback {
        public void onGroupsFetched(GroupResponse[] groups);
    }

    public interface GroupStateCallback {
        public void onActiveChanged(boolean isActivated);
    }

    public interface GroupAddCallback {
        public void onParticipantsAdded(GroupResponse groupUpdateResponse, boolean isSuccess);
    }

    public interface GroupMemberUpdateCallback {
        /**
         * GroupManager passes its userId argument here, not a display name.
         */
        public void onMemberUpdated(boolean isSuccess, GroupRole role, String displayName);
    }

    public interface GroupMemberDeleteCallback {
        /**
         * httpResponseCode is 0 when the request threw, and is the server's code on failure.
         */
        public void onMemberDeleted(GroupResponse groupUpdateResponse, int httpResponseCode, String displayName);
    }

    public interface GroupUpdateCallback {
        /**
         * updateType is null when the change named no field.
         */
        public void onGroupUpdated(GroupResponse groupUpdateResponse, boolean isSuccess, GroupUpdateField updateType);
    }

    public interface GroupCreateCallback {
        /**
         * GroupManager passes false for isMessageReceiver and reports 0 when the request threw.
         */
        public void onGroupCreated(GroupResponse groupResponse, int httpResponse, boolean isMessageReceiver);
    }

    public void createGroup(String groupName,
                             String groupDescription,
                             GroupMember[] groupMembers,
                             Bitmap croppedBitmap,
                             File imageFile,
                             GroupService.GroupCreateCallback groupCreateCallback);

    public void updateGroupInfo(String groupId,
                                GroupInfoChangedData changedProperties,
                                GroupUpdateCallback groupUpdateCallback);

    public void deleteParticipant(String groupId,
                                  GroupMember member,
                                  GroupMemberDeleteCallback groupMemberDeleteCallback);

    public void addParticipants(String groupId, GroupMember[] members, GroupAddCallback groupAddCallback);

    public GroupData getGroupFromDb(String groupId, boolean isActive);

    public GroupData getGroup(String groupId);

    public LiveData<Boolean> isGroupExistLive(String groupId);

}
