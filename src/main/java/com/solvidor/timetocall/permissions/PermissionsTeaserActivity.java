/*
 * Chooses one of two paths from the intent extras: the once-only teaser, or a caller's request
 * with an optional dialog chosen by the first permission's status. Both paths then ask the system
 * and set the result from a fresh check of every permission. The teaser's shown flag lives in a
 * private preferences file opened through the application context, so shouldShowTeaser and
 * clearPreferences read and wipe the same file whatever context they get. requestIntent and start
 * agree on a five-slot array of string ids, where a zero slot skips that dialog or toast.
 */
package com.solvidor.timetocall.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.vocalocity.Administration.R;

/**
 * Asks for runtime permissions. Started with permissions to ask (PermissionManager's requests) it
 * shows the caller's rationale or settings dialog where one is due, asks the system, and finishes
 * with RESULT_OK when all are granted. Started without (the teaser) it explains once, after
 * sign-in, why the app needs the microphone and contacts, and asks for them.
 */
public class PermissionsTeaserActivity extends AppCompatActivity {
    /**
     * The shown flag is written as soon as the teaser screen opens and is read by
     * shouldShowTeaser.
     */
    private static final String PREFS = "PermissionsTeaser";
    private static final String KEY_SHOWN = "teaser_shown";
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Slots of the titles extra: 0 rationale title, 1 rationale message, 2 settings title, 3
     * settings message, 4 granted toast.
     */
    private static final String EXTRA_TITLES = "titles";
    private static final int REQUEST_CODE = 1;

    private String[] permissions;
    private int[] titles;

    public static boolean shouldShowTeaser(Context context) {
        // Stays false once the teaser has opened, even if continue was never tapped, until
        // clearPreferences removes the flag.
        return !prefs(context).getBoolean(KEY_SHOWN, false) && PermissionManager.getInstance().isPermissionNeeded(context);
    }

    public static void showTeaser(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PermissionsTeaserActivity.class), requestCode);
    }

    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void resetTeaserState(Context context) {
        clearPreferences(context);
    }

    static Intent requestIntent(Context context, String[] permissions, int rationaleTitleId, int rationaleMessageId,
                                int settingsTitleId, int settingsMessageId, int grantedTitleId) {
        return new Intent(context, PermissionsTeaserActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_TITLES, new int[]{rationaleTitleId, rationaleMessageId, settingsTitleId, settingsMessageId, grantedTitleId});
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        titles = getIntent().getIntArrayExtra(EXTRA_TITLES);
        // A missing permissions extra marks the teaser path: the flag is set on opening, and the
        // all-zero titles keep the granted toast from showing.
        if (permissions == null) {
            prefs(this).edit().putBoolean(KEY_SHOWN, true).apply();
            permissions = PermissionManager.NEEDED;
            titles = new int[5];
            setContentView(R.layout.activity_permissions_teaser);
            findViewById(R.id.permissions_teaser_continue).setOnClickListener(v -> ask());
        } else if (savedInstanceState == null) {
            start();
        }
    }

    private void start() {
        // Only the first permission's status picks the dialog. For example, DENIED_RATIONAL with
        // titles[0] zero falls through to ask with no dialog.
        PermissionStatus status = PermissionManager.getInstance().checkPermission(permissions[0]).resolve(this);
        if (status == PermissionStatus.DENIED_RATIONAL && titles[0] != 0) {
            showDialog(titles[0], titles[1], this::ask);
        } else if (status == PermissionStatus.DENIED_SETTINGS && titles[2] != 0) {
            showDialog(titles[2], titles[3], () -> {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                // Leaving for the settings finishes without setResult, so the caller gets
                // RESULT_CANCELED.
                finish();
            });
        } else {
            ask();
        }
    }

    /**
     * Cancel, back and a tap outside the dialog all finish before any request is made.
     */
    private void showDialog(int titleId, int messageId, Runnable onOk) {
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onOk.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void ask() {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, asked, grantResults);
        PermissionManager.getInstance().onPermissionsAsked(this, permissions);
        // requestCode and grantResults are ignored, and each permission is checked again instead.
        // For example, if one of two permissions is denied, the result is RESULT_CANCELED and no
        // toast is shown. An empty array leaves allGranted true.
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= PermissionManager.isGranted(this, permission);
        }
        if (allGranted && titles[4] != 0)
            Toast.makeText(this, titles[4], Toast.LENGTH_SHORT).show();
        setResult(allGranted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
