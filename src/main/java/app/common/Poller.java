package app.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Responsible for executing and cancelling calls to execute Supplier actions.
 */
public interface Poller {
    /**
     * Runs pollingAction every intervalMillis until cancel() is called.
     */
    void poll(Function0<Unit> pollingAction, long intervalMillis);
    void cancel();
}
