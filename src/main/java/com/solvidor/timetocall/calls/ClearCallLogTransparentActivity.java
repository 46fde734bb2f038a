/*
 * Runs the confirm-and-clear flow for the call log inside an activity. start() launches it with a
 * DeleteAllFunctionality extra, and onCreate then shows either an empty-log notice or a
 * confirmation dialog. A positive click on the confirmation shows a progress dialog, reports the
 * deletion to analytics and restarts a loader backed by CallLogLoader. The SyncResult it delivers
 * decides the outcome: SUCCESS finishes the activity, and any other result shows an error dialog
 * whose OK button finishes it. The single progressDialog field is shared by the show and hide
 * paths and by onPause.
 */
package com.solvidor.timetocall.calls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.observers.CallLogLoader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.analytics.calllog.DeleteCallLogAnalyticsReporter;

import com.vocalocity.Administration.R;
import com.solvidor.calls.internal.calllog.CallLogSyncManager.SyncResult;
import com.solvidor.timetocall.ui.GeneralDialogFragment;

public class ClearCallLogTransparentActivity extends AppCompatActivity implements
        GeneralDialogFragment.DialogClickListener, LoaderManager.LoaderCallbacks<SyncResult> {

    /**
     * Chooses which dialog onCreate shows. It travels as the serializable intent extra
     * "delete_all_functionality".
     */
    public enum DeleteAllFunctionality {
        START_CLEAR_CALL_LOG,
        EMPTY_CALL_LOG_DIALOG
    }

    /**
     * Null until the first showProgressBar(true). It is not cleared after dismissal, so later
     * calls may dismiss a dialog that is already gone.
     */
    private ProgressDialog progressDialog;

    public void showConfirmDialog() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:showConfirmDialog() invoked.");
        String dialogTitle = getString(R.string.call_delete_all_confirm_dialog_title);
        String dialogBody = getString(R.string.call_delete_all_confirm_dialog_body);
        String positiveButtonText = getString(R.string.call_delete_all_confirm_dialog_positive_button);
        String negativeButtonText = getString(R.string.call_delete_all_confirm_dialog_negative_button);
        GeneralDialogFragment confirmDeleteAllDialog = GeneralDialogFragment.newInstance(dialogTitle, dialogBody, positiveButtonText, negativeButtonText, null);
        // The tag "confirm_delete_all_dialog" is matched in onPositiveClicked to begin the
        // deletion.
        confirmDeleteAllDialog.show(getSupportFragmentManager(), "confirm_delete_all_dialog");
    }

    public void showEmptyLogDialog() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:showConfirmDialog() invoked.");
        String dialogTitle = null;
        String dialogBody = getString(R.string.call_delete_all_empty_call_log);
        String buttonText = getString(android.R.string.ok);
        // There is only a positive button, and the tag "delete_all_error_dialog" sends its OK to
        // the branch that finishes the activity.
        GeneralDialogFragment confirmDeleteAllDialog = GeneralDialogFragment.newInstance(dialogTitle, dialogBody, buttonText, null, null);
        confirmDeleteAllDialog.show(getSupportFragmentManager(), "delete_all_error_dialog");
    }

    private void showErrorDialog(final GeneralDialogFragment dialogFragment) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:showErrorDialog() invoked.");
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // Posting to the main looper defers showing the dialog until the current loader callback
        // has returned, rather than showing it inside that callback.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                dialogFragment.show(getSupportFragmentManager(), "delete_all_error_dialog");
            }
        });
    }

    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:showProgressBar() show: " + show);
        final Activity context = this;
        // Any existing dialog is dismissed first, so a hide followed by a show never stacks two
        // progress dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (show) {
            // The title is empty, so only the progress message appears.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.call_delete_all_progress_bar_message));
        }
    }

    public static void start(Context context, DeleteAllFunctionality deleteAllFunctionality) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:start() invoked.");
        // The Intent has no FLAG_ACTIVITY_NEW_TASK, so the given context must be an Activity for
        // startActivity to succeed on Android.
        Intent startTransparentActivity = new Intent(context, ClearCallLogTransparentActivity.class);
        startTransparentActivity.putExtra("delete_all_functionality", deleteAllFunctionality);
        context.startActivity(startTransparentActivity);
    }

    @Override
    public void onPositiveClicked(String dialogTag, String parameter, Bundle extras) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:onOkPressed() invoked with dialog tag: " + dialogTag);
        // A switch on a String throws NullPointerException if dialogTag is null.
        switch (dialogTag) {
            case "confirm_delete_all_dialog":
                // Show progress bar dialog.
                // Start loader.
                showProgressBar(true);
                DeleteCallLogAnalyticsReporter.reportDeleteCallLog(DeleteCallLogAnalyticsReporter.DeleteType.ALL);
                // restartLoader, unlike initLoader, throws away any earlier loader with this id
                // and runs a new CallLogLoader. A repeated confirmation therefore clears again
                // instead of redelivering an old result.
                getSupportLoaderManager().restartLoader(2910, null, this);
                break;
            // The error and empty-log dialogs share this tag, and both end the activity, as any
            // unknown tag does.
            case "delete_all_error_dialog":
            default:
                finish();
                break;
        }
    }

    @Override
    public void onNegativeClicked(String dialogTag, String parameter, Bundle extras) {
        // Close the activity
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing this is null, and switching on a null enum throws
        // NullPointerException. Callers therefore need start(), which always sets the extra.
        DeleteAllFunctionality deleteAllFunctionality = (DeleteAllFunctionality) getIntent().getSerializableExtra("delete_all_functionality");
        switch (deleteAllFunctionality) {
            case EMPTY_CALL_LOG_DIALOG:
                showEmptyLogDialog();
                break;
            // START_CLEAR_CALL_LOG, and any value other than EMPTY_CALL_LOG_DIALOG, lead to the
            // confirmation dialog.
            default:
                showConfirmDialog();
        }
    }

    @Override
    public Loader<SyncResult> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every restart builds the same kind of loader.
        return new CallLogLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<SyncResult> loader, SyncResult data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:onLoadFinished() invoked with data: " + data);
        showProgressBar(false);
        // A null result would throw NullPointerException in this enum switch.
        switch (data) {
            case SUCCESS:
                finish();
                break;
            // The network-error and general-error dialogs differ only in their title and body
            // strings, and both use the error tag so that OK closes the activity.
            case NETWORK_ERROR:
                showErrorDialog(GeneralDialogFragment.newInstance(getString(R.string.call_delete_all_network_error_dialog_title),
                        getString(R.string.call_delete_all_network_error_dialog_body), getString(android.R.string.ok), null, null));
                break;
            default:
                showErrorDialog(GeneralDialogFragment.newInstance(getString(R.string.call_delete_all_general_error_dialog_title),
                        getString(R.string.call_delete_all_general_error_dialog_body), getString(android.R.string.ok), null, null));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<SyncResult> loader) {
        // Nothing to do
    }

    @Override
    public void onPause() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ClearCallLogTransparentActivity:onPause() ");
        super.onPause();
        // dismiss progressbar so context doesnt leak
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
