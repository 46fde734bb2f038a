/*
 * Initialization and user-id hooks that accept their arguments and do nothing.
 */
package app.chat

import android.app.Application

object AppInitializer {
    fun initialize(
        application: Application,
    ) {
        // NOOP
    }

    fun setUserId(userId: String) {
        // NOOP
    }
}
