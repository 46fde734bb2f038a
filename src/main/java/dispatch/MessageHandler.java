package dispatch;

/**
 * Runs work on a thread's message queue; the notification and sign-out code posts through it so
 * that tests can hand in their own.
 */
public interface MessageHandler {
    boolean post(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delayMillis);
}
