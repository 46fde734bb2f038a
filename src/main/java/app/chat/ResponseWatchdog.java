package app.chat;

import android.os.Handler;
import android.os.Looper;

import app.logging.LoggerProvider;

/**
 * Logs a warning with the given request id when no response arrives before the timeout.
 */
public class ResponseWatchdog
{   
    /**
     * Posts to the main looper, so the timeout is logged on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks in cancel() can match the posted task.
     */
    private final Runnable timeoutTask = this::onTimeout;
    private String requestId;
        
    private void onTimeout()
    {
        LoggerProvider.getLogger().warn("ResponseWatchdog:" + requestId);
    }

    public void cancel()
    {
        handler.removeCallbacks(timeoutTask);
    }

    public void start(String requestId, int timeoutMillis)
    {
        // Only one request is watched at a time; starting again drops the pending timeout and
        // replaces the request id.
        cancel();        
        this.requestId = requestId;
        handler.postDelayed(timeoutTask, timeoutMillis);
    }
}
