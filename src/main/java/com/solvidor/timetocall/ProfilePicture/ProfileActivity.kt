/*
 * Hosts a navigation graph for the profile screens and ties the action bar's title and Up arrow to
 * the current destination. onCreate builds the AppBarConfiguration that onSupportNavigateUp
 * reuses, so onCreate must run first. When the nav controller cannot go back, the activity closes
 * itself.
 */
package com.solvidor.timetocall.profilepicture

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.vocalocity.Administration.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ProfileActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read by onSupportNavigateUp, so both apply the same top-level rules.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // An empty set means no destination counts as top level, so even the start destination
        // shows an Up arrow.
        val topLevelDestinations = emptySet<Int>()
        appBarConfiguration =
            AppBarConfiguration.Builder(topLevelDestinations)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener(FallbackOnNavigateUp.instance)
                .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        // Removes the shadow under the action bar; the safe call skips this when the theme
        // provides no action bar.
        supportActionBar?.elevation = 0F
    }

    /**
     * Fallback invoked by [AppBarConfiguration] when navigating up is not handled;
     * it always reports that nothing was handled.
     */
    class FallbackOnNavigateUp : Function0<Boolean> {
        override fun invoke(): Boolean = false

        companion object {
            val instance = FallbackOnNavigateUp()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navigateUpResult = findNavController(R.id.nav_host_fragment)
            .navigateUp(appBarConfiguration)
        if (navigateUpResult) {
            return true
        }

        // Reached when there is nothing to pop, for example on the start destination, so pressing
        // Up there closes the whole activity.
        finish()
        return false
    }
}
