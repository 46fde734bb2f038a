/*
 * Exception subclass, not a RuntimeException, holding only a caller-supplied message.
 */
package com.solvidor.timetocall.meetings.active.meeting.exceptions

class NoParticipantsError (message: String) : Exception(message)
