/*
 * Lets the user pick one or more reasons after a thumbs-down on a call, and logs them as a "Rate
 * Audio Call" analytics event. onCreate builds four checkbox options and picks one of three
 * display orders. That order comes from a number derived once from the username's last two digits
 * and stored in this activity's preferences. The checkboxes are then added in that order. Submit
 * stays dimmed and unclickable until an option is checked; it logs the checked labels with the
 * order number, while Cancel logs "No Reason", and both close the screen.
 */
package com.solvidor.timetocall.rateThisCall;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import account.AccountManager;
import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity allowing the user to submit feedback about a call.
 */
public class FeedbackSubmitActivity extends Activity {
    /**
     * Read from the launching intent's "HDAP_TRACE_ID" extra and attached to both analytics events
     * this screen can log, so they can be matched to the call.
     */
    private String traceId;
    ImageButton cancelButton;
    private Button submitButton;
    /**
     * Options in display order; this is null until initOrder runs, so anything that iterates it
     * must come after that call in onCreate.
     */
    List<FeedbackOption> feedbackOptions;
    private FeedbackOption poorAudioOption;
    private FeedbackOption noAudioOption;
    private FeedbackOption droppedCallOption;
    private FeedbackOption otherOption;
    /**
     * Variant number 1 to 3 loaded from preferences; it selects the order in orderOptions and is
     * the same stored value that submitFeedback reports as original_order.
     */
    int randomOption;

    /**
     * getPreferences is private to this activity class, so the stored variant persists across
     * launches but is separate from the "RATE_THIS_CALL_PREFS" file used by the rating prompt.
     */
    private SharedPreferences getPrefs() { return this.getPreferences(MODE_PRIVATE); }

    private int getRandomOption() {
        // -1: option not generated yet
        return getPrefs().getInt("RTC_RANDOM_OPTION_NUMBER_SHARED_PREF_KEY", -1);
    }

    /**
     * The first string is the label logged as a reason and the second is the checkbox text. This
     * must run before initOrder, because the order methods put these fields into the list.
     */
    private void createOptions() {
        poorAudioOption = new FeedbackOption("Poor Audio Quality", "Poor audio quality",
                FeedbackSubmitActivity.this);
        noAudioOption = new FeedbackOption("No Audio", "No audio", FeedbackSubmitActivity.this);
        droppedCallOption = new FeedbackOption("The Call Was Dropped", "The call was dropped",
                FeedbackSubmitActivity.this);
        otherOption = new FeedbackOption("Other", "Other", FeedbackSubmitActivity.this);
    }

    private boolean hasRandomOption() {
        return getRandomOption() != -1;
    }

    private void onCancelClicked(View view) {
        dismissWithoutReason();
    }

    /**
     * This guard repeats the Submit button's disabled state, so a click with nothing checked logs
     * nothing and keeps the screen open.
     */
    private void onSubmitClicked(View view) {
        if (!hasCheckedOption())
            return;

        submitFeedback();
        showThankYou();
        finish();
    }

    /**
     * Each checkbox toggle re-evaluates whether Submit should be enabled.
     */
    private void onOptionClicked(View view) {
        updateSubmitButton();
    }

    /**
     * Sends the same event name as the cancel path, but "Reasons" holds a list of the checked
     * labels in on-screen order, e.g. ["The Call Was Dropped", "Other"] under variant 2.
     */
    private void submitFeedback() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("hdapTraceId", traceId);
        attributes.put("Action", "Bad");
        // The order of the options shown on the screen
        attributes.put("original_order", getRandomOption());
        ArrayList<String> reasons = new ArrayList<>();

        for (FeedbackOption option : feedbackOptions)
            if (option.checkBox.isChecked())
                reasons.add(option.label);

