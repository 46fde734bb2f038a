/*
 * Wraps a Kotlin function so it can be posted as a Runnable.
 */
package app.common

class InvokeRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }

}
