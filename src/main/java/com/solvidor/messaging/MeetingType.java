/*
 * Lists the two meeting kinds, ON_NET and MEETING, with no behaviour.
 */
package com.solvidor.messaging;

public enum MeetingType {
    ON_NET,
    MEETING;
}
