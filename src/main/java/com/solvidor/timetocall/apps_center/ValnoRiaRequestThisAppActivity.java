/*
 * Runs the "request this app" flow for one apps-center app on a screen made only of dialogs. start
 * passes the app id; onCreate resolves the app, gets a RequestThisAppViewModel and observes its
 * error stream. On first creation it shows either a text-box request dialog or, when the
 * "request-this-app" toggle is off, a message dialog. Submitting sends the typed text through the
 * view model and shows a progress dialog. The observed result removes that dialog, then either
 * shows a toast and finishes or shows an error dialog. Dialog buttons reach this activity through
 * the two click callbacks, keyed by dialog tag.
 */
package com.solvidor.timetocall.apps_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.OverlayBase;
import com.solvidor.timetocall.ui.ProgressDialogFragment;
import com.solvidor.timetocall.ui.ToastHelper;

import app.chat.ActivityUtils;

import java.io.IOException;

import app.actions2.ToggleFeatureManager;

public class ValnoRiaRequestThisAppActivity extends AppCompatActivity implements GeneralDialogFragment.DialogClickListener, OverlayBase.OverlayListener
{
    private static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    private static final String TAG_REQUEST_THIS_APP_DIALOG = "TAG_REQUEST_THIS_APP_DIALOG";
    private static final String TAG_PROGRESS_DIALOG = "TAG_PROGRESS_DIALOG";
    private static final String TAG_ERROR_DIALOG = "TAG_ERROR_DIALOG";

    /**
     * Transitions are disabled on the caller here and again in finish, so the screen opens and
     * closes without animation.
     */
    public static void start(@NonNull Activity context, @NonNull String appId)
    {
        final Intent intent = new Intent(context, ValnoRiaRequestThisAppActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        context.startActivity(intent);
        ActivityUtils.disableTransition(context);
    }

    private AppCenterApplicationData app;
    /**
     * A ViewModelProvider view model survives configuration changes, so a request in flight and
     * its result outlive recreation.
     */
    RequestThisAppViewModel viewModel;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.app = AppCenterManager.getInstance().getApplicationById(getIntent().getStringExtra(EXTRA_APP_ID));
        viewModel = new ViewModelProvider(this).get(RequestThisAppViewModel.class);

        // The observer is bound to this activity's lifecycle, and each delivered value goes to
        // onRequestResult.
        viewModel.observeError(this, errorObserver);
        // On recreation the fragment manager restores the dialog, so showing it again would stack
        // a duplicate.
        if(savedInstanceState == null)
        {
            showRequestDialog();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A progress dialog can be restored with the activity after the request has finished; it
        // is removed here whenever the view model reports no request in flight.
        if(!this.viewModel.isRequestInFlight())
        {
            dismissProgressDialog();
        }
    }

    private void dismissProgressDialog()
    {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment existingProgressDialog = fm.findFragmentByTag(TAG_PROGRESS_DIALOG);

        if(existingProgressDialog != null)
        {
            // The removal is queued with commit; nothing happens when no progress dialog is
            // showing.
            fm.beginTransaction().remove(existingProgressDialog).commit();
        }
    }

    private final Observer<Throwable> errorObserver = e -> onRequestResult(e);

    /**
     * A null value is treated as success. Both outcomes are reported to analytics with the app id,
     * but only success finishes the activity.
     */
    private void onRequestResult(Throwable e)
    {
        dismissProgressDialog();

        if(e == null)
        {
            ToastHelper.makeToast(this, R.drawable.ic_check, R.string.apps_center_request_this_app_success_message, Toast.LENGTH_LONG);
            ValnoRiaAnalyticsHelper.reportRequestThisApp(app.getAppId(), "Success");
            finish();
        }
        else
        {
            // IOException and its subclasses count as network problems. A socket timeout, for
            // example, gets the network title and message, and any other Throwable gets the
            // general ones.
            final boolean isNetworkProblem = e instanceof IOException;
            final int errorTitleResId = isNetworkProblem ? R.string.apps_center_request_this_app_network_error_title : R.string.apps_center_request_this_app_general_error_title;
            final int errorMessage = isNetworkProblem ? R.string.apps_center_request_this_app_network_error_message : R.string.apps_center_request_this_app_general_error_message;

            // The dialog has only an OK button; its click arrives under TAG_ERROR_DIALOG and falls
            // through to finish in onPositiveClicked.
            GeneralDialogFragment.newInstanceWithResources(this, errorTitleResId, errorMessage, android.R.string.ok, 0, null)
                    .show(getSupportFragmentManager(), TAG_ERROR_DIALOG);
            ValnoRiaAnalyticsHelper.reportRequestThisApp(app.getAppId(), "Failure");
        }

    }

    private void showRequestDialog()
    {
        final Bundle extras = new Bundle();
        // Asks the dialog for a multi-line text box.
        extras.putBoolean("extra_multi_line_edit_text", true);

        if(ToggleFeatureManager.INSTANCE.isFeatureEnabled("request-this-app", true))
        {
            final String appName = app.getTitle();
            GeneralDialogFragment.newInstanceWithTextBox(
                    getString(R.string.apps_center_request_this_app_dialog_title, appName),
                    null,
                    null,
                    getString(R.string.apps_center_request_this_app_dialog_message, appName),
                    getString(R.string.apps_center_request_this_app_dialog_submit_request),
                    getString(android.R.string.cancel),
                    extras,
                    true)
                    .show(getSupportFragmentManager(), TAG_REQUEST_THIS_APP_DIALOG);
        }
        else
        {
            GeneralDialogFragment.newInstance(
                    null,
                    getString(R.string.apps_center_request_this_app_disabled_dialog_message),
                    null,
                    getString(R.string.general_OK),
                    null)
                    .show(getSupportFragmentManager(), TAG_REQUEST_THIS_APP_DIALOG);
        }

    }

    @Override
    public void onPositiveClicked(String tag, String inputText, Bundle params)
    {
        // The request and the progress dialog start together, and the progress dialog stays until
        // onRequestResult or onResume removes it. Any other tag, including the error dialog's,
        // closes the activity.
        if (TAG_REQUEST_THIS_APP_DIALOG.equals(tag))
        {
            // inputText carries the text typed into the dialog's text box.
            this.viewModel.requestThisApp(app.getRequestAppId(), inputText);
            new ProgressDialogFragment().show(getSupportFragmentManager(), TAG_PROGRESS_DIALOG);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void finish()
    {
        // Every finish call passes through this override, so the closing animation is suppressed
        // as well.
        super.finish();
        ActivityUtils.disableTransition(this);
    }

    @Override
    public void onNegativeClicked(String tag, String inputText, Bundle params)
    {
        finish();
    }
}
