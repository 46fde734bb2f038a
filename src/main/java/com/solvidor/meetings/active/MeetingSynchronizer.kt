package com.solvidor.meetings.active

import app.meetings.db.MeetingWithParticipants
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The MeetingSynchronizer is used to start the fetch of meeting data from the database
 */
abstract class MeetingSynchronizer {

    /**
     * Callback records
     */
    val eventSubject: PublishSubject<MeetingWithParticipants> = PublishSubject.create()

    /**
     * The session ID
     */
    protected lateinit var sessionId: String

    /**
     * Whether this synchronizer is active, or disabled
     */
    var enabled = true

    /**
     * Start
     * @param sessionId The session ID used for the fetch()
     */
    abstract fun start(sessionId: String)

    /**
     * Shutdown
     */
    open fun shutDown() {
        // Subclasses overriding shutDown() call this through super so the eventSubject stream is
        // completed for its subscribers.
        eventSubject.onComplete()
    }

    /**
     * Fetch the meeting record
     */
    abstract fun fetchMeetingRecord()

}
