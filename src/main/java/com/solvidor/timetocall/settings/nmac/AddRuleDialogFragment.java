/*
 * Shows a dialog for editing one follow-me rule: a phone number and a ring time in seconds, tied
 * to a list position. newInstance packs the position, number and seconds into the fragment
 * arguments, and onCreateDialog reads them back to fill an EditText and a SeekBar. The OK view
 * reports the edited number and the seconds converted back from the seek bar to the hosting
 * activity through SelectionListener.onOptionSelected. The cancel view reports the original
 * argument values through onOptionDeselected. The hosting activity must implement
 * SelectionListener, because both click handlers cast getActivity() to it.
 */
package com.solvidor.timetocall.settings.nmac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import app.followme.NmacUtils;
import app.followme.SelectionListener;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class AddRuleDialogFragment extends DialogFragment {
    /**
     * Index of the rule being edited, passed back unchanged in both the OK and cancel callbacks.
     */
    private int position;
    /**
     * Number the dialog opened with; cancel reports this value, not the text the user typed.
     */
    private String phoneNumber;
    /**
     * Ring time in real seconds, not in seek bar units; it is converted through NmacUtils whenever
     * it meets the SeekBar.
     */
    private int seconds;

    /**
     * Reads the values that newInstance put in the arguments, so the keys must match. A fragment
     * created any other way has no arguments and fails here.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        position = args.getInt("position");
        phoneNumber = args.getString("phone_number");
        seconds = args.getInt("seconds");
    }

    /**
     * Creates the dialog fragment for adding a follow me rule.
     */
    static AddRuleDialogFragment newInstance(int position, String phoneNumber, int seconds) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AddRuleDialogFragment:newInstance() invoked. Position: " + position);
        AddRuleDialogFragment f = new AddRuleDialogFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("phone_number", phoneNumber);
        args.putInt("seconds", seconds);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first, because every field used below is filled here from the arguments.
        loadArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.follow_me_label);

        // Inflated with no parent, because the builder attaches the view to the dialog itself.
        View rootView = View.inflate(getActivity(), R.layout.follow_me_add_a_rule_dialog_layout, null);
        builder.setView(rootView);

        final EditText phoneNumberEdit = (EditText) rootView.findViewById(R.id.follow_me_ring_this_number_edit);
        phoneNumberEdit.setHint(getResources().getString(R.string.nmac_settings_phone_number_hint));
        phoneNumberEdit.setText(phoneNumber);

        final TextView secondsText = (TextView) rootView.findViewById(R.id.follow_me_send_to_voicemail_seconds);
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.follow_me_send_to_voicemail_seekBar);

        final TextView okTextView = (TextView) rootView.findViewById(R.id.oktextView_follow_me_add_a_rule);
        final TextView cancelTextView = (TextView) rootView.findViewById(R.id.canceltextView_follow_me_add_a_rule);

        final AlertDialog alertDialog = builder.create();

        // The SeekBar works in its own units, so the stored seconds are converted before setting
        // the progress.
        seekBar.setProgress(NmacUtils.convertActualSecondsToSeekBarSeconds(seconds));
        // The stored seconds pick the plural form and also fill the format argument; this sets the
        // first label because the change listener is not attached yet.
        secondsText.setText(getResources().getQuantityString(R.plurals.settings_seconds,
                seconds, seconds));

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AddRuleDialogFragment:onClick() ok button clicked. ");

                // These locals shadow the fields, so the fields keep the values the dialog opened
                // with.
                String phoneNumber = phoneNumberEdit.getText().toString();
                // Progress is converted back to real seconds before it reaches the activity, so
                // the listener never sees seek bar units.
                int seconds = NmacUtils.convertSeekBarSecondsToActualSeconds(seekBar.getProgress());
                ((SelectionListener) getActivity()).onOptionSelected(getPosition(AddRuleDialogFragment.this), phoneNumber, seconds);
                // Dismissed only after the activity callback returns.
                AddRuleDialogFragment.this.dismiss();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values come from the fields loaded from the arguments, so any edits in the
                // dialog are dropped on cancel.
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AddRuleDialogFragment:onClick() cancel button clicked. ");
                ((SelectionListener) getActivity()).onOptionDeselected(
                        getPosition(AddRuleDialogFragment.this),
                        getPhoneNumber(AddRuleDialogFragment.this),
                        getSeconds(AddRuleDialogFragment.this));
                AddRuleDialogFragment.this.dismiss();
            }
        });

        // Attached after setProgress above, so the initial setProgress call does not fire
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is converted once for the plural choice and once for the number shown,
                // so the label always shows real seconds.
                secondsText.setText(getResources().getQuantityString(R.plurals.settings_seconds,
                        NmacUtils.convertSeekBarSecondsToActualSeconds(progress),
                        NmacUtils.convertSeekBarSecondsToActualSeconds(progress)));
            }

            // Empty; only progress changes matter, and the interface requires this method.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return alertDialog;
    }

    /**
     * These static accessors let the anonymous listeners read the private fields of the enclosing
     * fragment.
     */
    static String getPhoneNumber(AddRuleDialogFragment addRuleDialogFragment) {
        return addRuleDialogFragment.phoneNumber;
    }

    static int getPosition(AddRuleDialogFragment addRuleDialogFragment) {
        return addRuleDialogFragment.position;
    }

    static int getSeconds(AddRuleDialogFragment addRuleDialogFragment) {
        return addRuleDialogFragment.seconds;
    }

}
