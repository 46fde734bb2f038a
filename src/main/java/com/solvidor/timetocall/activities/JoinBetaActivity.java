package com.solvidor.timetocall.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics2.AnalyticsTracker;
import app.launch.BrowserLauncher;

import com.vocalocity.Administration.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple activity to open the beta testing Google Play link
 */

public class JoinBetaActivity extends AppCompatActivity {

    /**
     * view is unused. The signature only matches OnClickListener for the method reference in
     * onCreate.
     */
    private void openBetaLink(View view) {
        BrowserLauncher.launch(this, Uri.parse("https://play.google.com/apps/testing/com.vocalocity.Administration"));
        // Logged after launching, once per tap.
        trackJoinBeta();
    }

    private void trackJoinBeta() {
        Map<String, Object> params = new HashMap<>();
        // Identifies which entry point led to the beta link.
        params.put("Source", "Become a Beta member");
        // Params: Source
        AnalyticsTracker.getInstance().logEventWithParams("Join Our Beta", params);
    }

    /**
     * First lifecycle phase of this activity.
     * @param savedInstanceState will be ignored as the activity's Intent is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_beta);

        // Set up the join button click listener
        findViewById(R.id.join_beta_activity_join_button)
                .setOnClickListener(this::openBetaLink);
    }
}
