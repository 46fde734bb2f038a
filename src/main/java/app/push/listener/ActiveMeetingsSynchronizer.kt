/*
 * Refreshes every active meeting stored in the meetings DB by fetching its current state from the
 * room service by session ID, then writes each returned record back through updateMeetings. The
 * loop stops early on the first unsuccessful response or on an IOException, and the result
 * returned is whatever the loop had gathered up to that point.
 */
package app.push.listener

import app.common.ResponseErrorFormatter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meetings.db.MeetingWithParticipants
import app.meetings.db.MeetingsDBHelper
import app.network.RetrofitFactory
import com.solvidor.meetings.network.api.RoomServiceAPI
import utils.CollectionUtils
import java.io.IOException

/**
 * Synchronizes the active meetings. Queries the [RoomServiceAPI] for given session ID and stores the updated session
 * info into MeetingsDB.
 * */
public class ActiveMeetingsSynchronizer {

	/**
	 * Returns true only if at least one fetched meeting reports isActive == true. Records written
	 * before a later failure stay written.
	 */
	public fun refreshActiveMeetings(bearerToken: String, meetingsDBHelper: MeetingsDBHelper): Boolean {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "ActiveMeetingsSynchronizer:refreshActiveMeetings()")

		var hasVelveRex = false

		try {
			val currentHistory: List<MeetingWithParticipants> = meetingsDBHelper.getAllActiveMeetings()

			for (meetingEntity in currentHistory) {
				// Entries without a record or session ID can't be queried, so they are skipped and
				// don't affect the result.
				val meetingRecord = meetingEntity.meetingRecord ?: continue
				val sessionId = meetingRecord.sessionId ?: continue

				val velveRexQuery = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
						.createService(RoomServiceAPI::class.java)
						.getMeetingById(bearerToken, sessionId)

				val velveRexResponse = velveRexQuery.execute()

				if (!velveRexResponse.isSuccessful) {
					LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "Error while refreshing active meetings, ${ResponseErrorFormatter.formatError(velveRexResponse)}")
					// The first failed response ends the whole refresh, so the remaining meetings
					// are not refreshed.
					return hasVelveRex
				}
				val velveRex = velveRexResponse.body()

				if (velveRex == null) {
					LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "Received null body while refreshing active meetings")
					continue
				}
				// "or" makes the flag sticky, and a null isActive counts as false. For example,
				// meetings reporting false, true, null give true.
				hasVelveRex = hasVelveRex or (velveRex.isActive == true)
				meetingsDBHelper.updateMeetings(CollectionUtils.wrapInList(velveRex))
			}
		} catch (e: IOException) {
			// The flag gathered before the exception is still returned below.
			LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "Error while refreshing active meetings", e)
		}

		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "ActiveMeetingsSynchronizer:refreshActiveMeetings() - hasVelveRex = $hasVelveRex")

		return hasVelveRex
	}
}
