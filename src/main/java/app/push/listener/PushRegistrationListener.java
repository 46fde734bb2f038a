/*
 * Declares a listener callback that receives a RecentCallsManager.RecentCallsCallback.
 */
package app.push.listener;

import app.calllog.RecentCallsManager;

public interface PushRegistrationListener {
    void onRegistrationResult(RecentCallsManager.RecentCallsCallback callback);
}
