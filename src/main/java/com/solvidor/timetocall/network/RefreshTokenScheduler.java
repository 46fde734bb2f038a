package com.solvidor.timetocall.network;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solvidor.timetocall.SolvidorMobile;

import java.util.concurrent.TimeUnit;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * class that schedules the token refresh
 */
public class RefreshTokenScheduler {
    private final static String SCHEDULER_NAME = "RefreshTokenScheduler";

    /**
     * get trigger time
     * @param millis the time in milliseconds
     * @param scheduleFactor schedule factor
     * @return the time multiplied by the schedule factor
     */
    private long getTriggerTimeInMillis(long millis, float scheduleFactor) {
        // The cast truncates toward zero. For example, 900000 ms * 0.9f = 810000 ms, so the run
        // comes at 90% of the window.
        long res = (long) (millis * scheduleFactor);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                "RefreshTokenScheduler:getTriggerTimeInMillis() res: " + res);
        return res;
    }

    /**
     * method to cancel scheduler
     */
    public void cancelScheduler() {
        // Cancels the request queued under this unique name.
        WorkManager.getInstance(SolvidorMobile.getInstance().getApplicationContext())
                .cancelUniqueWork(RefreshTokenScheduler.SCHEDULER_NAME);
    }

    /**
     * method to schedule the token refresh work
     * @param tokenExpiresInMillis the time in milliseconds until the token expires
     * @param scheduleFactor schedule factor
     */
    public void schedule(long tokenExpiresInMillis, float scheduleFactor) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACCOUNT, "RefreshTokenScheduler:schedule() " +
                        "invoked. Offset: " + tokenExpiresInMillis + ", Factor: " + scheduleFactor);
        long TRIGGER_TIME = getTriggerTimeInMillis(tokenExpiresInMillis, scheduleFactor);
        // The work waits for a connected network, so the actual run can come later than the
        // initial delay.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest
                .Builder(RefreshTokenWorker.class)
                .addTag(RefreshTokenScheduler.SCHEDULER_NAME)
                .setInitialDelay(TRIGGER_TIME, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        // REPLACE cancels pending work of the same name, so only the newest request stays
        // scheduled.
        WorkManager.getInstance(SolvidorMobile.getInstance().getApplicationContext())
                .beginUniqueWork(RefreshTokenScheduler.SCHEDULER_NAME, ExistingWorkPolicy.REPLACE,
                        myWorkRequest).enqueue();
    }
}
