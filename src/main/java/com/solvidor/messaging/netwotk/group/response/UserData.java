/*
 * Per-group user data carrying one flag; the primitive field defaults to false, which
 * GroupResponse reads as an ordinary ON_NET group.
 */
package com.solvidor.messaging.netwotk.group.response;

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
