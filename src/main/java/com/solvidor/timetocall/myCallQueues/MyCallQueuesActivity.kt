/*
 * Hosts the navigation graph for the call queue screens and ties the action bar's title and Up
 * arrow to it. The AppBarConfiguration built in onCreate is stored and reused by
 * onSupportNavigateUp, so pressing Up follows the same rules that decide where the Up arrow
 * appears.
 */
package com.solvidor.timetocall.myCallQueues

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.vocalocity.Administration.R

class MyCallQueuesActivity : AppCompatActivity() {
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_call_queues)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // An empty set means no destination counts as top level, so the Up arrow appears even on
        // the start destination.
        val topLevelDestinations = emptySet<Int>()
        appBarConfiguration =
            AppBarConfiguration.Builder(topLevelDestinations)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener(FallbackOnNavigateUp.instance)
                .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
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
        // When the nav controller has nothing to pop, control falls through to AppCompatActivity's
        // own Up handling rather than finishing here.
        return findNavController(R.id.nav_host_fragment)
            .navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
