package com.solvidor.timetocall.nqt;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;

import app.chat.NetworkUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Where help and feedback start the network quality test. The test needs a network: when the
 * phone is connected the testing screen opens with a new session; otherwise a dialog says there is
 * no network to test, and closing it closes this screen.
 */
public class NqtNetworkDetectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean connected = NetworkUtils.isNetworkConnected();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtNetworkDetectionActivity:onCreate() connected: " + connected);
        if (connected) {
            startActivity(new Intent(this, NqtTestingActivity.class));
            finish();
            return;
        }
        new AlertDialog.Builder(this, R.style.SolvidorAlertGeneralDialogStyle)
                .setTitle(R.string.nqt_no_network_title)
                .setMessage(R.string.nqt_no_network_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
