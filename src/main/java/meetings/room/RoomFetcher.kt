/*
 * Wraps the blocking lookup of the user's own room meeting in an Observable that runs on the IO
 * scheduler and emits an empty Optional when the lookup returns null.
 */
package meetings.room

import app.meetings.db.MeetingWithParticipants
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import meetings.MeetingsHandler2
import java.util.Optional

class RoomFetcher(private val meetingsHandler: MeetingsHandler2) {

    fun fetchCurrentRoom(): Observable<Optional<MeetingWithParticipants>> = Observable.fromCallable {
        Optional.ofNullable(meetingsHandler.getMyRoomMeeting())
    }.subscribeOn(Schedulers.io())
}
