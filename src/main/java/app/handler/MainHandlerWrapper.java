/*
 * Lets code that works through IHandlerWrapper post delayed runnables and cancel them on an
 * Android Handler. The runnables run on the thread of whatever Looper was given.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

import com.solvidor.infrastructure.wrapper.IHandlerWrapper;

/**
 * IHandlerWrapper over a Handler of the given Looper.
 */
public class MainHandlerWrapper implements IHandlerWrapper {
    private final Handler handler;

    public MainHandlerWrapper(Looper looper) {
        // The looper decides which thread runs the posted work; with the main looper, that is the
        // UI thread.
        handler = new Handler(looper);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // Returns false when the Looper is quitting and the runnable was not queued.
        return handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(token);
    }
}
