/*
 * Shows a single-choice dialog of reminder delays, read in minutes from an integer array resource
 * and labelled in hours or minutes. Tapping a row only records its index. OK schedules a reminder
 * for that many minutes through RemindMeNotificationScheduler and then notifies the hosting
 * activity, which must implement RemindMeLaterListener. Cancel just dismisses the dialog.
 */
package remindmelater;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.vocalocity.Administration.R;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class RemindMeLaterDialogFragment extends DialogFragment {

    /**
     * Loaded in onCreateDialog; null until then.
     */
    private int[] minuteOptions;
    /**
     * Index 0 is preselected in the radio list and is used if the user presses OK without
     * choosing.
     */
    private int selectedIndex = 0;

    /**
     * Uses integer division by 60: 120 gives "2" with the hours unit, 60 gives "1" with the
     * singular hour unit, and 30 gives 0, so the minute value 30 is shown with the minutes unit.
     * 90 becomes 1 and uses the singular unit.
     */
    private String[] buildOptionLabels() {
        String[] options = new String[minuteOptions.length];
        for (int index = 0; index < minuteOptions.length; index++){

            String unit = getString(R.string.incoming_call_notification_remind_me_in_hours_prefix);
            int time = minuteOptions[index] / 60;

            if(time == 1) {
                unit = getString(R.string.incoming_call_notification_remind_me_in_hour_prefix);
            } else if (time < 1) {
                unit = getString(R.string.incoming_call_notification_remind_me_in_minutes_prefix);
                time = minuteOptions[index];
            }

            // Each label is the number, a space, and then the unit string.
            options[index] = String.valueOf(time) + " " + unit;
        }
        return options;

    }

    public static RemindMeLaterDialogFragment newInstance() {
        return new RemindMeLaterDialogFragment();
    }

    /**
     * Requires onCreateDialog to have loaded minuteOptions. The activity serves as the scheduler's
     * context.
     */
    public void scheduleSelected() {
        RemindMeNotificationScheduler scheduler = new RemindMeNotificationScheduler(getActivity());
        scheduler.scheduleNotification(minuteOptions[selectedIndex]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"RemindMeLaterDialogFragment-> onCreateDialog()");
        minuteOptions = getResources().getIntArray(R.array.remind_me_later_options_in_minutes);
        String[] options = buildOptionLabels();
        return new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertDialogStyle)
                // Specify the string array to be displayed in the radio button
                // The second parameter is the selected item for the radio button
                .setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int chooseIndex) {
                        // Records the choice only; nothing is scheduled until OK is pressed.
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"RemindMeLaterDialogFragment-> onClick() chooseIndex: " + chooseIndex);
                        // Remember the index of the item the user selected
                        selectedIndex = chooseIndex;
                    }
                })
                .setTitle(getString(R.string.incoming_call_remind_me_dialog_title))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"RemindMeLaterDialogFragment:onClick() cancel clicked.");
                        dialog.dismiss();
                    }
                })
                // Set the action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"RemindMeLaterDialogFragment:onClick() ok clicked.");
                        // Scheduling happens before the activity is told. The cast throws if the
                        // activity does not implement RemindMeLaterListener.
                        scheduleSelected();
                        ((RemindMeLaterListener)getActivity()).onRemindMeScheduled();
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Implemented by the activity that shows the dialog, which is told once a reminder has been
     * scheduled.
     */
    public interface RemindMeLaterListener {
        void onRemindMeScheduled();
    }
}
