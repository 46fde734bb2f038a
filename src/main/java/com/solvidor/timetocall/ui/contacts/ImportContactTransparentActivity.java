package com.solvidor.timetocall.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.events.AppSingleton;
import com.vocalocity.Administration.R;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;
import com.squareup.otto.Subscribe;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.chat.ActivityUtils;
import app.chat.OverridableLoader;

import java.util.UUID;

/**
 * Imports a native contact to the currently used provider: Upload -> Sync company directory. This activity is
 * transparent, and does not present any UI, except for a progress dialog that is shown until the upload / sync
 * adapters are finished.
 */

public class ImportContactTransparentActivity extends AppCompatActivity
{
    // UUIDs for the sync / uploader. These are used in order to identify the correct upload complete /
    // company directory sync complete notifications.
    private String uploaderUuid = UUID.randomUUID().toString();
    /**
     * Both UUIDs are created fresh for each import, kept across activity recreation and handed to
     * the adapters by the loaders below, so completion notifications meant for any other uploader
     * or sync adapter are ignored.
     */
    private String syncAdapterUuid = UUID.randomUUID().toString();

    // Progress dialog to indicate that an operation is in progress.
    private ProgressDialog progressDialog;

    /**
     * The fields are written in onCreate and read from the subscriber callbacks. Those callbacks
     * switch to the UI thread with runOnUiThread, so they may run on another thread.
     */
    protected volatile UploadContactsSyncAdapter uploader;
    private volatile CompanyDirectorySyncAdapter directorySyncAdapter;

    /**
     * This is set from the first id of a successful upload. It is read only after the directory
     * sync that follows that upload succeeds.
     */
    private String contactHash;

