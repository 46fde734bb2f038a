/*
 * Keeps the user's own room data in sync. sync() first loads the saved room from preferences into
 * room, then asynchronously requests fresh details with the account's bearer token and external
 * id. This object receives the Retrofit callbacks itself. A successful non-null response is
 * persisted and then re-read into room. Failures and error responses are only logged, so the
 * cached value stays in place.
 */
package meetings.room

import app.common.ResponseErrorFormatter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import app.network.RetrofitFactory.Environment2
import com.solvidor.api.account.IAccountData
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.responses.Room
import meetings.MeetingsPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Helper class that updates my room information asynchronously.
 */
class MyRoomSynchronizer internal constructor(
    private val meetingsSharedPref: MeetingsPreferences,
    private val iAccountData: IAccountData
) : Callback<Room> {

    /**
     * Get room, if it's available
     * @return cached (if available) or null
     */
    var room: Room? = null
        private set

    /**
     * Asynchronously refreshes my room data
     */
    fun sync() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MyRoomSynchronizer:getMyRoomInfo()")
        // Loading the saved copy first means room holds the last known value while the request is
        // pending.
        room = meetingsSharedPref.getSavedRoom()
        val token = "bearer " + iAccountData.accessToken
        val retrofitApi = RetrofitFactory.getClient(Environment2.UCaaS).createService(RoomServiceAPI::class.java)
        val call: Call<Room> = retrofitApi.getMyRoomDetails(token, iAccountData.externalId)
        // Passing this routes the result to onResponse or onFailure below.
        call.enqueue(this)
    }

    override fun onFailure(call: Call<Room>, error: Throwable) {
        LoggerProvider.getLogger()
            .logErrorWithException(LogCategory.MEETINGS, "MyRoomSynchronizer:failure error while getting my room details ", error)
    }

    override fun onResponse(call: Call<Room>, response: Response<Room>) {
        // Non-2xx responses leave both the stored and the in-memory room unchanged.
        if (!response.isSuccessful) {
            LoggerProvider.getLogger().logError(
                LogCategory.MEETINGS,
                "MyRoomSynchronizer: error while getting my room details, "
                    + ResponseErrorFormatter.formatError(response)
            )
            return
        }
        val roomRes: Room? = response.body()
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MyRoomSynchronizer:success RoomRes = $roomRes")
        if (roomRes != null) {
            meetingsSharedPref.saveRoom(roomRes)
            // Re-read from storage, so room always matches what was actually persisted.
            this.room = meetingsSharedPref.getSavedRoom()
        }
    }
}
