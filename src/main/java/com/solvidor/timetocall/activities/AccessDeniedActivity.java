/*
 * Shows an access-denied screen whose OK and X buttons share one listener. Either button closes
 * the screen through the normal back-press path.
 */
package com.solvidor.timetocall.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;

public class AccessDeniedActivity extends AppCompatActivity {

    /**
     * The clicked view is ignored because both buttons behave the same.
     */
    private void onCloseClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_denied);

        View.OnClickListener closeClickListener = v -> onCloseClicked(v);

        findViewById(R.id.activity_access_denied_ok_button).setOnClickListener(closeClickListener);
        findViewById(R.id.activity_access_denied_x_button).setOnClickListener(closeClickListener);
    }
}
