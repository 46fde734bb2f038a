/*
 * Moves the account's push registrations to the provider chosen by the use_pushme_v2 remote config
 * flag. When the flag is on, only pushme stays registered. When it is off, PI push is registered
 * and pushme is updated for that mode. executeIfNeeded compares the current registrations with the
 * flag and enqueues a single unique job that needs a network connection. The local broadcast after
 * a remote config fetch re-runs that check, but only once registerReceiver has been called. doWork
 * performs the registration calls on WorkManager's background thread and returns failure as soon
 * as any step fails.
 */
package com.solvidor.timetocall.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import remoteconfig.RemoteConfigManager;

import com.solvidor.api.account.IAccountData;
import com.solvidor.timetocall.SolvidorMobile;

import java.util.concurrent.TimeUnit;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.push.registration.PushTokenRegistrar;
import app.push.registration.VbsFirebaseRegistrationManager;
import account.AccountManager;

public class UpdatePushProviderWorker extends Worker {

    public UpdatePushProviderWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    public static void executeIfNeeded() {
        if (!isUpdateNeeded()) {
            LoggerProvider.getLogger().logMessage("UpdatePushProviderWorker:executeIfNeeded() not needed");
            return;
        }
        IAccountData session = AccountManager.getInstance().getSession();
        if (session == null || !session.isRegistered()) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdatePushProviderWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
                .addTag("tag_update_push_providers")
                .build();
        // KEEP ignores a new request while one with the same unique name is still pending or
        // running, so repeated triggers such as several config fetches don't stack jobs.
        WorkManager.getInstance(SolvidorMobile.getInstance())
                .beginUniqueWork("update_push_provider_work_name", ExistingWorkPolicy.KEEP, request)
                .enqueue();
    }

    /**
     * Checks whether the current push registrations do not match the provider selected by remote config.
     */
    private static boolean isUpdateNeeded() {
        IAccountData session = AccountManager.getInstance().getSession();
        if (session == null || !session.isRegistered())
            return false;

        boolean isPushMeV2Enabled = isPushMeV2Enabled();
        // With v2 on, the wanted state is PI push off and pushme on, so a mismatch in either one
        // means an update; e.g. PI push on and pushme on gives true.
        if (isPushMeV2Enabled)
            return VbsFirebaseRegistrationManager.getInstance().isPiPushEnabled() || !VbsFirebaseRegistrationManager.getInstance().isPushmeEnabled();

        // With v2 off, the wanted state is the mirror image: PI push on and pushme off.
        return !VbsFirebaseRegistrationManager.getInstance().isPiPushEnabled() || VbsFirebaseRegistrationManager.getInstance().isPushmeEnabled();
    }

    public static boolean isPushMeV2Enabled() {
        return RemoteConfigManager.getInstance().getBoolean("use_pushme_v2", true, true);
    }


    /**
     * Kept in a static field so the same receiver instance is the one registered with
     * LocalBroadcastManager.
     */
    private static final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            executeIfNeeded();
        }
    };

    public static void registerReceiver(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter("ACTION_REMOTE_CONFIG_ON_FETCH_COMPLETE"));
    }

    @NonNull
    @Override
    public Result doWork() {
        LoggerProvider.getLogger().logWarning(Logger2.LogCategory.GENERAL, "UpdatePushProviderWorker:doWork()");
        boolean isPushMeV2Enabled = isPushMeV2Enabled();
        // With v2 off, PI push must be registered first; if that registration fails, the job stops
        // before pushme is touched.
        if (!isPushMeV2Enabled) {
            if (!VbsFirebaseRegistrationManager.getInstance().isPiPushEnabled()) {
                if (!new PushTokenRegistrar().registerPiPush()) {
                    LoggerProvider.getLogger().warn("UpdatePushProviderWorker:doWork() registerPiPush failed");
                    return Result.failure();
                }
            }
            // Also logged when PI push was already registered and no registration call was made.
            LoggerProvider.getLogger().logInfo("UpdatePushProviderWorker:doWork() registerPiPush successful");
        }

        // Pushme is updated in both modes. With v2 on, PI push is then unregistered, and the job
        // succeeds only if that step also works.
        if (new PushTokenRegistrar().updatePushme(isPushMeV2Enabled)) {
            LoggerProvider.getLogger().logInfo("UpdatePushProviderWorker:doWork() update pushme successful");
            if (isPushMeV2Enabled) {
                if (new PushTokenRegistrar().unRegisterPiPush()) {
                    LoggerProvider.getLogger().logInfo("UpdatePushProviderWorker:doWork() unregisterPiPush successful");
                    return Result.success();
                } else {
                    LoggerProvider.getLogger().warn("UpdatePushProviderWorker:doWork() unregisterPiPush failed");
                    return Result.failure();
                }
            }
            return Result.success();

        } else {
            LoggerProvider.getLogger().warn("UpdatePushProviderWorker:doWork() update pushme failed");
            return Result.failure();
        }
    }
}
