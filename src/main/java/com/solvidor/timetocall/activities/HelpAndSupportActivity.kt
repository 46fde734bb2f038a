package com.solvidor.timetocall.activities

import app.analytics2.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.vocalocity.Administration.R
import com.solvidor.timetocall.invite.InviteTeamMemberActivity
import com.solvidor.timetocall.nqt.NqtNetworkDetectionActivity
import com.solvidor.timetocall.nqt.NqtTestingActivity
import com.solvidor.timetocall.settings.reportissue.ReportIssueActivity
import com.solvidor.timetocall.utils.international.CountryRelatedValues
import app.logging.Logger2
import app.logging.LoggerProvider
import rating.RatingConfig

/**
 * The 'Help And Support' activity.
 */
class HelpAndSupportActivity : AppCompatActivity() {

    /**
     * Public rather than private so tests can reach the views.
     */
    @VisibleForTesting
    lateinit var aboutButton: TextView
    @VisibleForTesting
    lateinit var jalvoToTestButton: TextView
    @VisibleForTesting
    lateinit var contactUsButton: TextView
    @VisibleForTesting
    lateinit var contactUsSeparator: View
    @VisibleForTesting
    lateinit var helpCenterButton: TextView
    @VisibleForTesting
    lateinit var inviteTeamMemberButton: TextView
    @VisibleForTesting
    lateinit var rateSolvidorButton: TextView
    @VisibleForTesting
    lateinit var reportAnIssueButton: TextView

    /**
     * Hide contact us button.
     */
    private fun hideContactUs() {
        // GONE also frees the button's layout space, and the separator is hidden with it so no
        // lone divider remains.
        contactUsButton.visibility = View.GONE
        contactUsSeparator.visibility = View.GONE
    }

    /**
     * On Help Center button click.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onHelpCenterButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * On Contact Us button click.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onContactUsButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * On Call Quality Test button click.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onJalvoToTestButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * On Invite Team Member button click.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onInviteTeamMemberButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * On Rate Solvidor button.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onRateSolvidorButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * On Report An Issue button click.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onReportAnIssueButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * On About button click.
     *
     * @param activity the activity
     * @param view the view
     */
    private fun onAboutButtonClick(activity: HelpAndSupportActivity, view: View) {
        activity.onCellClicked(view)
    }

    /**
     * If this intent include Nqt session value open Nqt Testing screen.
     */
    private fun openNqtTestingIfRequested() {

        // A missing extra reads as false, so a plain launch shows only this screen.
        if (intent.getBooleanExtra("NQT_SESSION_KEY", false)) {
            // This local shadows the activity's own intent; the flag is set again so
            // NqtTestingActivity also sees it.
            val intent = Intent(this, NqtTestingActivity::class.java)
            // The activity is started during onCreate, before the views are looked up, because
            // opening it needs no views.
            intent.putExtra("NQT_SESSION_KEY", true)
            startActivity(intent)
        }
    }

