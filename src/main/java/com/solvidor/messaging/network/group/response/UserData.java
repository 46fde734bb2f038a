/*
 * Holds the single flag that GroupResponse.getGroupType reads to choose MEETING over ON_NET. The
 * flag is false unless set.
 */
package com.solvidor.messaging.network.group.response;

import androidx.annotation.NonNull;

public class UserData {
	private boolean meetingGroup;

	public boolean isMeetingGroup() {
		return meetingGroup;
	}

	public void setMeetingGroup(boolean meetingGroup) {
		this.meetingGroup = meetingGroup;
	}

	@NonNull
	@Override
	public String toString() {
		return "meetingGroup = " + meetingGroup;
	}
}
