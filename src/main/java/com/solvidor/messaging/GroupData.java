/*
 * Holds one group's details and member lookups, built from a joined group and members cursor or
 * created empty. The cursor constructor takes the group fields from the first row. It then walks
 * each member row, swapping the current account's number for its user id and dropping duplicate
 * members. It records a dense index for every unique member name and keeps only active members in
 * the group JSON and the active-member map. The getters read from these maps or scan the stored
 * members.
 */
package com.solvidor.messaging;

import android.content.Context;
import android.database.Cursor;

import app.util.StringUtils;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.proxies.data.ContactDetailsGroup;
import com.solvidor.messaging.proxies.data.GroupJsonData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class GroupData implements Serializable{

    /**
     * For cursor-built instances, its members array holds only active members.
     */
    private final GroupJsonData groupJson;

    /**
     * Keyed by display name; only members whose active flag is set are stored.
     */
    private HashMap<String, ContactDetailsGroup> activeMembersByName;
    /**
     * Order in which each unique member name first appeared in the cursor, starting at 0. Left
     * null by the empty constructor.
     */
    private HashMap<String, Integer> memberIndexByName;

    /**
     * Returns an empty group. memberIndexByName stays null, and the getters below check for that.
     */
    public static GroupData create(Context context){
        return new GroupData(context);
    }

    public String[] getMemberNames() {
        // The returned names include inactive members, because every unique member gets an index.
        return (memberIndexByName == null) ? new String[0] : memberIndexByName.keySet().toArray(new String[0]);
    }

    public String getDescription() {
        return groupJson.getDescription();
    }

    public String getGroupId() {
        return groupJson.getGroupId();
    }

    /**
     * An unknown or inactive name yields a new placeholder with an empty id, not owner, not active
     * and MEMBER role, so callers never receive null.
     */
    public ContactDetailsGroup getMember(String memberDisplayName){

        ContactDetailsGroup contactDetailsGroup = activeMembersByName.get(memberDisplayName);
        if(contactDetailsGroup == null){
            contactDetailsGroup = new ContactDetailsGroup("", memberDisplayName, false, false, GroupRole.MEMBER);
        }

        return contactDetailsGroup;
    }

    /**
     * Unknown names, and the empty group, return 0, which is also the first member's index.
     */
    public int getMemberIndex(String memberDisplayName){
        Integer idx = memberIndexByName == null ? null : memberIndexByName.get(memberDisplayName);
        return (idx != null) ? idx : 0;
    }

    public ContactDetailsGroup[] getMembers() {
        return groupJson.getMembers();
    }

    public String getName() {
        return groupJson.getName();
    }

    /**
     * A linear scan of the stored members, so inactive members are not found and give null.
     */
    public GroupRole getRoleOf(String displayName) {
        for (ContactDetailsGroup member: groupJson.getMembers()) {
            if (StringUtils.equalsNullSafe(displayName, member.getDisplayName())) {
                return member.getRole();
            }
        }

        return null;
    }

    /**
     * True only when a member matching the name holds the OWNER or ADMINISTRATOR role.
     */
    public boolean isOwnerOrAdmin(String displayName) {
        for (ContactDetailsGroup member: groupJson.getMembers()) {
            if ((member.getRole().equals(GroupRole.OWNER) || member.getRole().equals(GroupRole.ADMINISTRATOR)) && StringUtils.equalsNullSafe(displayName, member.getDisplayName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects one row per member, with the group columns repeated on each row; the group fields
     * come from the first row.
     */
    public GroupData(Cursor groupDataCursor, Context context){

        IAccountData accountData = MessagingManager.getInstance().getAccountData();

        groupDataCursor.moveToFirst();
        groupJson = new GroupJsonData();
        groupJson.setGroupId(groupDataCursor.getString(groupDataCursor.getColumnIndex("groups_group_id")));
        groupJson.setName(groupDataCursor.getString(groupDataCursor.getColumnIndex("groups_group_name")));
        groupJson.setDescription(groupDataCursor.getString(groupDataCursor.getColumnIndex("groups_group_description")));
        groupJson.setAvatarDetails(groupDataCursor.getString(groupDataCursor.getColumnIndex("groups_group_avatar_url")),
                groupDataCursor.getLong(groupDataCursor.getColumnIndex("groups_group_avatar_expiration_time")),
                groupDataCursor.getString(groupDataCursor.getColumnIndex("groups_group_avatar_last_modified")));
        groupDataCursor.getInt(groupDataCursor.getColumnIndex("groups_group_is_active"));


        // Replace all contacts with ACCOUNT_NUMBER with the server user name id.
        HashSet<ContactDetailsGroup> membersSet = new HashSet<>(groupDataCursor.getCount());
        activeMembersByName = new HashMap<>(groupDataCursor.getCount());
        memberIndexByName = new HashMap<>(groupDataCursor.getCount());

        int memberNameIdx = groupDataCursor.getColumnIndex("group_members_member_display_name");
        int memberIdIdx = groupDataCursor.getColumnIndex("group_members_member_id");
        int isOwnerIndex = groupDataCursor.getColumnIndex("group_members_is_owner");
        int isActiveIndex = groupDataCursor.getColumnIndex("group_members_is_active");
        int roleIndex = groupDataCursor.getColumnIndex("group_members_member_role");

        String accountNumber = accountData.getAccountId();
        String memberName;
        String memberId;

        ContactDetailsGroup member;
        // Iteration starts at the first row because of the earlier moveToFirst. memberIdx advances
        // only when a new unique member is added.
        for (int memberIdx = 0; !groupDataCursor.isAfterLast(); groupDataCursor.moveToNext()) {
            memberName = groupDataCursor.getString(memberNameIdx);

            // The row whose display name equals the account id is given this account's user id
            // instead of the stored member id.
            memberId = StringUtils.equalsNullSafe(accountNumber, memberName)
                    ? accountData.getUserId()
                    : groupDataCursor.getString(memberIdIdx);

            member = new ContactDetailsGroup(memberId, memberName, groupDataCursor.getInt(isOwnerIndex) != 0,
                    groupDataCursor.getInt(isActiveIndex) != 0, GroupRole.getType(groupDataCursor.getString(roleIndex)));

            // Duplicates, as judged by ContactDetailsGroup equality, are skipped so the indexes
            // stay dense. For example, rows A, A, B give A=0 and B=1.
            if (membersSet.add(member)) {
                memberIndexByName.put(member.getDisplayName(), memberIdx++);

                // Add Active members to HashMap
                if (member.isActive()) {
                    activeMembersByName.put(member.getDisplayName(), member);
                }
            }
        }

        // The array follows HashMap iteration order, not cursor order.
        ContactDetailsGroup[] members = new ContactDetailsGroup[activeMembersByName.size()];
        activeMembersByName.values().toArray(members);
        groupJson.setMembers(members);
    }

    private GroupData(Context context){
        this.groupJson = new GroupJsonData();
        this.activeMembersByName = new HashMap<>();
    }

    @Override
    public String toString() {
        // Member count prints null when no members array has been set, as in the empty group.
        return "GroupID=" + groupJson.getGroupId() +
                " GroupName=" + groupJson.getName() +
                " GroupDescription=" + groupJson.getDescription() +
                " Member count=" + (groupJson.getMembers() != null ? Integer.valueOf(groupJson.getMembers().length) : null) +
                " GroupAvatarUrl=" + (groupJson.getPresignedUrl()!=null? groupJson.getPresignedUrl().getUrl() : "") +
                " GroupAvatarExpirationTime=" + (groupJson.getPresignedUrl()!=null? groupJson.getPresignedUrl().getExpirationTime() : 0L) +
                " GroupAvatarLastModifiedTime=" + (groupJson.getPresignedUrl()!=null? groupJson.getPresignedUrl().getLastModifiedTime() : "");
    }
}
