/*
 * Keeps meetings state in a private SharedPreferences file: the last sync time, the first-sync and
 * calls-db flags, the camera-error flag, and the cached room and phone list. The room and phones
 * are stored as Gson JSON strings and read back through a TypeToken. Writes use apply(), so the
 * in-memory value changes at once and the disk write happens later. The constructor gets its
 * Context from InfrastructureManager, which must be ready when an instance is created.
 */
package meetings

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.solvidor.meetings.network.responses.Phone
import com.solvidor.meetings.network.responses.Room
import com.google.gson.reflect.TypeToken
import app.account.InfrastructureManager

class MeetingsPreferences {
    private val prefsFileName = "meetings"
    private val prefs: SharedPreferences =
        InfrastructureManager.getInstance().getContext().getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)

    private val lastSyncTimeKey = "last_meetings_sync_time"
    private val phonesKey = "phones"
    private val isFirstSyncKey = "is_first_sync"
    private val myRoomInfoKey = "my_room_info"
    private val wasDeletedFromCallsDbKey = "was_meetings_deleted_from_calls_db"
    private val shouldShowCameraErrorKey = "should_show_camera_error"

    /**
     * Returns 0 when no sync time has been stored.
     */
    fun getLastSyncTime(): Long = prefs.getLong(lastSyncTimeKey, 0)

    fun setLastSyncTime(time: Long) = prefs.edit().putLong(lastSyncTimeKey, time).apply()

    fun getShouldShowCameraError(): Boolean = prefs.getBoolean(shouldShowCameraErrorKey, false)

    fun setIsFirstSync(isFirstSync: Boolean) {
        prefs.edit().putBoolean(isFirstSyncKey, isFirstSync).apply()
    }

    fun isFirstSync(): Boolean {
        // Defaults to true when the key is absent, including after clearPrefs, so a fresh or
        // cleaned store counts as a first sync.
        return prefs.getBoolean(isFirstSyncKey, true)
    }

    fun clearPrefs() {
        // Removes every key in the file, including the cached room and phones and all the flags.
        prefs.edit().clear().apply()
    }

    fun saveRoom(myRoomInfo: Room) {
        val gson = Gson()
        prefs.edit().putString(myRoomInfoKey, gson.toJson(myRoomInfo)).apply()
    }

    fun getSavedRoom(): Room? {
        val json = prefs.getString(myRoomInfoKey, null)
        return if (json != null) {
            // The TypeToken gives Gson the target type; a missing key returns null without
            // parsing.
            val type = object : TypeToken<Room?>() {}.getType()
            Gson().fromJson<Any>(json, type) as Room?
        } else {
            null
        }
    }

    fun getSavedPhones(): MutableList<Phone?>? {
        val json = prefs.getString(phonesKey, null)

        if (json != null) {
            // The anonymous TypeToken captures the generic list type for Gson; the method returns
            // null when no phones have been saved.
            val type = object : TypeToken<MutableList<Phone?>?>() {}.getType()
            return Gson().fromJson<Any>(json, type) as MutableList<Phone?>?
        }
        return null
    }

    fun savePhones(phones: MutableList<Phone?>?) {
        val json = Gson().toJson(phones)
        prefs.edit().putString(phonesKey, json).apply()
    }

    fun getWasDeletedFromCallsDb(): Boolean {
        return prefs.getBoolean(wasDeletedFromCallsDbKey, false)
    }

    fun setWasDeletedFromCallsDb(wasDeletedFromCallsDbKey: Boolean) {
        // The parameter shadows the key field, so this. selects the stored key name and the
        // parameter supplies the value.
        prefs.edit().putBoolean(this.wasDeletedFromCallsDbKey, wasDeletedFromCallsDbKey).apply()
    }

    fun setShouldShowCameraErrorFlag(shouldShow: Boolean) {
        prefs.edit().putBoolean(shouldShowCameraErrorKey, shouldShow).apply()
    }
}
