/*
 * Runs a network quality test session and shows its progress until the session ends. The activity
 * starts or reattaches to the single session held by the shared session manager. It listens to
 * that session only while started, and forwards each update to the adapter and to the
 * remaining-time label. When the session finishes, handleFinalResults either opens the results
 * screen or shows a one-off cancel dialog, and dismissing that dialog finishes the activity.
 * Leaving through back or the menu goes through a confirmation dialog that cancels the session
 * with the USER reason.
 */
package com.solvidor.timetocall.nqt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.calls.nqt.NqtSession;
import com.solvidor.calls.nqt.NqtSessionsManager;
import com.solvidor.calls.nqt.NqtTest;
import com.solvidor.timetocall.NotificationHelper;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

public class NqtTestingActivity extends AppCompatActivity {
    /**
     * Intent boolean extra; when true, onCreate reattaches to an existing session instead of
     * starting a new one.
     */
    private static final String NQT_SESSION_KEY = "NQT_SESSION_KEY";
    /**
     * Key under which showCancelDialog passes the message text to CancelTestsDialogFragment.
     */
    private static final String CANCEL_REASON_BUNDLE_KEY = "CANCEL_REASON_BUNDLE_KEY";

    /**
     * Shows a cancel message taken from its arguments, and finishes the hosting activity whenever
     * it is dismissed.
     */
    public static class CancelTestsDialogFragment extends DialogFragment {
        private NqtTestingActivity mActivity;

        @Override
        public void onAttach(Context _context) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtCancelTestsFragmentDialog:onAttach() invoked.");
            super.onAttach(_context);
            // The cast fails for any host other than NqtTestingActivity; the rethrown exception
            // names the host so the cause is clear.
            try {
                mActivity = (NqtTestingActivity) _context;
            } catch (ClassCastException e) {
                throw new ClassCastException(_context.toString()
                        + " must be NqtTestingActivity");
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtCancelTestsFragmentDialog:onCreateDialog() invoked.");

            // Arguments come from showCancelDialog, which always sets this key before showing the
            // fragment.
            String cancelReason = getArguments().getString(CANCEL_REASON_BUNDLE_KEY);

            // The OK button does nothing itself: closing the dialog triggers onDismiss, which ends
            // the activity.
            return new AlertDialog.Builder(mActivity, R.style.SolvidorAlertGeneralDialogStyle)
                    .setMessage(cancelReason)
                    .setTitle(getString(R.string.nqt_cancel_title))
                    .setPositiveButton(getString(android.R.string.ok), (_dialog, _id) -> {
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface _dialog) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtCancelTestsFragmentDialog:onDismiss() invoked.");

            super.onDismiss(_dialog);
            // This runs on any dismissal (OK, back, or touch outside), so every cancel dialog ends
            // the testing screen.
            mActivity.finish();
        }
    }

    private ProgressDialog mProgressDialog;
    /**
     * Process-wide singleton; the session it holds outlives this activity, which is what lets a
     * recreated activity reattach.
     */
    private NqtSessionsManager mSessionManager = NqtSessionsManager.getInstance();
    private RecyclerView mTestsRecyclerView;
    private RecyclerView.LayoutManager mlayoutManager;
    private NqtTestsAdapter mTestsAdapter;
    /**
     * Snapshot of the session's tests, keyed by position; it stays null if no session existed at
     * creation.
     */
    private SparseArray<NqtTest> mTests;
    private TextView mRemainingTimeText;
    private CancelTestsDialogFragment mCancelTestsDialog;
    /**
     * Id handed to the session manager together with the foreground notification built in
     * startNewNqtSession.
     */
    private static int NOTIFICATION_ID = 283;

    /**
     * Added in onStart and removed in onStop, so session callbacks only touch the views while the
     * activity is started.
     */
    private NqtSession.SessionListener mTestsListener =
            new NqtSession.SessionListener() {

                @Override
                public void onTestsUpdated(@NonNull SparseArray<NqtTest> _tests, int _testIndex) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onTestsStatusChange() invoked with testIndex: " + _testIndex);

                    // The whole list is rebuilt on every update; the test index is only logged.
                    mTestsAdapter.swap(_tests);
                    updateRemainingSec(_tests);
                }

                @Override
                public void onSessionStarted() {
                }

