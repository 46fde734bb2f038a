/*
 * Mutable response bean for a group, with an empty constructor and a setter for each field so it
 * can be filled one field at a time. The group type is not stored; getGroupType derives it on each
 * call from the optional user data.
 */
package com.solvidor.messaging.netwotk.group.response;

import com.solvidor.messaging.MeetingType;

public class GroupResponse {

    private String baseUrl;
    private String groupId;
    private String name;
    private Media media;
    private Members[] members;
    private String description;
    /**
     * May stay null; getGroupType then reports an ordinary ON_NET group.
     */
    private UserData userData;

    public GroupResponse() {

    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * A missing userData or meetingGroup false both give ON_NET, and only meetingGroup true gives
     * MEETING.
     */
    public MeetingType getGroupType() {
        if (userData == null) {
            return MeetingType.ON_NET;
        } else if (userData.isMeetingGroup()) {
            return MeetingType.MEETING;
        } else {
            return MeetingType.ON_NET;
        }
    }

    public Media getMedia() {
        return media;
    }

    public Members[] getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setMembers(Members[] members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        return "ClassPojo [baseUrl = " + baseUrl + ", groupId = " + groupId + ", name = " + name + ", media = " + media + ", members = " + members + ", userData = " + userData + "]";
    }
}
