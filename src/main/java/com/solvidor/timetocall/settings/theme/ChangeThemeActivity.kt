/*
 * Shows the theme options and keeps the light and dark switches in step with the view model.
 * onCreate hands the view model and this activity, as lifecycle owner, to the layout. It then
 * shows the system-default row on Android 10 and later, and observes mode so each new value
 * re-checks the switches.
 */
package com.solvidor.timetocall.settings.theme

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import databinding.ChangeThemeBinding

@AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity::class)
class ChangeThemeActivity : Hilt_ChangeThemeActivity() {

    private lateinit var binding: ChangeThemeBinding

    private val viewModel: ChangeThemeViewModel by viewModels()

    /**
     * Sets the two switches to opposite states, so exactly one is checked.
     */
    private fun updateThemeSwitches(isDark: Boolean) {
        binding.lightModeOption.isChecked = !isDark
        binding.darkModeOption.isChecked = isDark
    }

    private fun handleModeChange(mode: ThemeMode?) {
        // A null mode counts as not dark, so the light option is checked.
        updateThemeSwitches(mode == ThemeMode.DARK_MODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangeThemeBinding.inflate(layoutInflater)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(binding.root)
        binding.viewModel = viewModel
        // Without a lifecycle owner, LiveData read by layout expressions would not refresh the
        // views.
        binding.setLifecycleOwner(this)

        // The system default option is only offered from Android 10 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.run {
                systemDefaultRow.visibility = View.VISIBLE
                systemDefaultDivider.visibility = View.VISIBLE
            }
        }

        viewModel.mode.observe(this) { handleModeChange(it) }
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, ChangeThemeActivity::class.java))
        }
    }
}