    /**
     * Start the import contact activity for result, with any {@link Activity}
     *
     * @param activity    The {@link Activity} to start the {@link ImportContactTransparentActivity} from
     * @param lookupKey   The native lookup key
     * @param requestCode The request code for the {@link ImportContactTransparentActivity} to start for result
     */
    public static void startForResult(Activity activity, String lookupKey, int requestCode)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:startForResult() ");
        Intent startIntent = new Intent(activity, ImportContactTransparentActivity.class);
        startIntent.putExtra("LOOKUP_KEY", lookupKey);
        activity.startActivityForResult(startIntent, requestCode);
    }

    /**
     * Start the import contact activity, with any {@link Context}
     *
     * @param context   The {@link Context} to start the {@link ImportContactTransparentActivity} from
     * @param lookupKey The native lookup key
     */
    public static void start(Context context, String lookupKey)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:start() ");
        Intent startIntent = new Intent(context, ImportContactTransparentActivity.class);
        startIntent.putExtra("LOOKUP_KEY", lookupKey);
        context.startActivity(startIntent);
    }

    /**
     * On a successful upload + sync, sends back the imported contact and finishes.
     */
    private void sendResultAndFinish()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:setResultAndFinish() ");
        final Intent responseIntent = new Intent();
        final Reader reader = new Reader(this);

        // The contact is looked up on the calling thread before the UI work is posted. Only the
        // dialog handling and finishing run on the UI thread.
        responseIntent.putExtra("EXTRA_CONTACT", reader.getContactByContactHash(contactHash));

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog may already have been dismissed by onPause, so it is dismissed only
                // if it is still showing.
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                setResult(RESULT_OK, responseIntent);
                finish();
            }
        });
    }

    /**
     * If we failed to either sync or upload, aka something went wrong, show a generic popup, dismiss the progress dialog
     * and set as result code "Canceled"
     */
    private void showErrorDialog()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:showErrorMsg() ");
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                ImportContactTransparentActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setMessage(R.string.import_contact_failed_message);
        builder.setTitle(R.string.import_contact_failed_title);
        // The button has no listener of its own. Tapping it dismisses the dialog, and the dismiss
        // listener below then sets the result and finishes.
        builder.setPositiveButton(R.string.import_contact_failed_OK, null);
        AlertDialog errorDialog = builder.create();
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                dialog.dismiss();
                // RESULT_CANCELED is set only once the error dialog goes away, so the caller gets
                // no result while the message is visible.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        errorDialog.show();
    }

    @Override
    public void finish()
    {
        super.finish();
        // This runs on every exit path, success or error, so the transparent activity always
        // closes without a transition animation.
        ActivityUtils.disableTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:onCreate() ");
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            uploaderUuid = savedInstanceState.getString("UPLOADER_UUID", uploaderUuid);
            syncAdapterUuid = savedInstanceState.getString("SYNC_ADAPTER_UUID", syncAdapterUuid);
            contactHash = savedInstanceState.getString("CONTACT_HASH");
        }
        progressDialog = new ProgressDialog(this, R.style.SolvidorAlertDialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.import_contact_updating));
        // Not cancelable, so the user cannot back out while the upload and sync are running. It is
        // still dismissed in onPause.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Create the uploader / sync adapter objects
        uploader = uploaderProvider.load();
        directorySyncAdapter = directorySyncAdapterProvider.load();
        String nativeLookupKey = getIntent().getStringExtra("LOOKUP_KEY");
        uploader.addNativeLookupKeyToUpload(nativeLookupKey);
        // Start receiving the upload / sync notifications.
        AppSingleton.getInstance().getBus().register(this);
        // Only the upload starts here. The directory sync starts in onUploadComplete, and only
        // after the upload succeeds. A recreated activity keeps waiting for the upload already started.
        if(savedInstanceState == null)
        {
            SyncContactsManager.getInstance().syncOneSyncAdapter(uploader);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("UPLOADER_UUID", uploaderUuid);
        outState.putString("SYNC_ADAPTER_UUID", syncAdapterUuid);
        outState.putString("CONTACT_HASH", contactHash);
    }

    @Override
    protected void onDestroy()
    {
        LoggerProvider.getLogger().logMessage("ImportContactTransparentActivity:onDestroy() ");
        super.onDestroy();
        // Stop receiving the upload / sync notifications.
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Override
    public void onPause()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:onPause() ");
        super.onPause();

        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    // Subscribable methods follow.

    @Subscribe
    public void onUploadComplete(UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:onUploadComplete() invoked. Notification: " + notification);
        // The notification must carry this instance's uploader UUID; any other is ignored.
        if(uploaderUuid.equals(notification.getUdid()) == false)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:onUploadComplete() not the wanted uploader id");
            return;
        }

        if(notification.getSuccess() == false)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    LoggerProvider.getLogger().logMessage("ImportContactTransparentActivity:run() upload failed ");
                    showErrorDialog();
                }
            });
        } else
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:onUploadComplete() success");
            // Only the first id is used, and it is assumed to be a String. On success the list
            // must hold at least one entry.
            contactHash = notification.getCuids().get(0);
            SyncContactsManager.getInstance().syncOneSyncAdapter(directorySyncAdapter);
        }
    }

    @Subscribe
    public void onSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity:onUploadComplete() invoked. Notification: " + notification);
        if(syncAdapterUuid.equals(notification.getSyncAdapterUuid()) == false)
        {
            LoggerProvider.getLogger().logMessage("ImportContactTransparentActivity:onSyncComplete() not the wanted sync adapter id ");
            return;
        }

        // Notifications that did not come from a sync operation are ignored without setting a
        // result, so the activity keeps waiting.
        if(notification.isSync() == false)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContactTransparentActivity sync complete. Notification was not dispatched due to sync operation. Aborting");
            return;
        }

        if(notification.isSuccess())
        {
            LoggerProvider.getLogger().logMessage("ImportContactTransparentActivity:onSyncComplete() success");
            // sendResultAndFinish posts its own UI work. showErrorDialog does not, so the failure
            // branch below wraps it in runOnUiThread.
            sendResultAndFinish();
        } else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    LoggerProvider.getLogger().logMessage("ImportContactTransparentActivity:run() failed");
                    showErrorDialog();
                }
            });
        }
    }

    // Loaders follow.

    /**
     * Provider for an upload contacts sync adapter
     */
    private final OverridableLoader<UploadContactsSyncAdapter> uploaderProvider = new OverridableLoader<UploadContactsSyncAdapter>()
    {
        @Override
        public UploadContactsSyncAdapter load()
        {
            return new UploadContactsSyncAdapter(uploaderUuid, ImportContactTransparentActivity.this);
        }
    };
    private final OverridableLoader<CompanyDirectorySyncAdapter> directorySyncAdapterProvider = new OverridableLoader<CompanyDirectorySyncAdapter>()
    {
        @Override
        public CompanyDirectorySyncAdapter load()
        {
            return new CompanyDirectorySyncAdapter(ImportContactTransparentActivity.this, new Reader(ImportContactTransparentActivity.this), syncAdapterUuid);
        }
    };

}
