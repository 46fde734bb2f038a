/*
 * Runs work and posts bus events on the main thread: a call already on the main thread executes at
 * once, while a call from any other thread is handed to a Handler on the main looper to run later.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.events.AppSingleton;

public class MainThreadPoster {
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread created
     * this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void runOnMainThread(@NonNull final Runnable runnable) {
        // Running directly on the main thread avoids a delay and keeps call order; from another
        // thread the runnable waits behind messages already queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void postEvent(@NonNull final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppSingleton.getInstance().getBus().post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppSingleton.getInstance().getBus().post(event);
                }
            });
        }
    }
}
