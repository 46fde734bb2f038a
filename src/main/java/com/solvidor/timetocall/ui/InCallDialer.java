/*
 * Dialer screen used during a call to choose a number and return it to the calling activity rather
 * than dial it. launch starts it for a result with a title picked from the extension type;
 * onCreate hides the contacts button and normal title, and shows that title and a back button. A
 * wake lock is held from onResume until onPause.
 */
package com.solvidor.timetocall.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.dialer.Dialer;
import app.util.StringUtils;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import power.WakeLockManager;

public class InCallDialer extends Dialer {
    private WakeLockManager.WakeLock wakeLock;

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    private void goBack(View view) {
        finish();
    }

    public static void launch(Activity activity, String phoneNo, int intentCode, int extensionType) {
        Intent intent = new Intent(activity, InCallDialer.class);
        Dialer.putNumberExtra(intent, phoneNo);
        // Extension type 104 gets the add-call title; any other value gets the transfer title.
        if (extensionType == 104) {
            intent.putExtra("TITLE", R.string.in_call_dialer_add_call_text);
        } else {
            intent.putExtra("TITLE", R.string.in_call_dialer_transfer_to_text);
        }
        activity.startActivityForResult(intent, intentCode);
    }

    @Override
    protected void startCall() {
        String enteredNumber = this.getEnteredNumber();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallDialer:startCallClicked() Phone number: " + enteredNumber);

        // An empty entry refills the field with the last number sent back, or an empty string if
        // none was saved, and the screen stays open.
        if (StringUtils.isEmpty(enteredNumber)) {
            setNumber(preferences.getString("LAST_NUMBER_DIALED", ""));
        } else {
            setNumber("");
            enteredNumber = normalizeNumber(enteredNumber);

            // The normalized number is saved so a later empty press can recall it.
            preferences.edit().putString("LAST_NUMBER_DIALED", enteredNumber).apply();
            Intent intent = new Intent();
            intent.putExtra("INTENT_PHONE_NUMBER", enteredNumber);
            // -1 is Activity.RESULT_OK; the number travels back under INTENT_PHONE_NUMBER.
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallDialer:onCreate() invoked.");
        findViewById(R.id.dialer_button_contacts).setVisibility(View.GONE);
        findViewById(R.id.dialer_title).setVisibility(View.GONE);
        TextView titleTextView = this.findViewById(R.id.dialer_in_call_title_text_view);
        titleTextView.setVisibility(View.VISIBLE);
        // The title is a string resource id put there by launch.
        titleTextView.setText(this.getIntent().getIntExtra("TITLE", 0));
        this.closeButton.setImageResource(R.drawable.btn_back);
        this.findViewById(R.id.back_to_contacts_button).setVisibility(View.VISIBLE);
        this.findViewById(R.id.back_to_contacts_button).setOnClickListener(v -> goBack(v));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallDialer:onPause() invoked.");
        // Released and cleared on pause so onResume creates a fresh lock.
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallDialer:onResume() invoked. Wake lock: " + this.wakeLock);
        // A lock is created only when none is held, then acquired on every resume.
        if (wakeLock == null) wakeLock = new WakeLockManager(this).newWakeLock(536870918, "InCallNewDialerDismissible_WakeLock_Tag");
        wakeLock.acquire();
    }

    @Override
    protected ToneGenerator getToneGenerator() {
        // Created once on first use and reused for later tones.
        if (this.toneGenerator == null) {
            LoggerProvider.getLogger().logMessage("InCallNewDialerDismissible:getToneGenerator() ");
            this.toneGenerator = this.toneGeneratorFactory.readRange(0, 70);
        }

        return this.toneGenerator;
    }

    /**
     * Empty overrides: this dialer does nothing for the tooltip counter or the clear button.
     */
    @Override
    protected void incrementTooltipCounter() {}

    @Override
    public void updateClearButton(String val) {}
}
