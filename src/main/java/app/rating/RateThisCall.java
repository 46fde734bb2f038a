/*
 * Counts successful calls in a private preferences file and decides when to show a rate prompt
 * after a call. addSuccessfulCall adds one to the stored counter when a call meets a
 * remote-configured minimum duration and no prompt falls inside the quiet period.
 * shouldShowRatePrompt returns true in three cases: the always-show preference flag is on, this is
 * a first prompt, or the counter has reached the threshold outside the quiet period. In the last
 * two cases it calls recordRatePromptShown, which stamps the time and resets the counter. The
 * stored last-shown time is zero until the first recorded prompt, and both first-prompt
 * eligibility and the quiet period are derived from it.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;

import remoteconfig.RemoteConfigManager;

import com.solvidor.timetocall.Pref;

import app.chat.VersionInfoManager;

import java.util.Date;

import app.logging.LoggerProvider;
import app.util.DateUtils2;

public class RateThisCall {

    private static String successfulCallsKey = "NUMBER_OF_SUCCESSFUL_CALLS";
    private static String lastShownDateKey = "RATE_THIS_CALL_LAST_SHOWN_DATE";
    private SharedPreferences preferences;

    public RateThisCall(Context context) {
        preferences = context.getSharedPreferences("RATE_THIS_CALL_PREFS", Context.MODE_PRIVATE);
    }

    public void addSuccessfulCall(long callDuration) {
        // callDuration is compared directly with this remote value, default 10.0, so both must use
        // the same unit.
        double minCallDuration = RemoteConfigManager.getInstance().getDouble("MIN_DURATION_OF_SUCCESSFUL_CALL", 10.0, true);
        if (callDuration >= minCallDuration &&
                !isWithinQuietPeriod()) { //Don't count successful calls while the user is within the quiet period after being prompted to rate the app
            SharedPreferences.Editor editor = preferences.edit();
            // Read-increment-write is not atomic, so two calls racing here could both store the
            // same count.
            int callsInfo = preferences.getInt(successfulCallsKey, 0);
            editor.putInt(successfulCallsKey, ++callsInfo).apply();
        }

        // apply() updates the in-memory preferences at once, so this read already shows the new
        // count even if the disk write is still pending.
        LoggerProvider.getLogger().logMessage("RateThisCall:addSuccessfulCall() number of calls = " + preferences.getInt(successfulCallsKey, 0));
    }


    /**
     * A first prompt needs one or more counted calls and no recorded prompt. Once
     * recordRatePromptShown stores a non-zero time, this stays false for good.
     */
    public boolean isEligibleForFirstPrompt() {
        long lastShown = preferences.getLong(lastShownDateKey, 0);
        int numberOfCalls = preferences.getInt(successfulCallsKey, 0);

        return (VersionInfoManager.getInstance().isUpgradeVersion() || VersionInfoManager.getInstance().isFreshInstall()) &&  //An existing or a new user
                numberOfCalls > 0 &&    //Already made at least 1 successful call
                lastShown == 0; //Didn't get prompted to rate the app
    }

    public boolean hasReachedCallThreshold() {
        // The counter restarts at 0 after each recorded prompt, so with the default of 5 the fifth
        // counted call after a prompt reaches the threshold.
        long repeatCallsRatePrompt = RemoteConfigManager.getInstance().getLong("RATE_EACH_NUM_OF_CALLS", 5L, true);
        int calls = preferences.getInt(successfulCallsKey, 0);
        return calls >= repeatCallsRatePrompt;
    }

    public void recordRatePromptShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(lastShownDateKey, new Date().getTime());
        editor.putInt(successfulCallsKey, 0);
        editor.apply();
    }


    public boolean shouldShowRatePrompt() {
        // The always-show path records nothing: the counter and last-shown time are left
        // unchanged.
        if (Pref.getInstance().isAlwaysRateThisCall()) {
            return true;
        }
        // Short-circuit order matters. A first prompt skips the quiet-period check, and recording
        // it makes the first-prompt branch false on later calls.
        if (isEligibleForFirstPrompt() || (hasReachedCallThreshold() && !isWithinQuietPeriod())) {
            recordRatePromptShown();
            return true;
        }

        LoggerProvider.getLogger().logMessage("RateThisCall:shouldShowAlert() didn't show rate us popup");
        return false;
    }

    public boolean isWithinQuietPeriod() {
        final long lastShown = preferences.getLong(lastShownDateKey, 0);
        final long hours = RemoteConfigManager.getInstance().getLong("DONT_SHOW_RATE_IN_HOURS", 24L, true);

        return isWithinHours(lastShown, hours);
    }

    public boolean isWithinHours(long lastShown, long hours) {
        // Zero means no prompt was ever recorded, so there is no quiet period.
        if (lastShown == 0) return false;

        // With exactly 24 hours the check is delegated to DateUtils2.isSameDay with the current
        // time, not an elapsed-time test. Any other value uses the hour arithmetic below.
        if (hours == 24) {
            return DateUtils2.isSameDay(lastShown, new Date().getTime());
        }

        // Integer division truncates to whole hours. With hours = 2, a prompt 90 minutes ago gives
        // 5400000 / 3600000 = 1 < 2, so it is quiet. At exactly 120 minutes it gives 2 < 2, which
        // is false.
        return (new Date().getTime() - lastShown) / 3600000L < hours;
    }
}
