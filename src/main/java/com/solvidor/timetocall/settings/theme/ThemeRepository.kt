/*
 * Stores the theme mode by its enum name, and the follow-system flag, in the private
 * theme_settings preferences file.
 */
package com.solvidor.timetocall.settings.theme

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Keeps the theme choice in the app's preferences: the chosen mode and whether the system default
 * is followed instead.
 */
class ThemeRepository @Inject constructor(@ApplicationContext context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * With nothing stored, this gives LIGHT_MODE. A stored name that matches no ThemeMode makes
     * valueOf throw IllegalArgumentException.
     */
    fun loadMode(): ThemeMode =
        ThemeMode.valueOf(preferences.getString(KEY_MODE, ThemeMode.LIGHT_MODE.name)!!)

    fun saveMode(mode: ThemeMode) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putString(KEY_MODE, mode.name).apply()
    }

    fun loadSystemDefault(): Boolean = preferences.getBoolean(KEY_SYSTEM_DEFAULT, false)

    fun saveSystemDefault(systemDefault: Boolean) {
        preferences.edit().putBoolean(KEY_SYSTEM_DEFAULT, systemDefault).apply()
    }

    companion object {
        private const val PREFERENCES = "theme_settings"
        private const val KEY_MODE = "theme_mode"
        private const val KEY_SYSTEM_DEFAULT = "theme_system_default"
    }
}
