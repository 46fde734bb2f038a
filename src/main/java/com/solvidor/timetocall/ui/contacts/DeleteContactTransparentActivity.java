package com.solvidor.timetocall.ui.contacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;
import app.contacts.actions.DeleteContactDialog;
import app.contacts.actions.DeleteContactListener;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts2.Contact;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;
import com.solvidor.timetocall.ui.MessageDialogFragment;

import java.util.UUID;

/**
 * Transparent host for deleting a contact. It shows the confirm dialog, queues the deletion on a
 * sync adapter and waits on the bus for the upload result. It then finishes, or shows a failure
 * dialog whose dismissal finishes it.
 */
public class DeleteContactTransparentActivity extends AppCompatActivity implements DeleteContactListener, MessageDialogFragment.DismissListener {
    private static final String EXTRA_CONTACT_KEY = "extra_contact_key";

    private ProgressDialog progressDialog;

    /**
     * Request specific values
     */
    protected volatile UploadContactsSyncAdapter syncContactsWorker;
    /**
     * Random for each request and kept across activity recreation. The worker is built with this ID,
     * and upload notices carrying a different ID belong to other requests and are ignored.
     */
    private String requestId;
    private static final String STATE_REQUEST_ID = "state_request_id";
    private boolean syncFailedDialogPending;

    private void showSyncFailedDialog() {
        if (getSupportFragmentManager().isStateSaved()) {
            syncFailedDialogPending = true;
            return;
        }
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                getString(R.string.contacts_tab_sync_failed_dialog_title),
                getString(R.string.contacts_tab_sync_failed_dialog_body));
        messageDialogFragment.show(getSupportFragmentManager(), "contact_sync_failed_dialog_tag");
    }

    /**
     * Shows or hides a progress dialog. Any progress dialog already shown is dismissed first.
     *
     * @param isShow true if the progressbar should be shown. false otherwise
     */
    private void showProgressBar(boolean isShow) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:showProgressBar() show: " + isShow);
        // Dismissing first keeps at most one progress dialog open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (isShow) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.contact_details_please_wait));
        }
    }


    /**
     * Displays the delete contact dialog to the user.
     *
     * @param contact The contact to delete
     */
    public static void start(Context context, Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:start() invoked.");
        Intent intent = new Intent(context, DeleteContactTransparentActivity.class);
        intent.putExtra(EXTRA_CONTACT_KEY, contact);
        context.startActivity(intent);
    }

    @Override
    public void onDeleteConfirmed(final Contact contactToDelete) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:onDeleteOkButtonClicked() invoked.");
        // The contact is queued on this activity's own worker, so its completion notice can be
        // matched against requestId.
        syncContactsWorker.addContactToDelete(contactToDelete);
        SyncContactsManager.getInstance().syncOneSyncAdapter(syncContactsWorker);
        // Display the progress bar
        showProgressBar(true);
    }

    @Override
    public void onDeleteCancelled(Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:onDeleteOkButtonClicked() invoked.");
      // Cancel finishes the activity without deleting anything.
      finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register to bus
        AppSingleton.getInstance().getBus().register(this);

        Contact contact = (Contact) getIntent().getSerializableExtra(EXTRA_CONTACT_KEY);

        requestId = savedInstanceState != null ? savedInstanceState.getString(STATE_REQUEST_ID) : null;
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        }

        // Prepare the Sync Adapter
        syncContactsWorker = new UploadContactsSyncAdapter(requestId, this);

        // Bus registration and worker setup happen before the dialog is shown, so a confirm click
        // always finds syncContactsWorker set.
        if (savedInstanceState == null) {
            DeleteContactDialog deleteDialog = DeleteContactDialog.newInstance(contact);
            deleteDialog.show(getSupportFragmentManager(), "delete_contact_df_tag");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_REQUEST_ID, requestId);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (syncFailedDialogPending) {
            syncFailedDialogPending = false;
            showSyncFailedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the bus stops delivering to this activity
        // once it is destroyed.
        super.onDestroy();

        // Unregister from bus
      AppSingleton.getInstance().getBus().unregister(this);
    }

    /**
     * Dismisses the progress dialog when the activity is paused.
     */
    @Override
    public void onPause() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:onPause() ");
        super.onPause();

        // The dialog is dismissed but the field is kept. A later showProgressBar call dismisses it
        // again before showing a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * This method is called when the sync adapter notify us(through bus) that upload is complete
     */
    @Subscribe
    public void onUploadComplete(final UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:onUploadComplete() invoked. Notification: " + notification);
        // Bus events may arrive off the main thread, so the dialog and finish work is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:run() onUploadComplete runnable invoked.");

                // Check for the event's request ID
                if (!requestId.equals(notification.getUdid())) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:run() onUploadComplete. Notification does not have the correct UUID. Correct UUID: " + requestId);
                    return;
                }

                // Disable the Progress bar
                showProgressBar(false);

                // Clear the worker's state
                syncContactsWorker.clear();

                // On success a full sync runs before finishing. On failure the activity stays open
                // until the failure dialog is dismissed.
                if (notification.getSuccess()) {
                    SyncContactsManager.getInstance().sync();

                    // After the contact was deleted we finish this activity to go back to the flow from where we came from.
                    finish();
                } else {
                    showSyncFailedDialog();
                }
            }
        });
    }

    @Override
    public void onDismissed(String tag) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DeleteContactTransparentActivity:onDismiss() tag: " + tag);
        // Only dismissing the sync-failure dialog ends the activity. Other dismissals are ignored.
        if(tag.equals("contact_sync_failed_dialog_tag")) {
            finish();
        }
    }
}
