/*
 * Holds the meetings dial-in phones keyed by display name. The map is filled first from the phones
 * saved in preferences and replaced when the room service answers. sync starts an asynchronous
 * request with this object as its callback. A successful non-empty answer is saved back to
 * preferences before it refills the map, and any other outcome is only logged, leaving the map as
 * it was.
 */
package me

import app.common.ResponseErrorFormatter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.responses.Phone
import meetings.MeetingsPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the meetings dial-in phones: the saved list at first, then what the room service answers.
 * phones maps each phone's display name (a country) to the phone.
 */
class PhoneSync(private val meetingsPrefs: MeetingsPreferences) : Callback<List<Phone?>?> {

    /**
     * LinkedHashMap keeps the list's order; phones that share a display name keep only the last
     * one, at the first one's position.
     */
    val phones: MutableMap<String?, Phone?> = LinkedHashMap()

    init {
        meetingsPrefs.getSavedPhones()?.let { fill(it) }
    }

    private fun fill(list: List<Phone?>) {
        phones.clear()
        list.filterNotNull().forEach { phones[it.displayName] = it }
    }

    fun sync() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "PhoneSync:sync()")
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(RoomServiceAPI::class.java)
            .getPhones().enqueue(this)
    }

    override fun onResponse(call: Call<List<Phone?>?>, response: Response<List<Phone?>?>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            meetingsPrefs.savePhones(body.toMutableList())
            fill(body)
        } else {
            LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "PhoneSync: " + ResponseErrorFormatter.formatError(response))
        }
    }

    override fun onFailure(call: Call<List<Phone?>?>, t: Throwable) {
        LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "PhoneSync: failure", t)
    }
}
