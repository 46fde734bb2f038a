/*
 * Shows a non-cancelable alert saying a greeting recording upload failed, with the given message
 * and Try again and Cancel buttons. newInstance packs the greeting, file name and message into the
 * arguments. onCreateDialog reads them, builds the dialog and applies the app typeface once the
 * dialog is shown. Each button dismisses the dialog and then calls the matching
 * RecordingUploadErrorListener method on the host activity with the same greeting and file name.
 */
package app.voicemail2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.chat.ActivityUtils;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;

public class RecordingUploadErrorDialogFragment extends DialogFragment
{
  private GreetingType greeting;
  private String filename;

  /**
   * Fills the fields that the button handlers later pass to the host, so it has to run before
   * either button can be pressed.
   */
  private void readArguments() {
    Bundle bundle = getArguments();
    greeting = (GreetingType) bundle.getSerializable("greeting");
    filename = bundle.getString("filename");
    bundle.getString("message");
  }

  /**
   * Runs from the show listener because the dialog's views, including its buttons, exist only once
   * it is shown.
   */
  private void onDialogShown(final AlertDialog dialog, final DialogInterface dialogInterface)
  {
    ActivityUtils.applyDialogTypeface(dialog, getActivity().getApplicationContext());
  }

  /**
   * Create a new instance of RecordingUploadErrorDialogFragment
   */
  public static  RecordingUploadErrorDialogFragment newInstance(GreetingType greeting, String filename,
                                                        String message)
  {
    Bundle args = new Bundle();
    args.putSerializable("greeting", greeting);
    args.putString("filename", filename);
    args.putString("message", message);

    RecordingUploadErrorDialogFragment udf = new RecordingUploadErrorDialogFragment();
    udf.setArguments(args);

    return udf;
  }

  /**
   * Cancel and Try again differ only in the callback they invoke. Both dismiss first and then pass
   * the greeting and file name read from the arguments.
   */
  private void onCancelClicked() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecordingUploadErrorDialogFragment:onCancelClicked() ");
    dismiss();
    ((RecordingUploadErrorListener) getActivity()).onUploadCancelled(greeting, filename);
  }

  private void onTryAgainClicked() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecordingUploadErrorDialogFragment:onTryAgainClicked() ");
    dismiss();
    ((RecordingUploadErrorListener) getActivity()).onUploadRetry(greeting, filename);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecordingUploadErrorDialogFragment:onCreateDialog() ");
    readArguments();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle);

    // Both flags are off, so the back key and outside touches do nothing and the user must choose
    // one of the two buttons.
    builder.setCancelable(false);
    setCancelable(false);
    // Grab arguments
    final String message = getArguments().getString("message");
    builder.setTitle(getString(R.string.voicemail_settings_recording_upload_failed_message));
    // Set the message to display
    builder.setMessage(message);
    // Set the positive button
    builder.setPositiveButton(R.string.voicemail_settings_recording_upload_failed_try_again, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which)
      {
        // Call the parents positive click handler
        onTryAgainClicked();
      }

    });
    // Set the negative button
    builder.setNegativeButton(R.string.voicemail_settings_recording_upload_failed_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which)
      {
        // Call the parents negative click handler
        onCancelClicked();
      }
    });

    // Prepare the dialog
    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog, dialogInterface));

    return dialog;
  }
}
