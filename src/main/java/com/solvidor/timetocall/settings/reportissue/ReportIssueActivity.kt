/*
 * Hosts a ReportIssueFormFragment in a container and relays dialog button clicks to it.
 * Launcher.start builds an intent with an optional title and an optional boolean-array extra, and
 * onCreate reads them back to create the fragment. Opening and closing use slide animations. On
 * recreation, the fragment already in the container is reused instead of a second one being added.
 * Positive and negative dialog clicks both forward the message, but only while the fragment is
 * resumed.
 */
package com.solvidor.timetocall.settings.reportissue

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.GeneralDialogFragment as DialogHelper
import app.logging.Logger2
import app.logging.LoggerProvider
import app.reportissue.ReportIssueFormFragment

class ReportIssueActivity : AppCompatActivity(), DialogHelper.DialogClickListener {


    /**
     * Set on both onCreate paths, to the restored fragment or a new one, before any dialog
     * callback can read it.
     */
    private lateinit var reportIssueFormFragment: ReportIssueFormFragment

    override fun onPositiveClicked(message: String?, dialogTag: String?, callbackExtras: Bundle?) {
        // When the fragment is not resumed the message is dropped.
        if (reportIssueFormFragment.isResumed) {
            reportIssueFormFragment.onDialogDismissed(message)
        }
    }

    override fun onNegativeClicked(message: String?, dialogTag: String?, callbackExtras: Bundle?) {
        onPositiveClicked(message, dialogTag, callbackExtras) // both clicks are treated identically
    }

    override fun finish() {
        super.finish()
        // Called after super.finish(), so the close uses no enter animation (0) and slides the
        // screen down.
        overridePendingTransition(0, R.anim.slide_down_disapear)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_issue)
        // These keys must match the ones start() writes; an absent extra reads as null.
        val title = intent?.getStringExtra("TITLE_TEXT_KEY")
        val dbChoices = intent?.getBooleanArrayExtra("DB_CHOICES_KEY")

        // After recreation the FragmentManager has already re-added the fragment, so returning
        // early avoids stacking a duplicate form.
        val restored = supportFragmentManager.findFragmentById(R.id.fragment_container) as? ReportIssueFormFragment
        if (restored != null) {
            reportIssueFormFragment = restored
            return
        }
        reportIssueFormFragment = ReportIssueFormFragment.newInstance(title, dbChoices)
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragment_container, reportIssueFormFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            commit()
        }
    }

    companion object Launcher {
        /**
         * Generates Java overloads start(activity), start(activity, titleText) and start(activity,
         * titleText, dbChoices).
         */
        @JvmOverloads
        fun start(activity: Activity, titleText: String? = null, dbChoices: BooleanArray? = null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ReportIssueActivity:start() invoked")
            val intent = Intent(activity, ReportIssueActivity::class.java)
            // A null argument leaves its extra out, which onCreate then reads back as null.
            if (titleText != null) {
                intent.putExtra("TITLE_TEXT_KEY", titleText)
            }
            if (dbChoices != null) {
                intent.putExtra("DB_CHOICES_KEY", dbChoices)
            }
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_up_apear, R.anim.slide_down_disapear)
        }
    }
}
