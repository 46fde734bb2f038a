/*
 * Immutable holder for one display name, set only by the constructor.
 */
package com.solvidor.messaging.network.group.response;

public class CreateRequestMember {

	private final String displayName;

	public CreateRequestMember(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

}
