/*
 * Runs a dial-through call behind a progress splash. startDialThrough puts the number in the
 * intent. onCreate shows the splash, registers on the event bus and asks a DialThroughCallsManager
 * to place the call. The bus notification then finishes the activity on success, or swaps the
 * splash for an error dialog on failure. The splash is hidden in onStop and shown again in onStart
 * unless the error dialog is present. Cancelling that dialog finishes the activity.
 */
package com.solvidor.timetocall.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import app.calls.DialThroughCallsManager;
import app.events.AppSingleton;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import com.vocalocity.Administration.R;

import com.squareup.otto.Subscribe;

public class DialThroughActivity extends Activity {
    /**
     * One static factory serves all instances, but each activity instance gets its own request
     * object when it is constructed.
     */
    private static final DialThroughRequestFactory requestFactory = new DialThroughRequestFactory();
    private ProgressDialog progressDialog;
    private DialThroughCallsManager dialThroughRequest = requestFactory.newRequest();
    private ProgressBar progressBar;

    private ProgressDialog createProgressDialog() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DialThroughActivity:createProgressDialog()");

        // The dialog is shown before setContentView so that the AlertDialog-based ProgressDialog
        // installs its own layout on first show; the splash layout set afterwards then replaces it
        // rather than being overwritten.
        ProgressDialog progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        progressDialog.getWindow().setBackgroundDrawable(colorDrawable);
        progressDialog.setContentView(R.layout.dial_through_splash);

        progressBar = progressDialog.findViewById(R.id.dial_through_splash_progress);
        // With the DISABLE_ANIMATIONS extra only the spinner is hidden; the transparent splash
        // dialog itself stays up, because updateProgressVisibility also skips every show and
        // dismiss in that case.
        if (progressBar != null
                &&
            this.getIntent() != null
            &&
            this.getIntent().hasExtra("DISABLE_ANIMATIONS")) {
            // hide progressBar
            progressBar.setVisibility(View.GONE);
        }

        return progressDialog;
    }

    /**
     * Method to create new intent for this activity.
     * @param cntx - context of the caller
     * @return - intent for this activity
     */
    public static Intent createIntent(Context cntx) {
        return new Intent(cntx, DialThroughActivity.class);
    }

    private void updateProgressVisibility(boolean show) {
        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.ACTIVITIES, "DialThroughActivity:onStart() show=%s", (show? "true" : "false"));

        Intent intent = this.getIntent();
        // A null intent or a DISABLE_ANIMATIONS extra makes this a no-op, so the dialog keeps
        // whatever visibility it already had.
        if(intent != null && !intent.hasExtra("DISABLE_ANIMATIONS")) {
            if(show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Method to be called to start dial through process.
     * @param context - context to start activity
     * @param phoneNumber - phone number to call
     * @param flags - flags to set on intent
     */
    public static void startDialThrough(Context context, String phoneNumber, int flags) {
        Intent intent = createIntent(context);
        // A flags value of 0 leaves the intent's default flags untouched instead of clearing them.
        if (flags != 0) {
            intent.setFlags(flags);
        }

        Bundle bundle = new Bundle();
        bundle.putString("PHONE_NUMBER_KEY", phoneNumber);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected DialThroughErrorDialogFragment createErrorDialogFragment() {
        return new DialThroughErrorDialogFragment();
    }

    @Subscribe
    public void dialThroughRequestNotification(DialThroughCallsManager.DialThroughRequestNotification dialThroughRequestNotification) {
        boolean success = dialThroughRequestNotification.getSuccess();
        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.ACTIVITIES, "DialThroughActivity:dialThroughRequestNotification() event=%s", (success? "true" : "false"));

        // On failure the splash is dismissed before the error dialog is added, so the error dialog
        // is the one left on screen; commitAllowingStateLoss lets this run even if the
        // notification arrives after the activity saved its state.
        if(!success) {
            updateProgressVisibility(false);

            DialThroughErrorDialogFragment fragment = createErrorDialogFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(fragment, "dialthru_error_dialog")
                    .commitAllowingStateLoss();
        } else {
            // No need for further action - call screen will be created for this call
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DialThroughActivity:onCreate() ");

        // createProgressDialog already shows the dialog, so the splash is visible before any
        // request starts.
        progressDialog = createProgressDialog();

        // register for all events broadcasted within application process
        AppSingleton.getInstance().getBus().register(this);

        boolean makeCall = true;
        String phoneNumber = "";

        // A missing intent or extras bundle leaves phoneNumber as "", which falls through to the
        // error path below, just like an empty number.
        if(getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                phoneNumber = bundle.getString("PHONE_NUMBER_KEY");
                // With DISABLE_MAKE_CALL_KEY present and a non-empty number, no call is made and
                // no error is shown; the splash simply stays up.
                makeCall = !getIntent().hasExtra("DISABLE_MAKE_CALL_KEY");
            } else {
                LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES, "DialThroughActivity:onCreate() bundle null");
            }
        }

        if(!StringUtils.isEmpty(phoneNumber)) {
            if (makeCall) {
                dialThroughRequest.makeCall(this, phoneNumber);
            }
        } else {
            LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES, "DialThroughActivity:onCreate() phone number empty");
            updateProgressVisibility(false);

            DialThroughErrorDialogFragment fragment = createErrorDialogFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(fragment, "dialthru_error_dialog")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DialThroughActivity:onDestroy()");
        super.onDestroy();
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DialThroughActivity:onStart()");

        // The tag checked here is the same one used when the error dialog is added, so after a
        // failure, returning to the activity keeps the error dialog on top instead of re-showing
        // the splash.
        if(getFragmentManager().findFragmentByTag("dialthru_error_dialog") == null) { // Progress dialog should only be unhidden if there is no error dialog since otherwise it becomes the top dialog
            updateProgressVisibility(true);
        }
    }

    @Override
    protected void onStop() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DialThroughActivity:onStop()");
        super.onStop();

        // Dismissing here keeps the dialog window from outliving the visible activity; onStart
        // shows it again on return.
        updateProgressVisibility(false);
    }

    /**
     * Factory class to isolate creation of the request from the rest of the implementation
     */
    public static class DialThroughRequestFactory {
        public DialThroughCallsManager newRequest() {
            return new DialThroughCallsManager();
        }
    }

    /**
     * Dialog fragment class used to show various errors generated during dial through call processing.
     */
    public static class DialThroughErrorDialogFragment extends DialogFragment {
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling covers both the OK button, which calls cancel(), and a back press, so
            // either way the host activity closes.
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            super.onCreateDialog(savedInstanceState);
            LoggerProvider.getLogger().logMessage("DialThroughErrorDialogFragment.onCreateDialog()");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.dial_through_request_error_dialog_body)
                    .setTitle(R.string.dial_through_request_error_dialog_title)
                    .setNeutralButton(R.string.dial_through_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