    /**
     * Handle clicks on various options.
     *
     * @param view the view
     */
    private fun onCellClicked(view: View) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "HelpAndSupportActivity:onCellClicked() with view: $view"
        )

        // Stays null when no branch matches the clicked id (support_contact_us has none), and the
        // analytics event is then still sent with a null Type.
        var type: String? = null
        when (view.id) {
            R.id.support_faq -> {
                // The type is a localized string, so the reported analytics value and the issue
                // type passed on below follow the device language.
                type = getString(R.string.activity_help_and_support_faq)
                // Black toolbar, URL bar kept visible while scrolling, and the page title shown.
                CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder().setToolbarColor(
                            ContextCompat.getColor(this, R.color.black)
                        ).build()
                    )
                    .setUrlBarHidingEnabled(false)
                    .setShowTitle(true)
                    .build()
                    .launchUrl(this, Uri.parse(CountryRelatedValues.getCountryValues().vbcSupportPageMobile))
            }

            R.id.support_network_test -> {
                type = getString(R.string.activity_help_and_support_call_quality_test)
                startActivity(Intent(this@HelpAndSupportActivity, NqtNetworkDetectionActivity::class.java))
            }

            R.id.support_invite_a_team_member -> {
                type = getString(R.string.activity_help_and_support_invite_a_team_member)
                InviteTeamMemberActivity.start(this, "Feedback")
            }

            R.id.support_rate_our_app -> {
                type = getString(R.string.activity_help_and_support_rate_our_app)
                RatingConfig.requestRating(this@HelpAndSupportActivity)
            }

            R.id.support_report_a_problem -> {
                type = getString(R.string.activity_help_and_support_report_a_problem)
                ReportIssueActivity.start(this, type, null)
            }

            R.id.support_about -> {
                type = getString(R.string.activity_help_and_support_about)
                startActivity(Intent(this@HelpAndSupportActivity, AboutActivity::class.java))
            }
        }

        // Runs after the action has been started, once for every click that reaches this method.
        reportCellClicked(type)
    }

    /**
     * Report cell clicked with its type.
     */
    private fun reportCellClicked(type: String?) {

        // Report analytics event.
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "HelpAndSupportActivity:reportCellClicked() invoked with type: $type"
        )

        // The map is typed to allow a null value, because type may be null.
        val dimensions: MutableMap<String, Any?> = HashMap()
        dimensions["Type"] = type
        AnalyticsTracker.getInstance()
            .logEventWithParams("Help And Feedback", dimensions)
    }

    /**
     * Setup the click listeners.
     */
    @VisibleForTesting
    fun setupClickListeners() {

        // Help Center button.
        helpCenterButton.setOnClickListener { view: View ->
            onHelpCenterButtonClick(this, view)
        }

        // Contact Us button.
        contactUsButton.setOnClickListener { view: View ->
            onContactUsButtonClick(this, view)
        }

        // Call Quality Test button.
        jalvoToTestButton.setOnClickListener { view: View ->
            onJalvoToTestButtonClick(this, view)
        }

        // Invite Team Member button.
        inviteTeamMemberButton.setOnClickListener { view: View ->
            onInviteTeamMemberButtonClick(this, view)
        }

        // Rate Solvidor button.
        rateSolvidorButton.setOnClickListener { view: View ->
            onRateSolvidorButtonClick(this, view)
        }

        // Report an Issue button.
        reportAnIssueButton.setOnClickListener { view: View ->
            onReportAnIssueButtonClick(this, view)
        }

        // About button.
        aboutButton.setOnClickListener { view: View ->
            onAboutButtonClick(this, view)
        }
    }

    /**
     * @see AppCompatActivity.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "HelpAndSupportActivity:onCreate() invoked."
        )
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_help_and_support)

        // Only the first creation checks the NQT flag; a recreated activity (e.g. after rotation)
        // still carries the same intent and would otherwise open the testing screen a second time.
        if (savedInstanceState == null) {
            openNqtTestingIfRequested()
        }

        // Account for all the views.
        helpCenterButton = findViewById(R.id.support_faq)
        // All lateinit views must be assigned before setupClickListeners or hideContactUs, or
        // reading them throws UninitializedPropertyAccessException.
        contactUsButton = findViewById(R.id.support_contact_us)
        contactUsSeparator = findViewById(R.id.support_contact_separator)
        jalvoToTestButton = findViewById(R.id.support_network_test)
        inviteTeamMemberButton = findViewById(R.id.support_invite_a_team_member)
        rateSolvidorButton = findViewById(R.id.support_rate_our_app)
        reportAnIssueButton = findViewById(R.id.support_report_a_problem)
        aboutButton = findViewById(R.id.support_about)

        // Setup the various click listeners.
        setupClickListeners()

        // Hide contact us.
        hideContactUs()
    }
}
