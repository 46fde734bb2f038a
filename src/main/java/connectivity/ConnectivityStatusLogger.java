/*
 * Writes connectivity status changes to the app log, delaying and deduplicating them. Updates
 * arrive from the manager's LiveData on the main thread. onStatusChanged keeps the pending status
 * in currentStatus and schedules logTask on a main-looper Handler; logStatus then writes it and
 * moves it into loggedStatus. Only changes away from the last logged status are written, and only
 * while the app is in the foreground and a session is logged in.
 */
package connectivity;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvidor.timetocall.SolvidorMobile;

import account.AccountManager;
import connectivity.ConnectivityStatusManager.ConnectivityStatus;
import app.logging.LoggerProvider;

import java.util.Locale;

class ConnectivityStatusLogger {
    private ConnectivityStatus currentStatus;
    private ConnectivityStatus loggedStatus;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable logTask = this::logStatus;
    private final Observer<ConnectivityStatusManager.StatusUpdate> statusObserver = this::onStatusChanged;

    ConnectivityStatusLogger(@NonNull MutableLiveData<ConnectivityStatusManager.StatusUpdate> statusData) {
        // LiveData.observeForever must be called on the main thread, so the subscription is posted
        // to the main looper instead of running on the constructor's calling thread.
        handler.post(() -> observeData(statusData));
    }

    private void observeData(MutableLiveData<ConnectivityStatusManager.StatusUpdate> statusData) {
        statusData.observeForever(statusObserver);
    }

    private void logStatus() {
        LoggerProvider.getLogger().logDebugFormatted(
                "ConnectivityStatusLogger:logRunnable currentConnectivityStatus=%s lastLoggedInfoLoggedConnectivityStatus=%s",
                currentStatus,
                loggedStatus);

        // If any condition fails, the pending status stays in currentStatus. A later update with
        // that same value is then ignored, so nothing is retried until a different status arrives.
        if (isInForeground() && currentStatus != loggedStatus && isLoggedIn()
        ) {
            String msg = String.format(Locale.ENGLISH, "ConnectivityStatusLogger:logRunnable() status=%s", currentStatus);

            // NONE is logged at info level and every other status as a warning.
            if(ConnectivityStatus.NONE.equals(currentStatus)) {
                LoggerProvider.getLogger().logInfo(msg);
            } else {
                LoggerProvider.getLogger().warn(msg);
            }
            loggedStatus = currentStatus;
            // Clearing the pending value means the next update is compared only against
            // loggedStatus.
            currentStatus = null;
        }
    }

    private boolean isInForeground() {
        return SolvidorMobile.getInstance().getLifecycleCallbacks().isAppInForeground();
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().getSession() != null && AccountManager.getInstance().getSession().isLoggedIn();
    }

    private void onStatusChanged(ConnectivityStatusManager.StatusUpdate statusUpdate) {
        LoggerProvider.getLogger().logDebugFormatted(
                "ConnectivityStatusLogger:observer connectivityStatus=%s currentConnectivityStatus=%s lastLoggedInfoLoggedConnectivityStatus=%s",
                statusUpdate.getStatus(),
                currentStatus,
                loggedStatus);

        // Example: NO_CALLS_SERVICE arrives and is scheduled for 3000 ms. If NONE follows within
        // that time, the pending task is cancelled. When NONE is also the last logged status,
        // nothing is rescheduled, so the short outage is never logged.
        if (statusUpdate.getStatus() != currentStatus) {
            handler.removeCallbacks(logTask);
            currentStatus = null;
            if(statusUpdate.getStatus() != loggedStatus) {
                currentStatus = statusUpdate.getStatus();
                // no calls service is logged after 3s, other statuses immediately
                final boolean isNoCallsService = ConnectivityStatus.NO_CALLS_SERVICE.equals(currentStatus);
                handler.postDelayed(logTask, isNoCallsService ? 3000 : 0);
            }
        }
    }
}
