package com.solvidor.timetocall.ui.contacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import contacts.sync.UploadFavoritesSyncAdapter;
import app.factory.CompanyDirectorySyncAdapterFactory;
import app.factory.ContactEntryFactory;
import app.factory.ReaderFactory;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.logging.LoggerProvider;
import app.events.AppSingleton;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import static app.logging.Logger2.LogCategory.ACTIVITIES;

/**
 * Shows only a progress dialog and, on failure, an error dialog. It toggles one contact's
 * favourite flag, uploads that change, then runs the directory sync. The result is 101 on success,
 * or 102 once the error dialog is dismissed.
 */
public class TransparentFavoriteActionActivity extends AppCompatActivity {

    private UploadFavoritesSyncAdapter favoriteAction;

    private String contactHash;

    private CompanyDirectorySyncAdapter syncAdapter;

    private boolean isFavorite;

    private String favoriteUuid;

    private String syncUuid;

    private ProgressDialog progressDialog;

    private final OverridableReader<Reader> readerProvider;

    private final OverridableReader<CompanyDirectorySyncAdapter> syncAdapterProvider;

    private final OverridableReader<UploadFavoritesSyncAdapter> favoriteActionProvider;

    private final OverridableLoader<String> favoriteUuidProvider;

    private final OverridableLoader<String> syncUuidProvider;

    /**
     * The providers are set once here. Each UuidProvider makes its id when it is built, so load()
     * always returns the same value.
     */
    public TransparentFavoriteActionActivity() {
        super();
        this.readerProvider = new ReaderFactory();
        this.syncAdapterProvider = new CompanyDirectorySyncAdapterFactory();
        this.favoriteActionProvider = new ContactEntryFactory();
        this.favoriteUuidProvider = new UuidProvider();
        this.syncUuidProvider = new UuidProvider();
    }

    private void extractDataFromIntent() {
        Intent launchIntent = getIntent();
        // contactHash is null if the extra is missing. isFavorite defaults to false.
        this.contactHash = launchIntent.getStringExtra("contactHash");
        this.isFavorite = launchIntent.getBooleanExtra("isFavorite", false);
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:extractDataFromIntent() " +
                        "Contact hash: " + contactHash);
    }

    private void initSyncAdapters() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:initSyncAdapters() invoked.");
        // The ids are read before the adapters are built, because the adapters take them and the
        // notification filters compare against these fields.
        this.favoriteUuid = favoriteUuidProvider.load();
        this.syncUuid = syncUuidProvider.load();
        this.favoriteAction = favoriteActionProvider.readString(this.favoriteUuid);
        this.syncAdapter = syncAdapterProvider.readWithReader(getApplicationContext(),
                readerProvider.readWithContext(getApplicationContext()),
                syncUuid);
    }

    private void executeFavoriteAction() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:executeFavoriteAction() invoked.");
        favoriteAction.switchFavoriteStatusByContactHash(contactHash, isFavorite);

        SyncContactsManager.getInstance().syncOneSyncAdapter(favoriteAction);
    }

    private void onFavoriteActionCompleted() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:onFavoriteActionCompleted() invoked.");
        setResult(101);
        finish();
    }

    private void onFavoriteActionFailed() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:onFavoriteActionFailed() invoked.");
        showErrorMessage(getString(R.string.favorite_action_fail_msg),
                getString(R.string.favorite_action_failed_title));
    }

    private void showErrorMessage(String msg, String title) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:showErrorMsg() invoked. Msg: " +
                        msg + ", title: " + title);
        AlertDialog.Builder mBuilder;
        mBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        mBuilder.setMessage(msg);
        mBuilder.setTitle(title);
        mBuilder.setPositiveButton(R.string.favorite_action_ok_text, null);
        AlertDialog localAlertDialog = mBuilder.create();
        // Any dismissal, by OK or by back, reports 102 and closes the activity.
        localAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                setResult(102);
                finish();
            }
        });

        localAlertDialog.show();
    }

    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:showProgressBar() invoked. " +
                        "Show: " + show);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (show) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.favorite_action_please_wait));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:onCreate() invoked.");
        extractDataFromIntent();
        initSyncAdapters();

        // Registers before the action starts so its completion notification is not missed.
        AppSingleton.getInstance().getBus().register(this);

        showProgressBar(true);

        executeFavoriteAction();
    }

    @Subscribe
    public void onSyncComplete(final CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "ChooseFavoriteActivity:onSyncComplete() invoked. " +
                        "Notification: " + notification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                        "ChooseFavoriteActivity:run() onSyncComplete invoked. ");

                // Only the directory sync started here may end this activity.
                if (!syncUuid.equals(notification.getSyncAdapterUuid())) {
                    LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                            "ChooseFavoriteActivity:run() Notification does not have the correct uuid. " +
                                    "Correct UUID: " + syncUuid);
                    return;
                }

                // Notifications not raised by a sync leave the progress dialog up.
                if (!notification.isSync()) {
                    LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                            "ChooseFavoriteActivity:run() notification " +
                                    "did not originate from sync() method");
                    return;
                }

                showProgressBar(false);

                if (notification.isSuccess()) {
                    onFavoriteActionCompleted();
                } else {
                    onFavoriteActionFailed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:onDestroy() invoked.");
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onFavoriteComplete(final UploadFavoritesSyncAdapter.UploadFavoritesSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "TransparentFavoriteActionActivity:onFavoriteComplete() invoked. " +
                        "Notification: " + notification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                        "TransparentFavoriteActionActivity:run() onFavoriteComplete invoked. " +
                                "Notification: " + notification);
                if (!favoriteUuid.equals(notification.getSyncAdapterUuid())) {
                    LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                            "TransparentFavoriteActionActivity:run() onFavoriteComplete " +
                                    "notification not the correct one.");
                    return;
                }

                // Pending favourites are cleared whether the upload succeeded or not.
                favoriteAction.clearFavorites();

                if (notification.getSuccess()) {
                    // A successful upload chains into the directory sync. The progress dialog
                    // stays until that reports back.
                    SyncContactsManager.getInstance().syncOneSyncAdapter(syncAdapter);
                } else {
                    showProgressBar(false);
                    onFavoriteActionFailed();
                }
            }
        });
    }

    /**
     * Creates one random id per instance and keeps returning it from load().
     */
    private static class UuidProvider extends OverridableLoader<String> {
        private final String uuid;

        UuidProvider() {
            this.uuid = UUID.randomUUID().toString();
        }

        @Override
        public String load() {
            return uuid;
        }
    }
}
