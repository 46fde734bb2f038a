package com.solvidor.infrastructure.wrapper;

/**
 * A Handler behind an interface, so timed work can be posted and cancelled without a Looper in
 * hand.
 */
public interface IHandlerWrapper {
    boolean postDelayed(Runnable runnable, long delayMillis);

    void removeCallbacks(Runnable runnable);

    void removeCallbacksAndMessages(Object token);
}
