package com.solvidor.messaging;

/**
 * Where a group's avatar is: its key (the last-modified time of the stored photo) and its URL,
 * as kept for the group in the local groups database.
 */
public class GroupAvatarProvider {

    private static final GroupAvatarProvider instance = new GroupAvatarProvider();

    public static GroupAvatarProvider getInstance() {
        return instance;
    }

    public String getPhotoKey(String groupId) {
        return GroupManager.getInstance().getGroupLastModifiedFromDb(groupId);
    }

    public String getPhotoUrl(String groupId) {
        return GroupManager.getInstance().getGroupAvatarUrlFromDb(groupId);
    }
}
