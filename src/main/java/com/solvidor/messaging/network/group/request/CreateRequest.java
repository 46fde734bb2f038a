package com.solvidor.messaging.network.group.request;

public class CreateRequest {
	private final String name;
	private final String description;
	private final GroupMember[] members;

	/**
	 * @param name        - The name of the group.
	 * @param description - The group description
	 * @param members     - array of members.
	 */
	public CreateRequest(String name, String description, GroupMember[] members) {
		this.name = name;
		this.description = description;
		// The array is stored as given, not copied, so later changes the caller makes show through
		// getMembers.
		this.members = members;
	}

	public String getDescription() {
		return description;
	}

	public GroupMember[] getMembers() {
		return members;
	}

	public String getName() {
		return name;
	}
}
