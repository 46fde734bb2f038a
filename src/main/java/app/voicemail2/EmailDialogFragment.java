/*
 * Shows a dialog with one text field prefilled from the "email" argument and hands a non-empty
 * entry to the host activity. newInstance stores the value in the arguments bundle, and
 * onCreateDialog reads it back, inflates the layout and wires the two buttons. The inner watcher
 * clears the field's error as soon as the text changes. The host activity must implement
 * EmailDialogListener, because OK casts it without checking.
 */
package app.voicemail2;

import android.app.AlertDialog;
import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import com.vocalocity.Administration.R;

public class EmailDialogFragment extends DialogFragment
{
  private EditText emailField;
  private String email;
  private TextView okButton;
  private TextView cancelButton;

  /**
   * Must run before the field is filled. getArguments() is non-null only when arguments were set,
   * as newInstance does.
   */
  private void readEmailArgument() {
    Bundle bundle = getArguments();
    email = bundle.getString("email");
  }

  /**
   * TextUtils.isEmpty is true for null and for length zero, so "" is rejected while a lone space "
   * " passes.
   */
  private boolean isNotEmpty(String email) {
    return !TextUtils.isEmpty(email);
  }

  /**
   * Create a new instance of EmailDialogFragment
   */
  public static EmailDialogFragment newInstance(String email)
  {

    // Keeping the value in the arguments bundle rather than a field means it is still there when
    // the framework recreates the fragment.
    Bundle args = new Bundle();
    args.putString("email", email);

    EmailDialogFragment auf = new EmailDialogFragment();
    auf.setArguments(args);

    return auf;
  }

  // Build this dialog on creation
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    readEmailArgument();

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    final View contentView = View.inflate(getActivity(), R.layout.fragment_voicemail_settings_email, null);
    builder.setView(contentView);

    emailField = contentView.findViewById(R.id.voicemail_settings_email_edit_box);
    emailField.setText(email);
    // Puts the cursor after the prefilled text, e.g. at index 11 for an 11-character address.
    emailField.setSelection(emailField.getText().length());
    emailField.addTextChangedListener(new EmailErrorClearingWatcher());

    okButton = contentView.findViewById(R.id.voicemail_settings_email_ok);
    cancelButton = contentView.findViewById(R.id.voicemail_settings_email_cancel);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String newEmail = emailField.getText().toString();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "EmailDialogFragment:onClick() ok clicked. email: " + newEmail);

        // An empty entry keeps the dialog open and shows the error on the field. Only a non-empty
        // entry reaches the host, and the dialog is dismissed after that.
        if (isNotEmpty(newEmail)) {
          ((EmailDialogListener) getActivity()).onEmailEntered(newEmail);
          dismiss();
        } else {
          emailField.setError(getString(R.string.voicemail_settings_email_edit_text_error_msg));
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "EmailDialogFragment:onClick() cancel clicked.");
        dismiss();
      }
    });

    return builder.create();
  }

  @Override
  public void onDestroyView() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "EmailDialogFragment:onDestroyView()");
    super.onDestroyView();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "EmailDialogFragment:onDismiss()");
    super.onDismiss(dialog);
  }

  @Override
  public void onPause() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "EmailDialogFragment:onPause()");
    super.onPause();
  }

  /**
   * Clears the error that OK sets, on every edit, so a stale message does not stay up while the
   * user types.
   */
  private class EmailErrorClearingWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      emailField.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }
}
