package com.solvidor.timetocall.settings.theme

/**
 * The app's own theme choice, applied when the system default is off.
 */
enum class ThemeMode {
    LIGHT_MODE,
    DARK_MODE
}
