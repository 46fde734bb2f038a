/*
 * Chooses which stream fills the main view, either from audio levels or from an explicit lock, and
 * announces each change on updates, which as a BehaviorSubject replays the latest event to new
 * subscribers.
 */
package meeting.session

import com.solvidor.meetings.active.MainParticipantEventArgs
import io.reactivex.rxjava3.subjects.BehaviorSubject

class MainViewState {
    var lockedStreamId: String? = null
        private set
    private var dominanceLevel = 0.0
    private var lastSwitchTimeMillis = 0L
    private var locked = false

    val updates: BehaviorSubject<MainParticipantEventArgs> = BehaviorSubject.create<MainParticipantEventArgs>()

    fun onAudioLevel(audioLevel: Double, streamId: String) {
        if (locked) return

        // Reports from the leading stream only refresh its level, so a quiet leader loses: a
        // leader at 0.3 blocks a challenger at 0.25, but after it reports 0.1 a challenger at 0.2
        // can win.
        if (streamId == lockedStreamId) {
            dominanceLevel = audioLevel
            return
        }

        val currentTimeMillis = System.currentTimeMillis()
        val timeSinceLastSwitchTimeMillis = currentTimeMillis - lastSwitchTimeMillis

        // All three must hold; the time test always passes on the first call because the last
        // switch time starts at 0.
        if (
            audioLevel > 0.16 &&
            timeSinceLastSwitchTimeMillis > 1500 &&
            dominanceLevel < audioLevel
        ) {
            lastSwitchTimeMillis = currentTimeMillis
            lockedStreamId = streamId
            dominanceLevel = audioLevel
            updates.onNext(MainParticipantEventArgs(streamId, MainParticipantEventArgs.MainParticipantAction.UPDATE_DOMINANT))
        }
    }

    fun lockMainView(streamId: String?) {
        locked = true
        lockedStreamId = streamId
        updates.onNext(MainParticipantEventArgs(streamId, MainParticipantEventArgs.MainParticipantAction.LOCK_MAIN_VIEW))
    }

    fun setMainViewLock(streamId: String?) {
        if (streamId == null) {
            locked = false
            updates.onNext(MainParticipantEventArgs(null, MainParticipantEventArgs.MainParticipantAction.UNLOCK_MAIN_VIEW))
        }
        else {
            locked = true
            lockedStreamId = streamId
            updates.onNext(MainParticipantEventArgs(streamId, MainParticipantEventArgs.MainParticipantAction.LOCK_MAIN_VIEW))
        }
    }

    /**
     * The locked id and level are kept, so automatic switching resumes against the previous
     * stream's last level.
     */
    fun unlockMainView() {
        locked = false
        updates.onNext(MainParticipantEventArgs(null, MainParticipantEventArgs.MainParticipantAction.UNLOCK_MAIN_VIEW))
    }

    companion object {
    }
}
