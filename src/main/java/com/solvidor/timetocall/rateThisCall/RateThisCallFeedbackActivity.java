/*
 * Shows a bottom-anchored window asking whether a call sounded good, and logs the answer as a
 * "Rate Audio Call" event with the trace id from the intent. Thumbs up counts good ratings in the
 * shared "RATE_THIS_CALL_PREFS" file and, once enough have built up, opens
 * RateUsOnPlayStoreActivity. Thumbs down resets that state and opens FeedbackSubmitActivity. Not
 * now logs a decline. If no button is pressed, the window closes itself after five seconds and
 * onDestroy logs the prompt as ignored.
 */
package com.solvidor.timetocall.rateThisCall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that asks the user if the call quality was good.
 */
public class RateThisCallFeedbackActivity extends Activity {
    private String traceId;
    Button notNowButton;
    ImageButton thumbsUpButton;
    ImageButton thumbsDownButton;
    /**
     * User declines to select either Thumbs up or down.
     */
    private boolean ignored = true;

    private SharedPreferences prefs;

    /**
     * Holds the five-second auto-close; it is removed in onDestroy so finish is not posted against
     * an activity already being destroyed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = this::finish;

    /**
     * Disabling on the first tap stops a second tap, made before the window closes, from logging
     * another event or starting another activity.
     */
    private void disableButtons() {
        thumbsDownButton.setEnabled(false);
        thumbsUpButton.setEnabled(false);
        notNowButton.setEnabled(false);
    }

    /**
     * Example: a 1080×2400 screen gets a 1080×888 window anchored to the bottom edge.
     */
    private void sizeWindow() {
        // We get the screen's size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Then we set the window layout after making it 37% of the screen's height
        getWindow().setLayout(width, (int) (height * 0.37));
        // We get the window's current layout params and set its gravity,
        // then return it to the WindowManager
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // Transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Zero is the default read when RateUsOnPlayStoreActivity never stored a "not now" time, so
     * the prompt counts as due. A press 10 days ago gives 864000 seconds, below the limit, so the
     * result is false.
     */
    private boolean isPromptDue(long lastTimeNotNow) {
        if (lastTimeNotNow == 0L)
            return true;

        // At least 14 days (in seconds) since "not now" was pressed
        return (System.currentTimeMillis() - lastTimeNotNow) / 1000L >= 1209600L;
    }

    private void onNotNowClicked(View view) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES,
                "RateThisCallFeedbackActivity:onCreate() notNowButton");
        disableButtons();
        ignored = false;
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("hdapTraceId", traceId);
        attributes.put("Action", "Declined");

        AnalyticsTracker.getInstance().logEventWithParams("Rate Audio Call", attributes);

        finish();
    }

    private void onThumbsUpClicked(View view) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES,
                "RateThisCallFeedbackActivity:onCreate() thumbsUp");
        disableButtons();
        ignored = false;
        // The count is read before the increment, so the test below sees the old value. Presses
        // one to five store 1 to 5, and the sixth press sees 5 and may open the store prompt.
        int numberOfThumpsupPressed = prefs.getInt("NUMBER_OF_THUMBSUP_CALLS", 0);
        boolean isAlreadyRated = prefs.getBoolean("IS_ALREADY_RATED", false);
        long lastTimeNotNow = prefs.getLong("LAST_TIME_NOT_NOW", 0L);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("hdapTraceId", traceId);
        attributes.put("Action", "Good");

        AnalyticsTracker.getInstance().logEventWithParams("Rate Audio Call", attributes);
        // Add 1 to the counter of thumbs up presses
        prefs.edit().putInt("NUMBER_OF_THUMBSUP_CALLS", numberOfThumpsupPressed + 1).apply();

        // If user pressed thumbs up more than 5 times, and wants to be prompted again, and the user
        // didn't already clicked on rate us.
        if (numberOfThumpsupPressed >= 5
                && isPromptDue(lastTimeNotNow) && !isAlreadyRated) {
            // Overwrites the increment just written, so another six thumbs up are needed before
            // the next store prompt.
            prefs.edit().putInt("NUMBER_OF_THUMBSUP_CALLS", 0).apply();
            this.startActivity(new Intent(this.getApplicationContext(), RateUsOnPlayStoreActivity
                    .class));
        }
        else
            ToastHelper.makeToastWithText(this, R.drawable.ic_qual_improved,
                    "Thank you, we really appreciate your feedback.", Toast.LENGTH_LONG);

        finish();
    }

    private void onThumbsDownClicked(View view) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES,
                "RateThisCallFeedbackActivity:onCreate() thumbsDown");
        disableButtons();
        ignored = false;
        // If user changed his mind about being already rated before
        prefs.edit().putBoolean("IS_ALREADY_RATED", false).apply();
        // Thumbs down also restarts the thumbs-up count from zero, so the store prompt needs a
        // fresh run of good ratings.
        prefs.edit().putInt("NUMBER_OF_THUMBSUP_CALLS", 0).apply();
        Intent intent = new Intent(this.getApplicationContext(), FeedbackSubmitActivity.class);
        // Passes the trace id on so the reasons chosen there are logged against the same call.
        intent.putExtra("HDAP_TRACE_ID", traceId);
        this.startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_this_call_feedback);

        traceId = getIntent().getStringExtra("HDAP_TRACE_ID");

        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES,
                "RateThisCallFeedbackActivity:onCreate() hdapTraceId: " + traceId);

        sizeWindow();

        // RateUsOnPlayStoreActivity writes IS_ALREADY_RATED and LAST_TIME_NOT_NOW to this same
        // file, which is how its buttons affect the thumbs-up check here.
        prefs = getApplicationContext().getSharedPreferences("RATE_THIS_CALL_PREFS", MODE_PRIVATE);
        notNowButton = findViewById(R.id.activity_rate_this_call_feedback_not_now);
        notNowButton.setOnClickListener(this::onNotNowClicked);
        thumbsUpButton = findViewById(R.id.activity_rate_this_call_feedback_like);
        thumbsUpButton.setOnClickListener(this::onThumbsUpClicked);
        thumbsDownButton = findViewById(R.id.activity_rate_this_call_feedback_dislike);
        thumbsDownButton.setOnClickListener(this::onThumbsDownClicked);

        // Close automatically after 5 seconds
        handler.postDelayed(finishRunnable, 5000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
        // Still true only when no button handler ran, for example when the five-second timer or
        // the back button closed the window.
        if (ignored) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("hdapTraceId", traceId);
            attributes.put("Action", "Ignored");

            AnalyticsTracker.getInstance().logEventWithParams("Rate Audio Call", attributes);
        }
    }
}
