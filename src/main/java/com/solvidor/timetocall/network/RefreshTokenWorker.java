/*
 * Runs as background work that renews the session's access token while the user is logged in, then
 * schedules its own next run through RefreshTokenScheduler, so refreshes keep following each
 * other. Each run tries the refresh up to three times and uses the returned expiry to set the
 * delay before the next run. It reports success after the first attempt that completes. A
 * logged-out session, or three failed attempts, reports failure and schedules nothing from here.
 */
package com.solvidor.timetocall.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solvidor.vbs.account.network.login.UCaaSAuthResponse;

import account.AccountManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * class that refreshes the token in the background
 */
public class RefreshTokenWorker extends Worker {
    /**
     * Shared by every worker instance; the scheduler holds no instance state, and its requests are
     * kept unique by WorkManager's work name.
     */
    private static final RefreshTokenScheduler refreshTokenScheduler = new RefreshTokenScheduler();
    private final static int NUM_OF_RETRIES = 3;
    /**
     * The next run is set at 90% of the token lifetime so the refresh lands before expiry; a
     * 3600-second token gives a delay of 3,240,000 ms.
     */
    private final static float SCHEDULE_FACTOR = 0.9f;

    public RefreshTokenWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "RefreshTokenWorker:doWork() invoked. ");
        if (AccountManager.getInstance().getSession().isLoggedIn()) {
            // Attempts follow each other with no pause; any exception, including a non-numeric
            // expiry rejected by parseLong, uses up one attempt.
            for (int i = 0; i < NUM_OF_RETRIES; i++){
                try {
                    UCaaSAuthResponse authResponse = AccountManager.getInstance()
                            .getSession().refreshAccessToken();

                    // expiry is given in seconds; default to 15 minutes
                    long tokenExpiresInMs = authResponse == null ? 60 * 15L :
                            Long.parseLong(authResponse.getExpiresIn());

                    // Converts seconds to milliseconds; the 15-minute default becomes 900,000 ms.
                    long tokenExpiresInMillis = tokenExpiresInMs * 1000;
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                            "RefreshTokenWorker:doWork() Next token expires in : " +
                                    tokenExpiresInMs);
                    // This replaces the work this worker runs in, so the next refresh stays
                    // scheduled whatever this run returns.
                    refreshTokenScheduler.schedule(tokenExpiresInMillis, SCHEDULE_FACTOR);
                    return Result.success();
                } catch (Exception e) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                            "RefreshTokenWorker:doWork() exception: " + e);
                }
            }
        }

        return Result.failure();
    }
}
