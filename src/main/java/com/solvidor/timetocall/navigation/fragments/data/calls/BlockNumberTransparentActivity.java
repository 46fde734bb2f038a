/*
 * Runs a block or unblock of one phone number without a screen of its own, using dialogs and a
 * progress dialog. start puts the mode and number into the intent. onCreate checks the session's
 * block permission and then either asks for confirmation before blocking or starts the unblock
 * loader directly. Confirming starts the block loader. onLoadFinished finishes on success or shows
 * an error dialog whose OK finishes the activity, then logs the outcome. Dialog button callbacks
 * are routed by fragment tag.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.api.account.eUserRole;
import com.solvidor.timetocall.ui.GeneralDialogFragment;

import java.util.HashMap;
import java.util.Map;

import app.account2.CallBlockManager;
import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import account.AccountManager;

/**
 * Transparent activity for blocking and unblocking numbers
 */
public class BlockNumberTransparentActivity extends AppCompatActivity implements GeneralDialogFragment.DialogClickListener, LoaderManager.LoaderCallbacks<CallBlockManager.BlockResult> {

    private static final String EXTRA_FUNCTIONALITY = "call_blocking_functionality";
    /**
     * Used both as the intent extra and as the key in the loader args and confirm dialog bundle,
     * so onCreateLoader reads the number the same way on both paths.
     */
    private static final String EXTRA_NUMBER = "number_key";

    /**
     * trackBlockAction relies on these ids to tell a block from an unblock.
     */
    private static final int BLOCK_NUMBER_LOADER_ID = 6118;
    private static final int UNBLOCK_NUMBER_LOADER_ID = 6119;

    /**
     * Keeps the current progress dialog so that showProgressBar can dismiss it before showing
     * another or when the load finishes.
     */
    private ProgressDialog progressDialog;

    /**
     * Passed as a Serializable intent extra and read back with getSerializableExtra in onCreate.
     */
    public enum CallBlockingFunctionality {
        BLOCK,
        UNBLOCK
    }

    /**
     * Start the transparent activity for BLOCK or UNBLOCK functionality.
     *
     * @param context    from caller context
     * @param functionality to perform (BLOCK or UNBLOCK)
     */
    public static void start(Context context, CallBlockingFunctionality functionality, String number) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:start() invoked.");
        Intent intent = new Intent(context, BlockNumberTransparentActivity.class);
        intent.putExtra(EXTRA_FUNCTIONALITY, functionality);
        intent.putExtra(EXTRA_NUMBER, number);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:onCreate() invoked.");
        super.onCreate(savedInstanceState);

        // start always sets this extra. A null value would make the switch below throw
        // NullPointerException.
        CallBlockingFunctionality functionality = (CallBlockingFunctionality) getIntent().getSerializableExtra(EXTRA_FUNCTIONALITY);
        String number = getIntent().getStringExtra(EXTRA_NUMBER);


        // Permission is checked before the mode is read. The no-permission dialog uses the tag
        // that makes OK finish the activity.
        if (!AccountManager.getInstance().getSession().hasBlockPermission()) {
            showNoPermissionDialog();
            return;
        }

