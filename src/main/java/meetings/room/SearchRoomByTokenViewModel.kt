/*
 * Looks up a meeting room by its room token and reports one result as LiveData. Guests call a
 * guest endpoint with the bare token. Signed-in users call the account endpoint with a bearer
 * header built from the current account's access token. HTTP status and network errors are mapped
 * to MeetingRoomResult values.
 */
package meetings.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.account.InfrastructureManager
import app.common.ResponseErrorFormatter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import app.network.RetrofitFactory.Environment2
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.responses.Room
import com.solvidor.meetings.rooms.MeetingRoomResult
import kotlinx.coroutines.Dispatchers
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

open class SearchRoomByTokenViewModel : ViewModel(){

    /**
     * The liveData builder runs on Dispatchers.IO, which keeps the blocking execute() call off the
     * main thread.
     */
    open fun searchRoomByToken(token: String, isGuest: Boolean): LiveData<SearchRoomByToken> = liveData(Dispatchers.IO) {
        try {
            val retrofitCall: Call<Room>
            if (isGuest) {
                val retrofitApi = RetrofitFactory.getClientWithAuth(Environment2.GUEST, false).createService(RoomServiceAPI::class.java)
                retrofitCall = retrofitApi.getRoomByRoomTokenGuest(token)
            } else {
                val retrofitApi = RetrofitFactory.getClient(Environment2.UCaaS).createService(RoomServiceAPI::class.java)
                val accountData = InfrastructureManager.getInstance().accountData
                val bearerToken = "bearer " + accountData.accessToken
                retrofitCall = retrofitApi.getRoomByRoomToken(bearerToken, token)
            }
            // Synchronous call, so the IOException catch below sees connection failures directly.
            val response: Response<Room> = retrofitCall.execute()
            if (response.isSuccessful) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS,"SearchRoomByTokenViewModel: Success")
                // The body may still be null on a 2xx response and is passed through as is.
                emit(SearchRoomByToken(MeetingRoomResult.SUCCESS, response.body()))
            } else {
                when {
                    // Only 404 means not found. Any other error status, such as 500, becomes
                    // ERROR.
                    response.code() == 404 ->{
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS,"SearchRoomByTokenViewModel: Meeting not found")
                        emit(SearchRoomByToken(MeetingRoomResult.MEETING_NOT_FOUND_ERROR, null))
                    }
                    else -> {
                        LoggerProvider.getLogger().logError(
                            LogCategory.MEETINGS,
                            "SearchRoomByTokenViewModel: Error " + ResponseErrorFormatter.formatError(response)
                        )
                        emit(SearchRoomByToken(MeetingRoomResult.ERROR, null))
                    }
                }

            }
        } catch (e: IOException) {
            LoggerProvider.getLogger().logError(LogCategory.MEETINGS,"SearchRoomByTokenViewModel: IOException")
            emit(SearchRoomByToken(MeetingRoomResult.NETWORK_ERROR, null))
        }
    }

}
