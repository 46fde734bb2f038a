/*
 * Mutable bean describing a group: its identity, name, description, media, member list and user
 * data. Besides plain getters and setters, it derives the conversation type from the nested
 * UserData flag.
 */
package com.solvidor.messaging.network.group.response;

import model.ConversationType;

public class GroupResponse {
	private String baseUrl;
	private String description;
	private String groupId;
	private Media media;
	private Members[] members;
	private String name;
	private UserData userData;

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
	 * Gives MEETING only when userData exists and its meetingGroup flag is true. A missing
	 * userData, or a false flag, gives ON_NET.
	 */
	public ConversationType getGroupType() {
		return this.userData != null && this.userData.isMeetingGroup() ? ConversationType.MEETING : ConversationType.ON_NET;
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
		// The description is left out. Members prints as the array's identity string rather than
		// its elements.
		return "ClassPojo [baseUrl = " + baseUrl + ", groupId = " + groupId + ", name = " + name + ", media = " + media + ", members = " + members + ", userData = " + userData + "]";
	}
}
