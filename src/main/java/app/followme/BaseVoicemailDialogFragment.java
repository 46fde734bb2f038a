/*
 * Builds an alert dialog holding a title and a single-choice list, leaving the title, the adapter
 * and a request code to subclasses. onCreateDialog first copies the extension array and selected
 * index out of the fragment arguments, then calls createAdapter, so a subclass can build its
 * adapter from those fields. OK sends the adapter's current selection and the request code to the
 * hosting activity, which must implement VoicemailNumberListener; Cancel only dismisses. The
 * dialog typeface is applied when the dialog is shown.
 */
package app.followme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ActivityUtils;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;

/**
 * Dialog fragment that displays a dialog to the user of available caller ids
 * for call forwarding and voicemail e.g. work number, extension etc.
 *
 * It has been in written in such a way to abstract out the differences in voicemail number and
 * caller id number display/selection.
 */
public abstract class BaseVoicemailDialogFragment extends DialogFragment {

    /**
     * Both fields are filled by extractDataFromBundle before createAdapter runs and are not set
     * anywhere else here.
     */
    protected String[] extensions;
    protected int selectedIndex;

    /** Title of voicemail dialog. */
    protected abstract String getTitle();

    /** Instantiate adapter (strategy pattern). */
    protected abstract BaseExtensionAdapter createAdapter();

    /** Request code passed back to the calling activity. */
    protected abstract int getRequestCode();
    
    private void extractDataFromBundle(Bundle args) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SetVoicemailNumberDialogFragment:extractDataFromBundle() invoked.");
        // These keys must match those used when the arguments were built; a missing array key
        // gives null here, and a missing index gives 0.
        extensions = args.getStringArray("account_extension_array_key");
        selectedIndex = args.getInt("selected_index_key");
    }

    private void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        Context context = getActivity().getApplicationContext();
        ActivityUtils.applyDialogTypeface(dialog, context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SetVoicemailNumberDialogFragment:onCreateDialog() invoked.");
        extractDataFromBundle(getArguments());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle);
        View view = View.inflate(getActivity(), R.layout.follow_me_voicemail_dialog_layout, null);
        dialogBuilder.setView(view);
        // dialog title
        TextView dialogTitleTV = (TextView)
                view.findViewById(R.id.follow_me_voice_mail_dialog_title);
        dialogTitleTV.setText(getTitle());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.follow_me_voicemail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Kept final so the OK listener reads the selection at the moment OK is clicked, after any
        // row clicks, not when the dialog is built.
        final BaseExtensionAdapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        dialogBuilder.setNegativeButton(R.string.follow_me_voicemail_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseNmacDialogFragment:onClick() cancel clicked.");
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton(R.string.follow_me_voicemail_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast throws ClassCastException if the host activity does not implement
                // VoicemailNumberListener; the request code lets one activity tell apart results
                // from different dialog subclasses.
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SetVoicemailNumberDialogFragment:onClick() extension selected.");
                ((VoicemailNumberListener) getActivity()).onNumberSelected(
                        adapter.getSelectedExtension(), getRequestCode());
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // Styling is deferred to the show listener, so the typeface is applied to the dialog as it
        // appears rather than to the builder.
        dialog.setOnShowListener(dialogInterface -> styleDialog(dialog, dialogInterface));

        return dialog;
    }
}
