/*
 * Fans each synchronizer call out to every child in array order and relays each child's events
 * onto its own event subject, so callers can treat the group as one synchronizer.
 */
package meeting.session

import com.solvidor.meetings.active.MeetingSynchronizer

class CompositeMeetingRecordSynchronizer(velveRexRecordSynchronizer: Array<MeetingSynchronizer>): MeetingSynchronizer() {
    private val synchronizers = velveRexRecordSynchronizer

    init {
        for (synchronizer in synchronizers) {
            synchronizer.eventSubject.subscribe { eventArgs -> eventSubject.onNext(eventArgs) }
        }
    }

    override fun fetchMeetingRecord() {
        for (synchronizer in synchronizers) {
            synchronizer.fetchMeetingRecord()
        }
    }

    override fun start(sessionId: String) {
        for (synchronizer in synchronizers) {
            synchronizer.start(sessionId)
        }
    }

    override fun shutDown() {
        // The parent's own shutdown step runs before any child is shut down.
        super.shutDown()
        for (synchronizer in synchronizers) {
            synchronizer.shutDown()
        }
    }
}
