/*
 * Shows one security question with an answer field and submits the answer to the account's
 * UserSecurity, keeping the user on this screen until the answer succeeds or they leave through an
 * error dialog. The question starts as the first entry of the security question list, can be
 * swapped through a bottom sheet, and survives recreation through the saved state. Each edit runs
 * a watcher that validates the answer and refreshes the options menu, whose done item submits it.
 * The activity listens to UserSecurity only between onResume and onPause. Results reach
 * onSecurityUpdate, which hides the progress dialog, finishes or shows an error dialog, reports
 * analytics and clears the stored error.
 */
package com.solvidor.timetocall.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.ProgressDialogFragment;
import com.solvidor.timetocall.ui.SecurityQuestionsBottomSheet;
import com.solvidor.vbs.account.AccountErrorsEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import account.AccountManager;
import app.analytics2.AnalyticsTracker;
import app.databinding2.SecurityQuestionBinding;
import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.account2.UserSecurity;

/**
 * Activity that asks the user to answer a security question to complete the profile.
 */
public class CompleteYourProfileActivity extends AppCompatActivity
        implements
                SecurityQuestionsBottomSheet.SecurityQuestionsListener,
                UserSecurity.SecurityStateListener,
                GeneralDialogFragment.DialogClickListener {

    /**
     * Label that shows displayedQuestion; its text is what onSaveInstanceState stores.
     */
    private TextView questionText;
    /**
     * Question sent together with the answer; set on first creation, from the saved state, or by a
     * bottom sheet selection.
     */
    private String displayedQuestion;
    private EditText answerField;
    /**
     * One instance, reused for every show and hide done by showProgressBar.
     */
    private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
    /**
     * Limits the "Complete Profile Answered" event to the first edit of the answer; it is carried
     * across recreation in the saved state so a rotation does not send it again.
     */
    private boolean analyticsSent = false;

    @Override
    public void onNegativeClicked(String TAG, String message, Bundle extraData) {
        // Do Nothing
    }

    @Override
    public void onPositiveClicked(String TAG, String message, Bundle extraData) {
        // Any positive click closes the activity, whichever dialog it came from; with back
        // disabled, this and a successful answer are the ways off the screen.
        finish();
    }

    @Override
    public void onQuestionSelected(String question) {
        // Field and label change together so the question submitted is always the one on screen.
        displayedQuestion = question;
        questionText.setText(question);
    }

    @Override
    public void onSecurityUpdate(AccountErrorsEnum accountErrorsEnum) {

        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onCompleteSecurityQuestionChange() accountErrorsEnum: " + accountErrorsEnum);

        // Runs before handleResponse so the progress dialog is removed before an error dialog
        // appears or the activity finishes.
        showProgressBar(false);

        handleResponse(accountErrorsEnum);
        // Clearing the stored error keeps checkAccountError in onResume from replaying the same
        // result a second time.
        AccountManager.getInstance().getUserSecurity().clearError();
    }

    /**
     * Start this activity.
     *
     * @param source        The source activity.
     * @param requestCode   The request code passed to startActivityForResult.
     */
    public static void start(final Activity source, int requestCode) {
        final Intent intent = new Intent(source, CompleteYourProfileActivity.class);
        // Started for a result, so the caller receives requestCode back when this activity
        // finishes.
        source.startActivityForResult(intent, requestCode);
    }

    /**
     * Whether the user has not answered a security question yet, questions are available
     * and the account is not exempt from completing the profile.
     */
    public static boolean shouldShow() {
        final UserSecurity networkSecurity = AccountManager.getInstance().getUserSecurity();
        // All three must hold: no answer recorded yet, at least one question available (onCreate
        // reads index 0), and getUserSsoSettings() returning false.
        return networkSecurity.getQuestionState() == UserSecurity.SecurityAnswerState.DID_NOT_ANSWER
                && networkSecurity.getSecurityQuestionList().size() > 0
                && !AccountManager.getInstance().getSession().getUserSsoSettings();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onCreate() invoked.");

        super.onCreate(savedInstanceState);

        final SecurityQuestionBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_complete_your_profile);

        // Untyped list, cast to String when read and passed unchanged to the bottom sheet.
        final ArrayList questionList = AccountManager.getInstance().getUserSecurity().getSecurityQuestionList();
        questionText = binding.chosenQuestion;

        // On first creation the list must be non-empty, as shouldShow checks; after recreation the
        // saved question is used, so a choice made in the sheet is kept.
        if(savedInstanceState == null) {
            displayedQuestion = (String) questionList.get(0);
        } else {
            displayedQuestion = savedInstanceState.getString(SavedInstanceStateKeys.KEY_QUESTION);
        }

        questionText.setText(displayedQuestion);
        final ImageView clearBtn = binding.clearAnswer;
        clearBtn.setOnClickListener(this::clearAnswer);
        answerField = binding.answerInput;
        // The watcher runs on every change, including the clearing done by clearAnswer.
        answerField.addTextChangedListener(createAnswerWatcher(answerField, clearBtn));
        // Tapping the answer row opens the question picker; the choice comes back through
        // onQuestionSelected.
        binding.answerLayout.setOnClickListener((v) -> showQuestionsSheet(questionList, v));

        // If the user rotates the screen, we don't want to report analytics again
        if (savedInstanceState == null)
            report("Complete Profile Shown", "");

    }

    private void handleResponse(final AccountErrorsEnum accountErrorsEnum) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:handleResponse() invoked with accountErrorsEnum: " + accountErrorsEnum);

        final String ANALYTICS_SUCCESS = "Success";
        final String ANALYTICS_FAILURE = "Failure";

        String analyticEventString;

        // NO_ERROR closes the screen; NETWORK_ERROR and every other value show the same kind of
        // dialog with skip and try-again buttons, differing only in title and body text.
        switch (accountErrorsEnum) {
            case NO_ERROR:
                // finish() only schedules the close, so the Success event below is still reported.
                finish();
                analyticEventString = ANALYTICS_SUCCESS;
                break;
            case NETWORK_ERROR:
                GeneralDialogFragment.newInstance(getString(R.string.complete_your_profile_network_error_dialog_title),
                        getString(R.string.complete_your_profile_network_error_dialog_body), getString(R.string.complete_your_profile_error_dialog_skip),
                        getString(R.string.complete_your_profile_error_dialog_try_again), null)
                        .show(getSupportFragmentManager(), "completeYourProfileErrorDialog");
                analyticEventString = ANALYTICS_FAILURE;
                break;
            default:
                GeneralDialogFragment.newInstance(getString(R.string.complete_your_profile_error_dialog_title),
                        getString(R.string.complete_your_profile_error_dialog_body), getString(R.string.complete_your_profile_error_dialog_skip),
                        getString(R.string.complete_your_profile_error_dialog_try_again), null)
                        .show(getSupportFragmentManager(), "completeYourProfileErrorDialog");
                analyticEventString = ANALYTICS_FAILURE;
        }

        // Each response yields one "Complete Profile Done" event with Type Success or Failure.
        report("Complete Profile Done", analyticEventString);

    }

    /**
     * Clear the Answer field.
     *
     * @param clearBtn The clicked clear button
     */
    private void clearAnswer(View clearBtn) {
        answerField.setText("");
        // Runs after setText because setting the text calls the watcher synchronously, which sets
        // an error when empty text is not a valid answer; this removes it.
        answerField.setError(null);
    }

    /**
     * Creates and shows the questions selection bottom sheet.
     *
     * @param questionList The security questions list
     * @param triggerView  The view that triggered showing the bottom sheet
     */
    private void showQuestionsSheet(final ArrayList questionList, final View triggerView) {
        // The current question is passed along with the list.
        final SecurityQuestionsBottomSheet bottomSheet = SecurityQuestionsBottomSheet.newInstance(questionList, displayedQuestion);
        bottomSheet.show(getSupportFragmentManager(), "securityQuestionsBottomSheetTag");
    }

    /**
     * Check the status of the answer and submit it.
     */
    private void sendAnswer() {

        final String answer = answerField.getText().toString();

        // The same check that enables the done item, applied again at submit time; an invalid
        // answer is only reported as Failure and nothing is sent.
        if(UserSecurity.isValidName(answer)) {
            final View view = answerField;
            showKeyboard(view);
            showProgressBar(true);
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onSendingAnswer() answer is valid: displayedQuestion: " + displayedQuestion);
            // The outcome is handled in onSecurityUpdate, reached while this activity is
            // registered (onResume to onPause) or afterwards through checkAccountError.
            AccountManager.getInstance().getUserSecurity().updateSecurityInfo(displayedQuestion, answer);
        } else {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onSendingAnswer() answer is invalid");
            report("Complete Profile Done", "Failure");
        }
    }

    private void showKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow flips the keyboard, hiding it if shown and showing it if
        // hidden.
        imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        view.requestFocus();
    }

    /**
     * Creates an instance of a {@link TextWatcher} used to receive updates on the answer field.
     *
     * @param answer   The answer text field for the security question
     * @param clearBtn The btn to clear the answer field
     */
    @NonNull
    private TextWatcher createAnswerWatcher(final EditText answer, final ImageView clearBtn) {
        return new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
                //Do nothing
            }

            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                //Do nothing
            }

            public void afterTextChanged(final Editable s) {
                // Only the first edit of this screen sends the event; later edits skip it.
                if (!analyticsSent) {
                    analyticsSent = true;
                    report("Complete Profile Answered", "");
                }

                // An invalid answer gets an inline error message.
                if (!UserSecurity.isValidName(s.toString()))
                    answerField.setError(getString(R.string.complete_your_profile_answer_error));

                // Triggers onPrepareOptionsMenu, which enables the done item only for a valid
                // answer.
                invalidateOptionsMenu();

                // Clear button is hidden while the field is empty.
                clearBtn.setVisibility(answer.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        };
    }

    /**
     * Back does nothing, so the user cannot dismiss the screen without a result or a dialog
     * choice.
     */
    @Override
    public void onBackPressed() {
        // Back button is disabled on this screen
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onCreateOptionsMenu() invoked.");

        getMenuInflater().inflate(R.menu.complete_your_profile_menu, menu);
        // The done item's enabled state is set in onPrepareOptionsMenu after every
        // invalidateOptionsMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onOptionsItemSelected() invoked.");

        // Only the done item is handled here; it submits through sendAnswer.
        switch (item.getItemId()) {
            case R.id.done_security_question_button:
                sendAnswer();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onPause() invoked.");

        super.onPause();
        final UserSecurity networkSecurity = AccountManager.getInstance().getUserSecurity();
        // Paired with addListener in onResume so updates arrive only while in the foreground; a
        // stored error is picked up by checkAccountError on return.
        networkSecurity.removeListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean isAnswerValid = UserSecurity.isValidName(answerField.getText().toString());
        menu.findItem(R.id.done_security_question_button).setEnabled(isAnswerValid);

        return true;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the one-time answer analytics flag written by onSaveInstanceState.
        analyticsSent = savedInstanceState.getBoolean(SavedInstanceStateKeys.KEY_ANALYTICS_SENT, false);
    }

    @Override
    protected void onResume() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:onResume() invoked.");

        super.onResume();
        // Done before re-registering the listener, so an error stored while paused is handled once
        // and cleared inside onSecurityUpdate.
        checkAccountError();

        final UserSecurity networkSecurity = AccountManager.getInstance().getUserSecurity();
        networkSecurity.addListener(this);

    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The label text equals displayedQuestion, because the two are always set together.
        bundle.putString(SavedInstanceStateKeys.KEY_QUESTION, questionText.getText().toString());
        bundle.putBoolean(SavedInstanceStateKeys.KEY_ANALYTICS_SENT, analyticsSent);
    }

    /**
     * checks if there was account network error saved, and if it was displays
     * the error.
     */
    private void checkAccountError() {
        final UserSecurity networkSecurity = AccountManager.getInstance().getUserSecurity();

        AccountErrorsEnum errorsEnum = networkSecurity.getError();
        if (errorsEnum != null) {
           onSecurityUpdate(errorsEnum);
        }
    }

    /**
     * Sends analytics event.
     *
     * @param eventName    name of the event
     * @param successOrFail value sent as the event's "Type" parameter
     */
    private void report(final String eventName, final String successOrFail) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:report() ");

        Map<String, Object> params = new HashMap<>();
        // Type is always sent; events with no outcome send an empty string.
        params.put("Type", successOrFail);
        AnalyticsTracker.getInstance().logEventWithParams(eventName, params);
    }

    /**
     * Show the progressbar
     *
     * @param show Whether to show or hide the progress bar
     */
    private void showProgressBar(boolean show) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CompleteYourProfileActivity:showProgressBar() show: " + show);

        // The held instance is removed first whether or not it is showing, so each call starts
        // with no progress dialog.
        if (progressDialog != null)
            getSupportFragmentManager().beginTransaction().remove(progressDialog).commit();

        // A dialog restored by the fragment manager after recreation is a different instance.
        final Fragment restoredDialog = getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_TAG");
        // After recreation the fragment manager restores its own copy under the tag while
        // progressDialog is a new object, so the copy is removed separately.
        if (restoredDialog != null && restoredDialog != progressDialog)
            getSupportFragmentManager().beginTransaction().remove(restoredDialog).commit();

        if (show) {
            // Shows the reused instance under the same tag the lookup above searches for.
            progressDialog.show(getSupportFragmentManager(), "PROGRESS_DIALOG_TAG");
        }
    }

    /**
     * Contains keys to retrieve the saved state of the activity.
     */
    private static class SavedInstanceStateKeys {
        /**
         * The security question currently displayed.
         */
        public static final String KEY_QUESTION = "tvChosenQuestion";
        /**
         * Indicates if the analytics event for typing an answer has been sent
         */
        static final String KEY_ANALYTICS_SENT = "KEY_START_TYPE_ANALYTICS_SENT";
    }
}
