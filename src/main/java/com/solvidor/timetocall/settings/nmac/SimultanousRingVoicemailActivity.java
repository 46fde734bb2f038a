/*
 * Edits only the send-to-voicemail delay of the simultaneous ring setting, and saves it to the
 * server as soon as the user releases the seek bar. The settings come from the launching intent:
 * settings holds the last confirmed values, and originalSettings is a copy that receives the new
 * delay and is sent through NMACSettingsServices. The seek bar is locked and a spinner is shown
 * until the callback answers. On success, settings takes the server's reply. On failure,
 * originalSettings is copied back from settings. In either case, updateSecondsSelection redraws
 * the control from settings.
 */
package com.solvidor.timetocall.settings.nmac;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.nmac.network.NMACSettingsServices;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;

import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.network.callback.NMACCallback;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class SimultanousRingVoicemailActivity extends AppCompatActivity {

    private SeekBar seekBar;
    private TextView secondsText;
    private UCaaSNMACSettings settings;
    /**
     * The working copy that receives each new delay and is sent to the server. It is reset from
     * settings after a failed save.
     */
    private UCaaSNMACSettings originalSettings;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_to_voicemail_layout);

        if(getIntent().getSerializableExtra("nmacObjectToSerialize") instanceof  UCaaSNMACSettings)
        {
            settings = (UCaaSNMACSettings) getIntent().getSerializableExtra("nmacObjectToSerialize");
            originalSettings = new UCaaSNMACSettings(settings);
        }

        secondsText = findViewById(R.id.send_to_voicemail_seconds);
        progressBar = findViewById(R.id.send_to_voicemail_progressBar);

        seekBar = findViewById(R.id.send_to_voicemail_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress steps map to five-second units starting at 5, so progress 0 is 5
                // seconds and progress 5 is 30 seconds.
                int seekBarVal = (seekBar.getProgress() * 5) + 5;
                secondsText.setText(getResources().getQuantityString(R.plurals.settings_seconds, seekBarVal, seekBarVal));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The control stays locked during the request and is unlocked by
                // updateSecondsSelection, which both callback paths call.
                progressBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(false);

                int progress = (seekBar.getProgress() * 5) + 5;

                // When there is no simultaneous ring setting yet, a new one with an empty number
                // list is created to hold the delay.
                if(originalSettings.getSettings().getSimultaneousRing() != null)
                {
                    originalSettings.getSettings().getSimultaneousRing().setSendToVoicemailAfterSeconds(progress);
                }
                else
                {
                    originalSettings.getSettings().setSimultaneousRing(
                            new UCaaSNMACSettings.NmacSettings.SimultaneousRingSetting(
                                    new ArrayList<>(), progress
                            )
                    );
                }
                //Update user Nmac settings
                NMACSettingsServices.updateNmacConfig(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getUserId(),
                        NMACSettingsServices.getExtension(), originalSettings, createSettingsCallback()
                );
            }
        });

        updateSecondsSelection();
    }

    //Updates the UI's selection with the user's selected time of seconds
    private void updateSecondsSelection() {
        seekBar.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        int seconds;

        //Get the user's setting for the number of seconds to ring until the call goes to voicemail. If the user has
        //no simultaneous ring setting yet just use a default'ish value of 30 seconds.
        if(settings.getSettings().getSimultaneousRing() != null)
        {
            // Reverses the progress mapping with integer division. For example, 30 seconds gives
            // (30 - 5) / 5 = 5; a stored 32 also gives 5, so the label then shows 30.
            int ind = (settings.getSettings().getSimultaneousRing().getSendToVoicemailAfterSeconds() - 5)/5;
            seekBar.setProgress(ind);
            seconds = (ind*5) + 5;
        }
        else
        {
            // Progress 5 matches 30 seconds under the same mapping, so the bar and the label
            // agree.
            seekBar.setProgress(5);
            seconds = 30;
        }

        //Set the sub-title caption to display the selected time
        secondsText.setText(getResources().getQuantityString(R.plurals.settings_seconds, seconds, seconds));
    }

    //Create the callback for the change settings request
    private NMACCallback<UCaaSNMACSettings> createSettingsCallback() {
        return new NMACCallback<UCaaSNMACSettings>() {
            @Override
            public void onResponse(Call<UCaaSNMACSettings> call, Response<UCaaSNMACSettings> response) {
                super.onResponse(call, response);

                //Network call was not successful. Print out the response code and message and then revert
                //to the last settings.
                if (!response.isSuccessful()) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                            "SendToVoicemailActivity:failure():  [error " + response.code() + "]");
                    // The working copy is reset from the last confirmed settings, so the rejected
                    // delay is not carried into the next request.
                    originalSettings = new UCaaSNMACSettings(settings);
                    Toast.makeText(SimultanousRingVoicemailActivity.this, getResources().getString(R.string.err_msg_failed_to_save) + response.message(), Toast.LENGTH_SHORT).show();
                }
                //Network call was successful. Get the newly updated settings object and create a new serializable object
                // out of it.
                else {
                    UCaaSNMACSettings ucaaSNMACSettings = response.body();
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                            "SendToVoicemailActivity:success():  [UCaaSNMACSettings " + ucaaSNMACSettings + ", response " + response + "]");

                    // The server's reply becomes the confirmed settings, and the call below moves
                    // the seek bar to its delay.
                    settings = new UCaaSNMACSettings(ucaaSNMACSettings);
                    Toast.makeText(SimultanousRingVoicemailActivity.this, getResources().getString(R.string.settings_change_saved), Toast.LENGTH_SHORT).show();
                }
                // Runs after both success and an unsuccessful response, unlocking the control and
                // showing the confirmed delay.
                updateSecondsSelection();
            }

            @Override
            public void onFailure(Call<UCaaSNMACSettings> call, Throwable t) {
                super.onFailure(call, t);
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "SendToVoicemailActivity:failure():  [error " + t + "]");
                // A transport failure is handled like a rejected response: the working copy is
                // reverted and the control is redrawn.
                originalSettings = new UCaaSNMACSettings(settings);
                Toast.makeText(SimultanousRingVoicemailActivity.this, getResources().getString(R.string.err_msg_failed_to_save) + "Network failure", Toast.LENGTH_SHORT).show();
                updateSecondsSelection();
            }
        };
    }

    //The toolbar's home button navigates up and closes this activity.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
