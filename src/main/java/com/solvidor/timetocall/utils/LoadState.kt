package com.solvidor.timetocall.utils

/**
 * The load state of a [app.chat.Resource]: the work is running, done, or failed.
 */
enum class LoadState {
    SUCCESS,
    ERROR,
    LOADING
}
