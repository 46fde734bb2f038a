/*
 * Shows a multi-choice alert that lists the call categories and reports the checked set to the
 * host when Next is pressed. onAttach requires the host context to implement the nested callback
 * interface. Each tick writes into selectedItems at the clicked index. The positive button
 * dismisses the dialog and then passes that array to the callback. Cancel only dismisses, with no
 * callback.
 */
package com.solvidor.timetocall.qa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.chat.ActivityUtils;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;

public class DatabaseSelectionDialog extends AppCompatDialogFragment
{
    /**
     * The labels are in position order, so a list index equals the category position.
     */
    private static final String[] databaseNames = CallCategory.getNames();
    /**
     * There is one flag per category, in the same order as databaseNames, and its length must
     * match the number of categories.
     */
    private static final boolean[] initialSelection = {false, false, false, false, false};

    private DatabaseSelectionCallback callback;

    /**
     * This field is assigned the initialSelection array itself, not a copy, so ticks recorded here
     * are written into that static array.
     */
    private boolean[] selectedItems = initialSelection;

    public static DatabaseSelectionDialog newInstance()
    {
        return new DatabaseSelectionDialog();
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        try
        {
            // The cast fails when the host does not implement DatabaseSelectionCallback; it is
            // then rethrown with the context named in the message.
            callback = (DatabaseSelectionCallback) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement DBDialogFragmentCallbacks");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SelectDatabasesDialogFragment:onCreateDialog() invoked.");
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertDialogStyle)
                .setMultiChoiceItems(databaseNames, initialSelection, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which, final boolean isChecked)
                    {
                        // which is the row index, and it equals the category position because the
                        // labels come from getNames.
                        selectedItems[which] = isChecked;
                    }
                })
                .setCustomTitle(View.inflate(getContext(), R.layout.select_db_title, null))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.general_next, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which)
                    {
                        dialogInterface.dismiss();
                        // The callback receives the whole flag array indexed by category position,
                        // including unchecked entries.
                        callback.onSelectionConfirmed(selectedItems);
                    }
                })
                .create();

        // The typeface is applied once the dialog is shown, when its views exist.
        dialog.setOnShowListener(d -> onDialogShown(dialog, d));

        return dialog;
    }

    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface)
    {
        ActivityUtils.applyDialogTypeface(dialog, getContext());
    }

    /**
     * Implemented by the host activity, which onAttach casts the context to.
     */
    interface DatabaseSelectionCallback
    {
        void onSelectionConfirmed(final boolean[] selectedDatabases);
    }
}
