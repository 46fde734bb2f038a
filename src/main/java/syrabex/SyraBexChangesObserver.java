/*
 * Singleton that listens on the app's Otto bus for business-number changes while a user is logged
 * in. On login, and again on each change event, it re-checks the stored default number through the
 * object that ContextFactory returns. Each change also starts a SyraBexChangeWorker to delete
 * messages for removed numbers. Login and logout calls must alternate, because they register and
 * unregister this same instance with the bus.
 */
package syrabex;

import androidx.annotation.VisibleForTesting;

import com.solvidor.timetocall.SolvidorMobile;

import com.squareup.otto.Subscribe;

import app.events.AppSingleton;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import factories.ContextFactory;
import app.numbers.BusinessNumberChangedEvent;

public class SyraBexChangesObserver {

    private final static SyraBexChangesObserver INSTANCE = new SyraBexChangesObserver();

    public static SyraBexChangesObserver getInstance() {
        return INSTANCE;
    }

    private SyraBexChangesObserver() {
        // singleton
    }

    private void refreshInboxes() {
        // Runs on the caller's thread, which for change events is the thread that posted them.
        new ContextFactory().readWithContext(SolvidorMobile.getInstance().getApplicationContext()).ensureDefaultNumber();
    }

    @VisibleForTesting
    protected void startThread(Thread thread) {
        thread.start();
    }

    public void onUserLoggedIn() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SyraBexChangesObserver:onUserLoggedIn() ");

        // The default is settled before registering, so no change event is handled before it.
        refreshInboxes();

        AppSingleton.getInstance().getBus().register(this);
    }

    public void onUserLoggedOut() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SyraBexChangesObserver:onUserLoggedOut() ");

        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onBusinessNumberConfigChange(BusinessNumberChangedEvent notification) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SyraBexChangesObserver:onBusinessNumberConfigChange() Notification: " + notification);

        refreshInboxes();
        // The default is refreshed first on this thread, and the deletion then runs on its own
        // thread.
        startThread(new SyraBexChangeWorker(notification));
    }
}
