/*
 * Shows the unauthorized session screen, and can be launched from anywhere through the application
 * object, replacing whatever task was running.
 */
package com.solvidor.timetocall.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.vocalocity.Administration.R
import com.solvidor.timetocall.SolvidorMobile

/**
 * Activity that shows the unauthorized session screen so the user can log in again.
 */
class UnauthorizedSessionLoginAgainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unauthorized_session_login_again)
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        ActivityNavigator(ActivityNavigator.Reason.UNAUTHORIZED_SESSION, this).navigate()
    }

    companion object Launcher {
        fun start() {
            val appContext = SolvidorMobile.getInstance().applicationContext
            val intent = Intent(appContext, UnauthorizedSessionLoginAgainActivity::class.java)
            // Started from the application context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required; with CLEAR_TASK the existing task is cleared and
            // this activity becomes its root.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
            SolvidorMobile.getInstance().startActivity(intent)
        }
    }
}
