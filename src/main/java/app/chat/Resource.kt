package app.chat

import com.solvidor.timetocall.utils.LoadState

/**
 * A generic holder of data together with its load state and an optional message.
 *
 * @param status load state of the data
 * @param data the data, if any
 * @param message an optional message
 */
data class Resource<T>(
    val status: LoadState,
    val data: T?,
    val message: String?
) {
    /**
     * success always has a null message. loading and error keep the given message, and data may be
     * null in any state.
     */
    companion object {
        fun <T> success(data: T?) =
            Resource(LoadState.SUCCESS, data, null)

        fun <T> loading(data: T?, message: String?) = Resource(LoadState.LOADING, data, message)

        fun <T> error(data: T?, message: String?) =
            Resource(LoadState.ERROR, data, message)
    }

}
