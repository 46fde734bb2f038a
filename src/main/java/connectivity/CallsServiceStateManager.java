/*
 * Tracks whether the calls service is registered and passes that boolean on to listeners. The
 * first listener added subscribes this singleton to the app event bus. Each later SIP registration
 * notification re-reads the registration state from CallsManager and pushes it to every listener
 * in the order they were added.
 */
package connectivity;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.solvidor.calls.CallsManager;

import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class CallsServiceStateManager {

    private final List<StateListener> listeners;

    private static CallsServiceStateManager instance;

    public static CallsServiceStateManager getInstance() {
        if(instance == null) {
            instance = new CallsServiceStateManager();
        }
        return instance;
    }

    private CallsServiceStateManager() {
        this.listeners = new ArrayList<>();
    }

    private boolean isCallsServiceOn() {
        return CallsManager.getInstance().isRegistered();
    }

    public void addListener(@NonNull StateListener listener) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "CallsServiceStateManager:register() listener: " + listener);

        // Bus registration happens only while the list is empty, and nothing in this class removes
        // listeners, so it runs once, on the first add.
        if(listeners.isEmpty()) {
            registerForEvents();
        }

        // The new listener receives the current state synchronously before it is stored, so it
        // does not wait for the next bus event. A listener added twice is called twice per event.
        listener.onServiceStateChanged(isCallsServiceOn());

        listeners.add(listener);
    }

    @VisibleForTesting
    void registerForEvents() {
        AppSingleton.getInstance().getBus().register(this);
    }

    @Subscribe
    public void onSipConnectionRegistrationStatusChanged(CallsManager.SipConnectionRegistrationChangedNotification data) {
        // The notification's payload is ignored. The state is queried again so that listeners see
        // the registration value at delivery time.
        boolean lastTorsarixState = isCallsServiceOn();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "CallsServiceStateManager:onSipConnectionRegistrationStatusChanged() lastTorsarixState: " + lastTorsarixState);

        for(StateListener listener : listeners) {
            listener.onServiceStateChanged(lastTorsarixState);
        }
    }

    public interface StateListener {

        void onServiceStateChanged(boolean isCallsServiceOn);
    }
}
