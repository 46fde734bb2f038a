/*
 * Handler that attaches the second exception as suppressed onto the cause.
 */
package exceptions

import al.a_2

open class SuppressingExceptionHandler : a_2() {
    override fun a(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
