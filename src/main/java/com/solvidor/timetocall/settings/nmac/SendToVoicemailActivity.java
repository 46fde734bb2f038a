package com.solvidor.timetocall.settings.nmac;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.calls.CallsPreferences;

import app.followme.NmacUtils;
import app.network.callback.NMACSession;

/**
 * Edits the send-to-voicemail delay on the session received from NeverMissACallActivity and
 * returns that session as the result.
 */
public class SendToVoicemailActivity extends AppCompatActivity {

    private NMACSession session;
    private TextView secondsView;
    private TextView maxSecondsView;
    private SeekBar seekBar;

    /**
     * Returns to the parent activity setting its extras (result) to the NMAC session
     * to preserve the changes made in this screen.
     */
    private void finishWithResult(){
        // Back and every menu item end here with RESULT_OK, so the caller always adopts this
        // session.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("nmacSessionExtra", session);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Updates the chosen time according to the current NMAC session and
     * adjust the seek-bar progress to match it
     */
    private void refreshSeconds(){
        // 30 seconds is used when the session has no send-to-voicemail settings.
        int seconds = 30;
        if(session.getSettings().getSettings().getSendToVoicemail() != null){
            seconds = session.getSettings().getSettings().getSendToVoicemail().getAfterSeconds();
        }
        // The seek bar starts at 5 seconds
        seekBar.setProgress(seconds - 5);
        Resources res = getResources();
        // Example: 30 seconds gives progress 25. The quantity picks the plural form and also fills
        // the placeholder.
        String text = res.getQuantityString(R.plurals.settings_seconds, seconds, seconds);

        secondsView.setText(text);
    }

    /**
     * Initializing the values of the seek-bar according to
     * the set limits and the current value of the selected
     * time value
     */
    private void initSeekBar(){
        int max = CallsPreferences.getInstance().getMaxVoicemailSeconds();
        // Example: a max of 60 gives seek range 0..55, which covers 5..60 seconds. The label shows
        // the raw max.
        seekBar.setMax(max - 5);
        maxSecondsView.setText(String.valueOf(max));
        refreshSeconds();
    }

    @Override
    public void onBackPressed(){
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent extra, so edits survive recreation.
        if(savedInstanceState != null){
            session = (NMACSession) savedInstanceState.getSerializable("nmacSessionSerializable");
        }else {
            session = (NMACSession) getIntent().getSerializableExtra("nmacSessionExtra");
        }
        setContentView(R.layout.send_to_voicemail_layout);
        secondsView = (TextView)findViewById(R.id.send_to_voicemail_seconds);
        maxSecondsView = (TextView)findViewById(R.id.send_to_voicemail_max_seconds);

        seekBar = (SeekBar)findViewById(R.id.send_to_voicemail_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write to the session. The setProgress call inside refreshSeconds
                // is not from the user, which stops a feedback loop.
                if(fromUser) {
                    int seconds = NmacUtils.convertSeekBarSecondsToActualSeconds(progress);
                    session.getSettings().getSettings().getSendToVoicemail().setAfterSeconds(seconds);
                    refreshSeconds();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing to implement here
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to implement here
            }
        });

        // Runs after the listener is attached. The initial setProgress is ignored because it is
        // not from the user.
        initSeekBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        finishWithResult();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("nmacSessionSerializable", session);
    }

}
