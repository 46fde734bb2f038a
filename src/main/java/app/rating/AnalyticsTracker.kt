package app.rating

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.solvidor.timetocall.rateThisCall.RateThisCallFeedbackActivity

/**
 * Feeds finished meetings into the rate prompt: a meeting counts like a successful call, and when
 * it ends the rating screen opens if the prompt is due.
 */
class AnalyticsTracker private constructor(context: Context) {
    private val rateThisCall = RateThisCall(context)

    fun recordMeetingDuration(seconds: Long) {
        rateThisCall.addSuccessfulCall(seconds)
    }

    fun onMeetingFinished(activity: Activity) {
        if (rateThisCall.shouldShowRatePrompt()) {
            activity.startActivity(Intent(activity, RateThisCallFeedbackActivity::class.java))
        }
    }

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun getInstance(context: Context): AnalyticsTracker =
            instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(context.applicationContext).also { instance = it }
            }
    }
}
