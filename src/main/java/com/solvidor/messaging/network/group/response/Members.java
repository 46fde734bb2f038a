/*
 * Mutable bean for one member of a group response. Every field, including muteNotify and role, is
 * kept as a raw String and is not parsed or checked here.
 */
package com.solvidor.messaging.network.group.response;

public class Members {
	private String displayName;
	private String muteNotify;
	private String role;
	private String userId;


	public String getDisplayName() {
		return displayName;
	}

	public String getMuteNotify() {
		return muteNotify;
	}

	public String getRole() {
		return role;
	}

	public String getUserId() {
		return userId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMuteNotify(String muteNotify) {
		this.muteNotify = muteNotify;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists userId first, then the mute setting, role and display name, in a different order
		// from the field declarations.
		return "ClassPojo [userId = " + userId + ", muteNotify = " + muteNotify + ", role = " + role + ", displayName = " + displayName + "]";
	}
}
