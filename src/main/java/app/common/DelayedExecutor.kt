/*
 * Runs callbacks after a delay on its own background handler thread, and can drop every pending
 * callback at once.
 */
package app.common

import android.os.Handler
import android.os.HandlerThread

class DelayedExecutor : Poller {

    private val handlerThread = HandlerThread("DelayedExecutionHandler")
    private val handler: Handler

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    override fun poll(function: () -> Unit, delay: Long) {
        handler.postDelayed(InvokeRunnable(function), delay)
    }

    override fun cancel() {
        // A null token removes all queued callbacks, including ones posted by other code on this
        // handler.
        handler.removeCallbacksAndMessages(null)
    }

}
