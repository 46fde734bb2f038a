/*
 * Delete confirmation whose listener is the context it is attached to; a host that does not
 * implement DeleteContactListener fails in onAttach with a ClassCastException. newInstance stores
 * the contact in the arguments the base dialog reads.
 */
package app.contacts.actions;

import android.content.Context;

import contacts2.Contact;

public class DeleteContactDialog extends BaseDeleteContactDialog {
  DeleteContactListener listener;
  public static DeleteContactDialog newInstance(Contact contact) {
    DeleteContactDialog dialog = new DeleteContactDialog();
    dialog.setArguments(BaseDeleteContactDialog.createArguments(contact));
    return dialog;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      listener = (DeleteContactListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException("activity must implement IDeleteContactDialogListener");
    }
  }
  @Override public DeleteContactListener getListener() {
    return this.listener;
  }
}
