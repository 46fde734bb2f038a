/*
 * Shows a full-screen, transparent rating prompt with two panels: the rating choice panel, and a
 * free-text feedback panel that replaces it after a low rating. onCreate sets the layout, sizes
 * the window, obtains the shared AppInfo, looks up every view and only then binds the click
 * handlers. A high rating is recorded, handed to the manager with this activity, and the prompt
 * closes. A low rating is recorded and the panels are swapped. Remind-later, close and taps on the
 * content root simply finish, and onDestroy tells the manager the prompt is gone.
 */
package com.solvidor.timetocall.rateThisCall

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.ToastHelper
import rating.AppInfo

class RateOurAppActivity : Activity() {
    /**
     * The android.R.id.content container, so taps inside the content that no clickable child
     * consumes reach its listener and close the prompt.
     */
    @VisibleForTesting
    lateinit var rootView: View

    lateinit var rateOurAppView: ConstraintLayout
    lateinit var remindMeLaterButton: Button
    lateinit var highRatingButton: Button
    lateinit var lowRatingButton: Button

    lateinit var internalFeedbackView: ConstraintLayout
    lateinit var internalFeedbackSubmitButton: Button
    lateinit var internalFeedbackCloseButton: Button
    lateinit var internalFeedbackEditTextFeedback: EditText
    /**
     * Assigned in onCreate; the annotation exposes it so tests can set their own instance.
     */
    @VisibleForTesting
    lateinit var rateOurAppManager: AppInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_our_app)
        configureFullScreenWindow()

        rateOurAppManager = AppInfo.getInstance(applicationContext)

        rootView = findViewById(android.R.id.content)

        rateOurAppView = findViewById(R.id.rate_our_app_view)
        remindMeLaterButton = findViewById(R.id.rate_our_call_remind_me_later_button)
        highRatingButton = findViewById(R.id.rate_our_app_high_rating_button)
        lowRatingButton = findViewById(R.id.rate_our_app_low_rating_button)

        internalFeedbackView = findViewById(R.id.internal_feedback_view)
        internalFeedbackSubmitButton = findViewById(R.id.rate_our_app_submit_button)
        internalFeedbackCloseButton = findViewById(R.id.rate_our_app_close_button)
        internalFeedbackEditTextFeedback = findViewById(R.id.rate_our_app_edit_text)

        // Must run after every findViewById above, because bindClickListeners reads these lateinit
        // fields and would throw UninitializedPropertyAccessException otherwise.
        bindClickListeners()
    }

    @VisibleForTesting
    public override fun onDestroy() {
        super.onDestroy()
        // Runs on every destruction, whichever handler called finish(), so the manager hears of
        // each closing.
        rateOurAppManager.onActivityDestroyed()
    }

    @VisibleForTesting
    fun bindClickListeners() {
        // Each method reference adapts a (View) -> Unit handler to View.OnClickListener.
        remindMeLaterButton.setOnClickListener(::onRemindLaterClicked)
        highRatingButton.setOnClickListener(::onHighRatingClicked)
        lowRatingButton.setOnClickListener(::onLowRatingClicked)
        internalFeedbackSubmitButton.setOnClickListener(::submitInternalFeedback)
        internalFeedbackCloseButton.setOnClickListener(::onInternalFeedbackCloseClicked)
        rootView.setOnClickListener(::onOutsideClicked)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onRemindLaterClicked(view: View) {
        this.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onHighRatingClicked(view: View) {
        // The rating is recorded first, then handleHighRating receives this activity, and finish()
        // runs only after it returns.
        rateOurAppManager.recordHighRating()
        rateOurAppManager.handleHighRating(this)
        this.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onLowRatingClicked(view: View) {
        // Unlike the high path this does not finish; the activity stays open showing the feedback
        // panel.
        rateOurAppManager.recordLowRating()
        showInternalFeedbackView()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onInternalFeedbackCloseClicked(view: View) {
        this.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOutsideClicked(view: View) {
        this.finish()
    }

    private fun showInternalFeedbackView() {
        // GONE also frees the panel's layout space, so the feedback panel takes its place.
        rateOurAppView.visibility = View.GONE
        internalFeedbackView.visibility = View.VISIBLE
    }

    @Suppress("UNUSED_PARAMETER")
    private fun submitInternalFeedback(view: View) {
        submitFeedback(internalFeedbackEditTextFeedback.text?.toString()) {
            ToastHelper.makeToastWithText(this, R.drawable.ic_baseline_done_24, resources.getString(R.string.internal_feedback_thank_you_message), Toast.LENGTH_LONG)
        }
    }

    /**
     * A null or empty feedback makes the whole call a no-op: nothing is submitted, no toast
     * appears and the activity stays open. Whitespace-only text passes the check. Otherwise the
     * order is submit, then toastFunction, then finish. The toast is passed in as a function, so
     * callers can supply a stub.
     */
    @VisibleForTesting
    fun submitFeedback(feedback: String?, toastFunction: () -> Unit) {
        if (feedback != null && feedback.isNotEmpty()) {
            rateOurAppManager.submitFeedback(feedback, this@RateOurAppActivity)
            toastFunction()
            this@RateOurAppActivity.finish()
        }
    }

    /**
     * Sizes the window to the display's full pixel size, for example 1080 x 2340 for a 1080 x 2340
     * display, and makes its background transparent, so only the layout's own views are drawn over
     * what lies beneath.
     */
    private fun configureFullScreenWindow() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        window.setLayout(width, height)

        // The attributes are read and written back unchanged around the background change.
        val params = window?.attributes
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes = params
    }
}
