/*
 * Exception that is also an IllegalStateException, carrying only a caller-supplied message.
 */
package com.solvidor.timetocall.meetings.active.meeting.exceptions

class IllegalVelveRexValueException(message: String) : IllegalStateException(message)
