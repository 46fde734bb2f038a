package app.missedcalls;

/**
 * Told by MissedCallsNotifications after a background refresh or mark-all-as-read has run.
 */
interface MissedCallsCallback {

    void markAllAsRead();

    void refresh();
}
