/*
 * Shows a dialog whose text field is prefilled from the "pin" argument and passes an entry of 4 to
 * 10 characters to the host activity, which must implement PinDialogListener. newInstance puts the
 * value in the arguments bundle, and onCreateDialog reads it, inflates the layout and wires Cancel
 * and OK. The inner watcher clears the field's error on each edit. It extends the framework
 * android.app.DialogFragment, so it is shown through the framework FragmentManager.
 */
package app.voicemail2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import com.vocalocity.Administration.R;

public class PinDialogFragment extends DialogFragment
{
  private EditText pinField;
  private String pin;
  private TextView okButton;
  private TextView cancelButton;

  private void readPinArgument() {
    Bundle bundle = getArguments();
    pin = bundle.getString("pin");
  }

  /**
   * Accepts lengths 4 through 10 only: "123" fails, "1234" and a 10-character entry pass, and 11
   * characters fail. Content is not checked, so letters count as well.
   */
  private boolean isValidPin(String pin) {
    return pin.length() > 3 && pin.length() < 11;
  }

  /**
   * Create a new instance of PinDialogFragment
   */
  public static PinDialogFragment newInstance(String pin)
  {

    Bundle args = new Bundle();
    args.putString("pin", pin);

    PinDialogFragment auf = new PinDialogFragment();
    auf.setArguments(args);

    return auf;
  }

  // Build this dialog on creation
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    readPinArgument();
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    final View contentView = View.inflate(getActivity(), R.layout.fragment_voicemail_settings_pin, null);
    builder.setView(contentView);

    pinField = contentView.findViewById(R.id.voicemail_settings_pin_edit_box);
    okButton = contentView.findViewById(R.id.voicemail_settings_pin_ok);
    cancelButton = contentView.findViewById(R.id.voicemail_settings_pin_cancel);

    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
    });
    pinField.setText(pin);
    pinField.setSelection(pinField.getText().length());
    pinField.addTextChangedListener(new PinErrorClearingWatcher());

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String pin = pinField.getText().toString();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "PinDialogFragment:onClick() ok clicked.");

        // A failure leaves the dialog open with an error on the field. On success the host is
        // notified first and the dialog is dismissed afterwards.
        if (isValidPin(pin)) {
          ((PinDialogListener) getActivity()).onPinEntered(pin);
          dismiss();
        } else {
          pinField.setError(getString(R.string.voicemail_settings_pin_edit_text_error_msg));
        }
      }
    });

    return builder.create();
  }

  private class PinErrorClearingWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      pinField.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }
}
