/*
 * Lets the user request a password reset for a user name, prefilled from the launching intent. The
 * entered text is mirrored into a ForgotPasswordViewModel bound to the layout, and the menu's
 * submit item, enabled only while the field has text, shows a progress dialog and asks an
 * AccountErrorViewModel to check the account. The result arrives through that view model's
 * observer, which swaps the progress dialog for a success or error dialog and clears the stored
 * result. The text watcher is attached only between onResume and onPause, and a flag kept in the
 * saved state limits the typing analytics event to one per screen.
 */
package com.solvidor.timetocall.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.ProgressDialogFragment;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import com.solvidor.vbs.account.AccountErrorsEnum;

import app.analytics2.AnalyticsTracker;
import app.databinding2.LoginBinding;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.login.AccountErrorViewModel;

/**
 * This is an activity that displays the forgot password page.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements GeneralDialogFragment.DialogClickListener {

    /**
     * Saved-state key for analyticsSent.
     */
    private final static String KEY_START_TYPE_ANALYTICS_SENT = "KEY_START_TYPE_ANALYTICS_SENT";
    /**
     * Intent extra carrying the prefilled user name.
     */
    private final static String KEY_USER_NAME = "KEY_USER_NAME";
    /**
     * Only the success tag makes a dialog button close the activity; error dialogs share
     * DIALOG_TAG_ERROR, and the progress tag is how dismissProgressDialog finds its dialog.
     */
    private final static String DIALOG_TAG_SUCCESS = "DIALOG_TAG_SUCCESS";
    private final static String DIALOG_TAG_ERROR = "DIALOG_TAG_ERROR";
    private final static String DIALOG_TAG_PROGRESS = "DIALOG_TAG_PROGRESS";
    LoginBinding binding;
    /**
     * Bound to the layout; its userId follows the entry field through the watcher.
     */
    private ForgotPasswordViewModel loginViewModel;
    private boolean analyticsSent = false;
    /**
     * Runs the reset request and publishes its result to the observer set in onCreate.
     */
    private AccountErrorViewModel viewModel;

    /**
     * Helper method to create a intent for this Activity.
     *
     * @param context  The source activity.
     * @param userName The name of the user.
     *
     * @return Intent
     */
    @VisibleForTesting
    static Intent createIntent(@NonNull final Context context, final String userName) {
        final Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra(KEY_USER_NAME, userName);
        return intent;
    }

    private void dismissProgressDialog() {
        // Looked up by tag rather than held in a field, so a dialog restored by the fragment
        // manager is found too; with none shown, nothing happens.
        final Fragment frag = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_PROGRESS);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag)
                    .commit();
        }
    }

    /**
     * Gives the username field focus.
     */
    @UiThread
    private void focusUsername() {
        // The field is made focusable in touch mode before the focus request so the request can
        // take effect.
        binding.forgotCodeEntry.setFocusableInTouchMode(true);
        binding.forgotCodeEntry.setFocusable(true);
        binding.forgotCodeEntry.requestFocus();
    }

    /**
     * Shows the reset password dialog.
     */
    private void showResultDialog(@NonNull final AccountErrorsEnum accountErrorsEnum) {
        // The progress dialog is removed first, whatever the result.
        dismissProgressDialog();

        // Each dialog has a single OK button; only the success dialog's tag leads to finishing the
        // activity.
        switch (accountErrorsEnum) {
            case NETWORK_ERROR:
                GeneralDialogFragment.newInstance(getString(R.string.activity_forgot_password_title_network_error),
                        getString(R.string.activity_forgot_password_message_network_error),
                        getString(android.R.string.ok), null, null)
                        .show(getSupportFragmentManager(), DIALOG_TAG_ERROR);
                break;
            case NO_ERROR:
                GeneralDialogFragment.newInstance(getString(R.string.activity_forgot_password_reset_password_title),
                        getString(R.string.activity_forgot_password_message_success),
                        getString(android.R.string.ok), null, null)
                        .show(getSupportFragmentManager(), DIALOG_TAG_SUCCESS);
                break;
            default:
                GeneralDialogFragment.newInstance(getString(R.string.activity_forgot_password_title_general_error),
                        getString(R.string.activity_forgot_password_message_general_error),
                        getString(android.R.string.ok), null, null)
                        .show(getSupportFragmentManager(), DIALOG_TAG_ERROR);
        }
    }

    /**
     * Requests a password reset for the entered user name.
     */
    private void submit() {
        showProgressDialog();
        // Sends the field text as entered; onPrepareOptionsMenu only enables submit when it is
        // non-empty.
        viewModel.checkAccount(binding.forgotCodeEntry.getText().toString());
        AnalyticsTracker.getInstance().logTiming("Forgot Password Submit", null, null, 0L);
    }

    private void showProgressDialog() {
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(getSupportFragmentManager(), DIALOG_TAG_PROGRESS);
    }

    /**
     * A convenience method to start the activity
     *
     * @param source        The source activity.
     * @param userName      The name of the user.
     */
    public static void start(@NonNull final Activity source, final String userName) {
        source.startActivity(createIntent(source, userName));
    }

    @Override
    public void onPositiveClicked(String TAG, String message, Bundle extraData) {
        switch (TAG) {
            case DIALOG_TAG_SUCCESS:
                // Closing an error dialog leaves the user here to try again.
                finish();
        }
    }

    @Override
    public void onNegativeClicked(String TAG, String message, Bundle extraData) {
        switch (TAG) {
            case DIALOG_TAG_SUCCESS:
                finish();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_password);

        // Prefilled before the watcher is attached in onResume, so this neither logs the typing
        // event nor updates the view model, which is why userId is set by hand below.
        binding.forgotCodeEntry.setText(getIntent().getStringExtra(KEY_USER_NAME));
        // Places the cursor after the prefilled text.
        binding.forgotCodeEntry.setSelection(binding.forgotCodeEntry.length());

        loginViewModel = new ForgotPasswordViewModel(ForgotPasswordViewModel.SourceScreen.FORGOT_PASSWORD_SCREEN);
        loginViewModel.userId.set(binding.forgotCodeEntry.getText().toString());
        CountryRelatedValues.set(loginViewModel);
        binding.setLoginViewModel(loginViewModel);
        binding.setActivity(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewModel = new ViewModelProvider(this).get(AccountErrorViewModel.class);
        // The observer is tied to this activity's lifecycle; clearing after a non-null result
        // keeps the same result from producing a second dialog.
        viewModel.observe(this, new Observer<AccountErrorsEnum>() {
            @Override
            public void onChanged(@Nullable final AccountErrorsEnum accountErrorsEnum) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "ForgotPasswordActivity.forgotPasswordViewModel.onChanged() response=" + accountErrorsEnum);
                if (accountErrorsEnum != null) {
                    showResultDialog(accountErrorsEnum);
                    viewModel.clearError();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.forgot_password_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.forgot_password_submit:
                submit();
                return true;
            case android.R.id.home:
                // Up navigation behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Paired with addTextChangedListener in onResume so the watcher is never attached twice.
        binding.forgotCodeEntry.removeTextChangedListener(usernameWatcher);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Disable the menu item if there is no text
        menu.findItem(R.id.forgot_password_submit).setEnabled(binding.forgotCodeEntry.length() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        analyticsSent = savedInstanceState.getBoolean(KEY_START_TYPE_ANALYTICS_SENT, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        binding.forgotCodeEntry.addTextChangedListener(usernameWatcher);
        // Remove a leftover progress dialog when no request is running
        if (!viewModel.isRunning()) {
            dismissProgressDialog();
        }
        // Focus is requested after the platform's short animation time instead of at once.
        binding.forgotCodeEntry.postDelayed(this::focusUsername, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle bundle) {
        // Written before super so it is part of the bundle the framework saves.
        bundle.putBoolean(KEY_START_TYPE_ANALYTICS_SENT, analyticsSent);
        super.onSaveInstanceState(bundle);
    }

    private final TextWatcher usernameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The flag, restored across recreation, makes the typing event fire only on the first
            // edit.
            if (!analyticsSent) {
                analyticsSent = true;
                AnalyticsTracker.getInstance().logTiming("Forgot Password Type Username", null, null, 0L);
            }
            // Keeps the bound view model in step with the field.
            loginViewModel.userId.set(editable.toString());

            // The User ID or Code has changed, so the menu needs to be invalidated
            invalidateOptionsMenu();
        }
    };
}
