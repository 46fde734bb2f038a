/*
 * Confirmation dialog for deleting a contact that reports the user's answer to a listener supplied
 * by subclasses through getListener. The contact travels in the fragment arguments under the
 * "contact" key: createArguments writes it and onCreateDialog reads it back, so arguments must be
 * set before the dialog is created. OK reports onDeleteConfirmed. The Cancel button, a back press
 * or an outside touch report onDeleteCancelled.
 */
package app.contacts.actions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.chat.ActivityUtils;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.vocalocity.Administration.R;

import contacts2.Contact;

public abstract class BaseDeleteContactDialog extends DialogFragment {
  /**
   * Set in onCreateDialog from the arguments; onCancel and both button handlers read it, so they
   * all report the contact given at creation.
   */
  private Contact contact;

  protected static Bundle createArguments(Contact contact) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("contact", contact);
    return bundle;
  }

  /**
   * Runs from the show listener, after the dialog's views exist, so the typeface can be applied to
   * them.
   */
  private void applyDialogStyle(AlertDialog alertDialog, DialogInterface dialogInterface) {
    ActivityUtils.applyDialogTypeface(alertDialog, getContext());
  }

  /**
   * Runs only for a cancel such as a back press; the buttons dismiss instead, which does not
   * trigger onCancel, so each path reports once.
   */
  @Override public void onCancel(DialogInterface dialogInterface) {
    super.onCancel(dialogInterface);
    getListener().onDeleteCancelled(contact);
  }
  @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactFragment:onCreateDialog() invoked.");
    contact = (Contact) getArguments().getSerializable("contact");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle);
    builder.setMessage(getResources().getString(R.string.contact_details_contact_will_be_deleted_text));
    builder.setPositiveButton(R.string.contact_details_ok_text, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactFragment:onClick() OK. ");
        // Dismissed before the listener is told. Allowing state loss keeps the dismiss from
        // throwing if the click lands after the state has been saved.
        dismissAllowingStateLoss();
        getListener().onDeleteConfirmed(contact);
      }
    });
    builder.setNegativeButton(R.string.contact_details_cancel_text, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactFragment:onClick() Cancel.");
        dismissAllowingStateLoss();
        getListener().onDeleteCancelled(contact);
      }
    });

    AlertDialog alertDialog = builder.create();
    alertDialog.setOnShowListener(dialog -> applyDialogStyle(alertDialog, dialog));
    return alertDialog;
  }

  public abstract DeleteContactListener getListener();
}
