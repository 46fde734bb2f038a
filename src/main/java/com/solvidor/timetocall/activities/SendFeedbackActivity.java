/*
 * Collects free-text feedback and sends it through DoorbellManager with the signed-in user's id.
 * Submit is styled disabled and made unclickable at creation. A text watcher then enables it only
 * while the trimmed input is non-empty, and shows the hint otherwise. A successful submit shows a
 * thank-you toast and finishes. Other controls close the screen or open the country-specific
 * contact page.
 */
package com.solvidor.timetocall.activities;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.InfrastructureManager;
import app.launch.BrowserLauncher;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.ui.ToastHelper;
import com.solvidor.timetocall.utils.DoorbellManager;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

/**
 * Activity to launch when send feedback is selected.
 */

public class SendFeedbackActivity extends AppCompatActivity {

    ImageButton closeButton;
    Button submitButton;
    TextView feedbackInput;
    TextView feedbackHint;
    TextView contactSupportSuffix;

    /**
     * Set in onCreate and used by openContactUs as the context for launching the browser.
     */
    Activity activity;
    private void openContactUs(final View view) {
        // The URL depends on the current country values, so the contact page can differ by region.
        Uri uri = Uri.parse(CountryRelatedValues.getCountryValues().getContactUsMobile());
        BrowserLauncher.launch(activity, uri);
    }

    private void closeScreen(final View view) {
        finish();
    }

    private void submitFeedback(final View view) {
        // The check is on the untrimmed text, so nothing is sent and the screen stays open when
        // the input is empty.
        if(!feedbackInput.getText().toString().isEmpty()) {
            // Send the feedback
            DoorbellManager.getInstance().sendDoorbellRequest(InfrastructureManager.getInstance().getAccountData().getUserId(), feedbackInput.getText().toString(), this);

            // The toast uses the application context because finish() follows immediately and the
            // activity is about to go away.
            final SolvidorMobile appContext = SolvidorMobile.getInstance();
            ToastHelper.makeToast(appContext.getApplicationContext(),
                    2131232082,
                    R.string.send_feedback_thank_you,
                    Toast.LENGTH_LONG);

            finish();
        }
    }

    /**
     * First lifecycle phase of this activity.
     * @param savedInstanceState will be ignored as the activity's Intent is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        // Set the activity reference
        activity = this;

        // Find UI items
        closeButton = findViewById(R.id.activity_feedback_submit_cancel);
        submitButton = findViewById(R.id.activity_feedback_submit_submit_button);
        feedbackInput = findViewById(R.id.activity_feedback_submit_feedback_request);
        feedbackHint = findViewById(R.id.activity_feedback_submit_feedback_request_hint);

        // Contact support link
        contactSupportSuffix = findViewById(R.id.text_contact_support_suffix);
        contactSupportSuffix.setOnClickListener(this::openContactUs);

        // Set up listeners
        closeButton.setOnClickListener(this::closeScreen);

        // Disable send button by default
        submitButton.setClickable(false);
        // The watcher only fires on text changes, so this disabled state must be set explicitly
        // for the initially empty input.
        submitButton.setTextColor(getResources().getColor(R.color.header_disabled_button_color, null));
        submitButton.setOnClickListener(this::submitFeedback);

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes whitespace-only input count as empty; for example "   " keeps
                // Submit disabled and the hint visible.
                if(s.toString().trim().isEmpty()){
                    submitButton.setClickable(false);
                    submitButton.setTextColor(getResources().getColor(R.color.header_disabled_button_color, null));

                    // Show the hint
                    feedbackHint.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setClickable(true);
                    submitButton.setTextColor(Color.WHITE);

                    // Hide the hint
                    feedbackHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
