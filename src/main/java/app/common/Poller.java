package app.common;

import functions.Supplier;

import types.Unit;

/**
 * Responsible for executing and cancelling calls to execute Supplier actions.
 */
public interface Poller {
    /**
     * Runs pollingAction every intervalMillis until cancel() is called.
     */
    void poll(Supplier<Unit> pollingAction, long intervalMillis);
    void cancel();
}
