/*
 * Holds the theme screen's state in two LiveData values, loads them from ThemeRepository on
 * creation, and writes user changes back while applying them through the application object.
 * Turning the system default on calls useSystemDefault. Turning it off reapplies the stored mode
 * through setSelectedMode.
 */
package com.solvidor.timetocall.settings.theme

import analytics.AnalyticsReporter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.timetocall.SolvidorMobile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ChangeThemeViewModel @Inject constructor(

    private val repository: ThemeRepository,

    private val application: SolvidorMobile,

    private val analyticsReporter: AnalyticsReporter
) : ViewModel() {

    private val _mode = MutableLiveData<ThemeMode>()
    
    private val _systemDefault = MutableLiveData<Boolean>()

    val mode: LiveData<ThemeMode>
        get() = _mode

    val systemDefault: LiveData<Boolean>
        get() = _systemDefault

    /**
     * Both values arrive asynchronously, so observers see nothing until the repository loads
     * return.
     */
    init {
        viewModelScope.launch {
            _systemDefault.value = repository.loadSystemDefault()
            _mode.value = repository.loadMode()
        }
    }

    fun onSystemDefaultSwitchCheckedChanged(isSystemDefault: Boolean) {
        viewModelScope.launch {
            _systemDefault.value = isSystemDefault

            with(repository) {
                // Reads the old flag before overwriting it, so analytics fires only on an
                // off-to-on change: saved false and new true reports "System".
                val saved = loadSystemDefault()
                saveSystemDefault(isSystemDefault)
                if (isSystemDefault) {
                    // Report only when the system default was newly turned on
                    if (!saved) {
                        sendAnalytics(null)
                    }
                    application.useSystemDefault()
                } else {
                    // The stored mode is reapplied, saved again and reported.
                    setSelectedMode(loadMode())
                }
            }
        }
    }

    fun setSelectedMode(mode: ThemeMode) {
        viewModelScope.launch {
            sendAnalytics(mode)
            _mode.value = mode
            repository.saveMode(mode)
        }
        // Called outside the coroutine, so applying the theme does not wait for saveMode.
        application.applyMode(mode)
    }

    private fun sendAnalytics(mode: ThemeMode?) {
        viewModelScope.launch {
            // A null mode, passed for the system default, is reported as "System".
            val modeText = when (mode) {
                ThemeMode.LIGHT_MODE -> "Light"
                ThemeMode.DARK_MODE -> "Dark"
                else -> "System"
            }
            analyticsReporter.track("Theme Settings", mapOf("Mode" to modeText))
        }
    }
}
