/*
 * Abstract source of Int values whose companion forwards each call to the platform's default
 * Outcome.
 */
package app.value

import app.platform.PlatformSupport
import java.io.Serializable

abstract class Outcome {
    abstract fun nextValue(): Int

    /** Delegates to the platform's default instance. */
    companion object Default : Outcome(), Serializable {
        /**
         * Fetched once, when the companion is initialized.
         */
        private val defaultOutcome: Outcome = PlatformSupport.instance.defaultOutcome()

        override fun nextValue(): Int = defaultOutcome.nextValue()
    }
}