                @Override
                public void onSessionFinished(@NonNull NqtSession.CancelReason _reason) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onFinishSession() invoke with finishReason: " + _reason);
                    // Every finish path, including USER, ends up in handleFinalResults.
                    handleFinalResults(_reason);
                }
            };

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onCreate() invoked.");
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_nqt_testing);

        // False by default, so a plain launch without the extra starts a new session.
        boolean isSessionRecovered = getIntent().getBooleanExtra(NQT_SESSION_KEY, false);

        // A session is started only on a first creation that is not a recovery. After a
        // configuration change the saved state is non-null, and the running session is reused.
        if (_savedInstanceState == null) {
            if (!isSessionRecovered) {
                startNewNqtSession();
            }
        }

        // If startNewNqtSession bailed out, or no session exists, mTests stays null and the
        // adapter begins empty.
        if (mSessionManager.getSession() != null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onCreate(). session != null");
            mTests = mSessionManager.getSession().getTests();
        }

        mTestsRecyclerView = findViewById(R.id.nqtTestsRecyclerView);
        mTestsRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(this);
        mTestsRecyclerView.setLayoutManager(mlayoutManager);

        // The adapter is built before onStart, which relies on it to swap in fresh data.
        mTestsAdapter = new NqtTestsAdapter(this, mTests);
        mTestsRecyclerView.setAdapter(mTestsAdapter);
        mRemainingTimeText = findViewById(R.id.remainingTime);
    }

    /**
     * Back never leaves directly; it asks for confirmation like the menu's cancel item.
     */
    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onBackPressed() invoked.");
        showUserCancelDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onCreateOptionsMenu() invoked.");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nqt_testing_menu, _menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onOptionsItemSelected() invoked.");

        if (_item.getItemId() == R.id.cancelNqtTests) {
            showUserCancelDialog();
            return true;
        }
        else {
            return super.onOptionsItemSelected(_item);
        }
    }

    /**
     * Catches up on anything missed while stopped. The view is refreshed from the current tests,
     * and a session that finished in the meantime is handled at once, because its finish callback
     * went to no listener.
     */
    @Override
    protected void onStart() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onStart() invoked.");
        super.onStart();

        NqtSession session = mSessionManager.getSession();
        if (session != null) {
            registerToTestsChanges();

            mTests = session.getTests();
            mTestsAdapter.swap(mTests);
            updateRemainingSec(mTests);

            if (session.isTestsFinished()) {
                handleFinalResults(session.getCancelReason());
            }
        }
        else {
            // With no session there is nothing to show, so OTHER leads to the timeout cancel
            // dialog, whose dismissal finishes the activity.
            handleFinalResults(NqtSession.CancelReason.OTHER);
        }
    }

    @Override
    protected void onStop() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onStop() invoked.");
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterToTestsChanges();
    }

    private void registerToTestsChanges() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:registerToTestsChanges() invoked.");
        if (mSessionManager.getSession() != null) {
            mSessionManager.getSession().addListener(mTestsListener);
        }
    }

    private void unregisterToTestsChanges() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:unregisterToTestsChanges() invoked.");
        if (mSessionManager.getSession() != null) {
            mSessionManager.getSession().removeListener(mTestsListener);
        }
    }

    /**
     * Needs an environment with a known test number; otherwise the unsupported-environment dialog
     * is shown and no session starts.
     */
    private void startNewNqtSession() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:startNewNqtSession() invoked.");
        final String phoneNumber = getTestPhoneNumber();

        // no test number is known for the current environment
        if (phoneNumber == null) {
            showCancelDialog(getString(R.string.nqt_cancel_unsupported_environment));
            return;
        }

        // try to start a test
        if (!mSessionManager.startTorsarixQualityTest(phoneNumber, NotificationHelper.buildForegroundNotification(this), NOTIFICATION_ID)) {
            // A false return from the manager's start call means another session is running. That
            // is reported as ALREADY_RUNNING through cancelSession rather than shown directly.
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:startNewNqtSession() other nqt session is already running.");
            // if some other session is running, then cancel the tests in this activity.
            cancelTests(NqtSession.CancelReason.ALREADY_RUNNING);
        }

        // Asks the manager's current session to load its test info once the start attempt is done.
        mSessionManager.getSession().loadTestsInfo();
    }

    /**
     * Estimates the seconds left from the last finished test onward, then writes them as seconds,
     * minutes, or minutes and seconds.
     */
    private void updateRemainingSec(@NonNull SparseArray<NqtTest> _tests) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:updateRemainingSec() invoked.");
        // The loop reads entries by key from size-1 down to 0, so it expects keys 0..size-1. An
        // empty array gives 0, shown as "0" seconds.
        int estimatedTotalSec = 0;
        boolean isAnyTestFinished = false;

        // walk back from the last test, summing up the not yet finished ones until a finished test is reached
        for (int i = _tests.size() - 1; i >= 0; i--) {
            NqtTest test = _tests.get(i);
            NqtTest.TestState testState = test.getState();

            // RUNNING and WAITING tests add their estimate, and FINISHED stops the walk. Any other
            // state is skipped without stopping it.
            switch (testState) {
                case RUNNING:
                case WAITING:
                    estimatedTotalSec += test.getEstimatedLength();
                    break;
                case FINISHED:
                    isAnyTestFinished = true;
                    break;
                default:
                    break;
            }

            // The finished test's own length is not added. Example: states FINISHED, RUNNING 30,
            // WAITING 45 are walked back as 45 + 30 = 75, then the walk stops at FINISHED.
            if (isAnyTestFinished) {
                break;
            }
        }

        // if the estimated length is less than one minute, then show only sec. if it's more than a minute, then show also min.
        int sec = estimatedTotalSec % 60;
        // Example: 75 gives min 1 and sec 15 in the min-sec format, 120 gives min 2 and sec 0 in
        // the minutes-only format, and 50 gives min 0, shown as "50" seconds.
        int min = estimatedTotalSec / 60;

        if (min < 1) {
            mRemainingTimeText.setText(String.format((getString(R.string.nqt_testing_remaining_time_sec)), Integer.toString(estimatedTotalSec)));
        }
        else {
            if (sec != 0)
                mRemainingTimeText.setText(String.format((getString(R.string.nqt_testing_remaining_time_min_sec)), Integer.toString(min), Integer.toString(sec)));
            else {
                mRemainingTimeText.setText(String.format((getString(R.string.nqt_testing_remaining_time_min)), Integer.toString(min)));
            }
        }
    }

    /**
     * Stop cancels the session; continue only closes the dialog and leaves the tests running.
     */
    private void showUserCancelDialog() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:showUserCancelDialog() invoked.");
        new AlertDialog.Builder(this, R.style.SolvidorAlertGeneralDialogStyle)
                .setMessage(getString(R.string.nqt_user_cancel_body))
                .setTitle(getString(R.string.nqt_user_cancel_title))
                .setPositiveButton((getString(R.string.nqt_user_cancel_button_stop)), (_param1, _param2) -> {
                    // The session reports back through onSessionFinished with USER, which deletes
                    // the session and finishes. The progress dialog covers the wait until then.
                    cancelTests(NqtSession.CancelReason.USER);
                    showProgressBar(true);
                })
                .setNeutralButton((getString(R.string.nqt_user_cancel_button_continue)), (_param1, _param2) -> {
                })
                .create()
                .show();
    }

    /**
     * Any earlier progress dialog is dismissed first, so at most one is held; passing false only
     * hides it.
     */
    private void showProgressBar(boolean _shouldShow) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:showProgressBar() invoked. Show: " + _shouldShow);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (_shouldShow) {
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.nqt_please_wait));
        }
    }

    /**
     * Cancels through the manager; the outcome arrives later via the session listener, not here.
     */
    private void cancelTests(@NonNull NqtSession.CancelReason _reason) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:cancelTests() invoked with cancelReason: " + _reason.toString());

        mSessionManager.cancelSession(_reason);
    }

    /**
     * Maps the finish reason to the next screen. Every reason except COMPLETED and OTHER deletes
     * the session before showing its message.
     */
    private void handleFinalResults(@NonNull NqtSession.CancelReason _reason) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:handleFinalResults() invoked with reason: " + _reason);
        switch (_reason) {
            // successfully finished all the tests.
            case COMPLETED:
                // On COMPLETED the session is kept and the results screen is started before this
                // activity finishes.
                startActivity(new Intent(this, NQTResultsActivity.class));
                finish();
                break;
            case USER:
                // The user already confirmed, so the activity finishes with no further dialog.
                mSessionManager.deleteSession();
                finish();
                break;
            case INTERNAL_TIMEOUT:
                mSessionManager.deleteSession();
                showCancelDialog(getString(R.string.nqt_cancel_timeout));
                break;
            case EXTERNAL_TIMEOUT:
                // Like the internal timeout, this one ends in the timeout cancel dialog.
                mSessionManager.deleteSession();
                showCancelDialog(getString(R.string.nqt_cancel_timeout));
                break;
            case ALREADY_RUNNING:
                mSessionManager.deleteSession();
                showCancelDialog(getString(R.string.nqt_cancel_already_running));
                break;
            case GSM:
                mSessionManager.deleteSession();
                showCancelDialog(getString(R.string.nqt_cancel_gsm));
                break;
            case NETWORK_CHANGE:
                mSessionManager.deleteSession();
                showCancelDialog(getString(R.string.nqt_cancel_network_change));
                break;
            // OTHER reuses the timeout text and, unlike the other cancel cases, does not delete
            // the session.
            case OTHER:
                showCancelDialog(getString(R.string.nqt_cancel_timeout));
                break;
            default:
                LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:onTestsFinalResults() undefined reason");
                break;
        }
    }

    /**
     * Shows at most one cancel dialog per activity instance. The field is never cleared in this
     * class, so later reasons are only logged and their messages are dropped.
     */
    private void showCancelDialog(@NonNull String _reason) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:showCancelDialog() invoked.");
        Bundle args = new Bundle();
        args.putString(CANCEL_REASON_BUNDLE_KEY, _reason);

        if (mCancelTestsDialog == null) {
            mCancelTestsDialog = new CancelTestsDialogFragment();
            mCancelTestsDialog.setArguments(args);
            mCancelTestsDialog.show(getSupportFragmentManager(), "nqt_cancel_tests_dialog");
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:showCancelDialog() another cancel dialog is already on the screen");
        }
    }

    /**
     * Returns the country's test number only when the VBS environment URL matches one fixed URL.
     * Any other environment, or none at all, gives null.
     */
    @Nullable
    private String getTestPhoneNumber() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:getTestPhoneNumberAccordingToEnv() invoked.");

        String env = RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.VBS);

        if (env == null) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:getTestPhoneNumberAccordingToEnv() environment was never initialized");
            return null;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingActivity:getTestPhoneNumberAccordingToEnv() env = " + env);

        if (env.equals("https://dashboard.example/"))
            return CountryRelatedValues.getCountryValues().getNqtPhoneNumber();

        return null;
    }
}
