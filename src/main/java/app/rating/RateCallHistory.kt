package app.rating

import android.content.Context
import android.content.SharedPreferences
import remoteconfig.RemoteConfigManager

/**
 * Keeps the duration of the last ended call. The rate prompt is held back after a call shorter
 * than the minimum duration of a successful call (the same remote setting RateThisCall counts with).
 */
class RateCallHistory private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("RATE_CALL_HISTORY_PREFS", Context.MODE_PRIVATE)

    fun recordDuration(durationSeconds: Long) {
        preferences.edit().putLong(LAST_DURATION_KEY, durationSeconds).apply()
    }

    fun isRatePromptBlocked(context: Context): Boolean {
        val minDuration = RemoteConfigManager.getInstance().getDouble("MIN_DURATION_OF_SUCCESSFUL_CALL", 10.0, true)
        val last = preferences.getLong(LAST_DURATION_KEY, -1L)
        return last < 0 || last < minDuration
    }

    companion object {
        private const val LAST_DURATION_KEY = "LAST_CALL_DURATION"

        @Volatile
        private var instance: RateCallHistory? = null

        fun getInstance(context: Context): RateCallHistory =
            instance ?: synchronized(this) {
                instance ?: RateCallHistory(context.applicationContext).also { instance = it }
            }
    }
}
