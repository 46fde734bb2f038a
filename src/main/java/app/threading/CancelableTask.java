package app.threading;

/**
 * Can be canceled in different scenarios.
 */
public abstract class CancelableTask implements Runnable {
    /**
     * volatile so that a cancel() from another thread is seen by the thread running the task.
     */
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