        switch (functionality) {
            case BLOCK:
                showConfirmDialog(number);
                break;
            case UNBLOCK:
                Bundle args = new Bundle();
                args.putString(EXTRA_NUMBER, number);
                // Unblocking needs no confirmation, so the loader starts straight from onCreate
                // with the number in its args.
                getSupportLoaderManager().restartLoader(UNBLOCK_NUMBER_LOADER_ID, args, this);
                break;
            default:
                throw new IllegalStateException("Unsupported functionality: " + functionality);
        }
    }

    @NonNull
    @Override
    public Loader<CallBlockManager.BlockResult> onCreateLoader(int id, Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:onCreateLoader() invoked with id: " + id + " args: " + args);
        // The progress dialog appears as each loader is created and is hidden in onLoadFinished.
        showProgressBar(true);

        Loader<CallBlockManager.BlockResult> loader;
        switch (id) {
            case UNBLOCK_NUMBER_LOADER_ID:
                loader = new UnblockNumberLoader(this, args.getString(EXTRA_NUMBER));
                break;
            case BLOCK_NUMBER_LOADER_ID:
                loader = new BlockNumberLoader(this, args.getString(EXTRA_NUMBER));
                break;
            default:
                throw new IllegalStateException("Unsupported Loader Id: " + id);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<CallBlockManager.BlockResult> loader, CallBlockManager.BlockResult data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:onLoadFinished() invoked with data: " + data + " loaderId: " + loader.getId());
        showProgressBar(false);
        String analyticsValue = "";
        // Only SUCCESS finishes directly. Every other result shows a dialog tagged so that its OK
        // finishes the activity, and results other than the two named errors get the general
        // message.
        switch (data) {
            case SUCCESS:
                finish();
                analyticsValue = "Success";
                break;
            case BLOCKED_BY_ADMIN:
                showErrorDialogFragment(
                        GeneralDialogFragment.newInstance(
                                getString(R.string.call_block_blocked_by_admin_error_dialog_title),
                                getString(R.string.call_block_blocked_by_admin_error_dialog_body),
                                getString(android.R.string.ok),
                                null,
                                null
                        )
                );
                analyticsValue = "Blocked By Admin";
                break;
            case NETWORK_ERROR:
                showErrorDialogFragment(
                        GeneralDialogFragment.newInstance(
                                getString(R.string.call_block_network_error_dialog_title),
                                getString(R.string.call_block_network_error_dialog_body),
                                getString(android.R.string.ok),
                                null,
                                null
                        )
                );
                analyticsValue = "Network error";
                break;
            default:
                showErrorDialogFragment(
                        GeneralDialogFragment.newInstance(
                                getString(R.string.call_block_general_error_dialog_title),
                                getString(R.string.call_block_general_error_dialog_body),
                                getString(android.R.string.ok),
                                null,
                                null
                        )
                );
                analyticsValue = "General error";
                break;
        }

        // For example, a block that fails with NETWORK_ERROR logs the event "Block number" with
        // Type "Network error".
        trackBlockAction(loader.getId(), analyticsValue);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<CallBlockManager.BlockResult> loader) {
        //  not required
    }

    @Override
    public void onPositiveClicked(String tag, String message, Bundle bundle) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:onOkPressed() invoked with dialog tag: " + tag);
        // The confirm tag starts the block loader, using the callback's bundle as loader args, so
        // that bundle must carry EXTRA_NUMBER as set in showConfirmDialog. Every other tag,
        // including the error and permission dialogs, finishes the activity.
        switch (tag) {
            case "confirm_block_number_dialog":
                getSupportLoaderManager().restartLoader(BLOCK_NUMBER_LOADER_ID, bundle, this);
                break;
            case "block_and_unblock_number_dialog":
            default:
                finish();
                break;
        }
    }

    @Override
    public void onNegativeClicked(String tag, String message, Bundle bundle) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:onCancelPressed() invoked.");
        // Cancelling the confirm dialog ends the activity without blocking.
        finish();
    }

    private void trackBlockAction(int loaderId, String type) {

        String eventName;
        // Any id other than the block id is logged as an unblock.
        switch (loaderId) {
            case BLOCK_NUMBER_LOADER_ID:
                eventName = "Block number";
                break;
            case UNBLOCK_NUMBER_LOADER_ID:
            default:
                eventName = "Unblock number";
                break;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("Type", type);

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logEventWithParams(eventName, params);
    }


    private void showProgressBar(boolean isShown) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:showProgressBar() show: " + isShown);

        // Dismissing first ensures no more than one progress dialog is showing. Passing false only
        // dismisses.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (isShown) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.call_block_progress_bar_message));
        }
    }

    private void showDialogFragment(GeneralDialogFragment dialogFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This shared tag sends OK to the default branch of onPositiveClicked, which finishes the
        // activity.
        dialogFragment.show(fragmentManager, "block_and_unblock_number_dialog");
    }

    private void showErrorDialogFragment(final GeneralDialogFragment dialogFragment) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:showErrorDialog() invoked.");
        // Posting to the main looper runs the show in a later message, outside the loader callback
        // that triggered it.
        new Handler(Looper.getMainLooper()).post(() -> showDialogFragment(dialogFragment));
    }

    private void showNoPermissionDialog() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:showNoPermissionDialog() invoked.");
        eUserRole userRole = AccountManager.getInstance().getSession().getUserRole();
        int messageId;
        // The three admin roles get the admin wording, and every other role gets the end-user
        // wording.
        if (userRole == eUserRole.ACCOUNT_SUPER_USER ||
                userRole == eUserRole.USERS_ADMIN ||
                userRole == eUserRole.ACCOUNT_ADMIN) {
            messageId = R.string.block_number_no_permission_dialog_body_admin_and_su;
        } else {
            messageId = R.string.block_number_no_permission_dialog_body_end_user;
        }

        GeneralDialogFragment permissionDialog = GeneralDialogFragment.newInstance(
                getString(R.string.block_number_no_permission_dialog_title),
                getString(messageId),
                getString(android.R.string.ok),
                null,
                null
        );

        showDialogFragment(permissionDialog);
    }

    private void showConfirmDialog(String number) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "BlockNumberTransparentActivity:showConfirmDialog() invoked.");
        Bundle bundle = new Bundle();
        // The number travels in the dialog bundle and returns through onPositiveClicked as the
        // block loader's args.
        bundle.putString(EXTRA_NUMBER, number);

        GeneralDialogFragment confirmDialog = GeneralDialogFragment.newInstance(
                getString(R.string.block_number_confirm_dialog_title),
                getString(R.string.block_number_confirm_dialog_body),
                getString(R.string.block_number_confirm_dialog_positive_button),
                getString(android.R.string.cancel),
                bundle
        );
        confirmDialog.show(getSupportFragmentManager(), "confirm_block_number_dialog");
    }
}