        attributes.put("Reasons", reasons);
        AnalyticsTracker.getInstance().logEventWithParams("Rate Audio Call", attributes);
    }

    private void orderOptions() {
        // A value other than 1 or 2, including 3, falls through to the no-audio-first order;
        // "Other" is last in all three orders.
        switch (randomOption) {
            case 1:
                orderDefault();
                break;
            case 2:
                orderDroppedCallFirst();
                break;
            default:
                orderNoAudioFirst();
                break;
        }
    }

    /**
     * Runs only when no variant is stored yet, and later launches reuse the saved value. Example:
     * a username ending in "47" gives 47 % 3 = 2, plus 1 = 3, so "No audio" is listed first; one
     * ending in "30" gives 0 + 1 = 1, the default order.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void generateRandomOption() {
        // Get the last 2 digits to generate a random number between (1-3) by: the remainder of
        // division the last 2 digits number of username by 3 plus 1
        String username = AccountManager.getInstance().getSession().getUsername();
        // A username that does not end in digits (an e-mail address) counts as 0: the default order
        String substring = username.substring(username.length() - 2).replaceAll("\\D", "");
        int lastTwoDigits = substring.isEmpty() ? 0 : Integer.parseInt(substring);
        // The digits-only substring has no sign and at most two digits, so the result is always 1,
        // 2 or 3.
        int remaining = (lastTwoDigits % 3) + 1;
        // The order the app shows the options according to the value of this number:
        // 1. Number 1: Default order, 2. Number 2: dropped call first, 3. Number 3: no audio
        // first
        getPrefs().edit().putInt("RTC_RANDOM_OPTION_NUMBER_SHARED_PREF_KEY", remaining)
                .apply();
    }

    private void showThankYou() {
        ToastHelper.makeToastWithText(this, R.drawable.ic_qual_improved,
                "Thank you, we really appreciate your feedback.", Toast.LENGTH_LONG);
    }

    /**
     * Unlike submitFeedback, this event has no original_order attribute, and "Reasons" is a plain
     * string rather than a list.
     */
    public void dismissWithoutReason() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("hdapTraceId", traceId);
        attributes.put("Action", "Bad");
        attributes.put("Reasons", "No Reason");
        AnalyticsTracker.getInstance().logEventWithParams("Rate Audio Call", attributes);

        FeedbackSubmitActivity.this.finish();
    }

    /**
     * Clickability follows hasCheckedOption; it is called once in onCreate for the initial
     * unchecked state and again after every checkbox click.
     */
    public void updateSubmitButton() {
        if (hasCheckedOption()) {
            submitButton.setClickable(true);
            // 100% White 100%
            submitButton.setTextColor(Color.WHITE);
        }
        else {
            submitButton.setClickable(false);
            // 40% White 100%
            submitButton.setTextColor(Color.parseColor("#66FFFFFF"));
        }
    }

    /**
     * Adds the checkboxes in the list's current order, so the list must already be ordered; all of
     * them share one params object with 20-pixel margins.
     */
    public void addOptionViews() {
        LinearLayout container = findViewById(R.id.activity_feedback_submit_issues);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 20, 20, 20);
        params.gravity = Gravity.START;
        container.setPadding(0, 20, 0, 20);

        for (FeedbackOption option : feedbackOptions)
            container.addView(option.checkBox, params);
    }

    /**
     * Returns true on the first checked box, and false when none is checked.
     */
    public boolean hasCheckedOption() {
        for (FeedbackOption option : feedbackOptions)
            if (option.checkBox.isChecked())
                return true;

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_submit);

        traceId = getIntent().getStringExtra("HDAP_TRACE_ID");

        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES,
                "FeedbackSubmitActivity:onCreate() hdapTraceId: " + traceId);

        cancelButton = findViewById(R.id.activity_feedback_submit_cancel);
        submitButton = findViewById(R.id.activity_feedback_submit_submit_button);
        // These four calls must stay in this order: initOrder needs the option fields, and
        // addOptionViews and updateSubmitButton both iterate the list that initOrder builds.
        createOptions();
        initOrder();
        addOptionViews();
        updateSubmitButton();

        cancelButton.setOnClickListener(this::onCancelClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);

        for (FeedbackOption option : feedbackOptions)
            option.checkBox.setOnClickListener(this::onOptionClicked);
    }

    public void orderDefault() {
        feedbackOptions = Arrays.asList(poorAudioOption, noAudioOption, droppedCallOption,
                otherOption);
    }

    public void orderDroppedCallFirst() {
        feedbackOptions = Arrays.asList(droppedCallOption, poorAudioOption, noAudioOption,
                otherOption);
    }

    public void orderNoAudioFirst() {
        feedbackOptions = Arrays.asList(noAudioOption, droppedCallOption, poorAudioOption,
                otherOption);
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void initOrder() {
        if (!hasRandomOption())
            generateRandomOption();

        randomOption = getRandomOption();
        orderOptions();
    }
}
