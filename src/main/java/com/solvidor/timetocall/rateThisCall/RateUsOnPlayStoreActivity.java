package com.solvidor.timetocall.rateThisCall;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import launch.CallLabelFormatter;

import com.vocalocity.Administration.R;

/**
 * Activity shown after the user has given several thumbs up, allowing them to go to the store
 * to rate the app.
 */
public class RateUsOnPlayStoreActivity extends Activity {
    private Button rateUsButton;
    private Button notNowButton;
    private SharedPreferences prefs;

    /**
     * Example: a 1080 x 2000 px screen gives a 918 x 1240 px window, centred with no offset.
     */
    public void sizeWindow() {
        // We get the screen's size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Then we set the window layout after making it 85% of the screen's width,
        // and 62% of its height
        this.getWindow().setLayout((int) (width * 0.85), (int) (height * 0.62));
        // We get the window's current layout params and set its gravity,
        // then return it to the WindowManager
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.y = 0;
        layoutParams.x = 0;
        // Transparent window background
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_us_on_play_store);
        sizeWindow();

        rateUsButton = findViewById(R.id.activity_rate_us_on_play_store_rate_us);
        notNowButton = findViewById(R.id.activity_rate_us_on_play_store_not_now);
        // Same file as RateThisCallFeedbackActivity, which reads IS_ALREADY_RATED and
        // LAST_TIME_NOT_NOW from it.
        prefs = getApplicationContext().getSharedPreferences("RATE_THIS_CALL_PREFS", MODE_PRIVATE);

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app won't prompt the user again unless they give a thumbs down later
                prefs.edit().putBoolean("IS_ALREADY_RATED", true)
                        .apply();
                CallLabelFormatter.openPlayStore(getPackageName(),
                        RateUsOnPlayStoreActivity.this, true);
                finish();
            }
        });

        // The time is stored in milliseconds because isPromptDue subtracts it from
        // currentTimeMillis. The thumbs-up counter was reset before this screen opened, so a new
        // prompt needs six more thumbs up as well as 14 days.
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app won't prompt them again for 14 days after the "not now" button is pressed
                prefs.edit().putLong("LAST_TIME_NOT_NOW",
                        System.currentTimeMillis()).apply();
                finish();
            }
        });
    }
}
