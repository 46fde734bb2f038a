/*
 * Shows the results of the network quality test session held by the shared sessions manager, and
 * lets the user email them. onCreate splits the session's tests into visible successes and
 * failures, sets the headline, smiley and section visibility, and inflates one collapsible row per
 * test. Failure rows are kept in a list so the expand/collapse-all button and OnExpandStateChanged
 * can act on them together. Sharing needs write-storage permission; then a loader writes the final
 * results text to a file, and onLoadFinished hands its Uri and a body built from account data and
 * the shown results to the mail launcher. Leaving by toolbar navigation or back deletes the
 * session.
 */
package com.solvidor.timetocall.nqt;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.calls.nqt.NqtSessionsManager;
import com.solvidor.calls.nqt.NqtTest;
import com.solvidor.calls.nqt.NqtTestResultsInfo;
import com.solvidor.components.CollapsableLinearLayout;
import com.solvidor.components.CollapsibleLinearLayoutWithTitleAndButton;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import account.AccountManager;
import app.chat.ActivityUtils;
import app.launch.MailAppLauncher;
import app.loader.WriteToFileLoader;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as the expand-state listener for every result row, and as the loader callback that turns
 * the written results file into an email.
 */
public class NQTResultsActivity extends AppCompatActivity implements CollapsableLinearLayout.OnExpandStateChangedListener,LoaderManager.LoaderCallbacks<Uri> {

    private final MailAppLauncher emailComposer = new MailAppLauncher();
    /**
     * Shared holder of the current test session; reads here and deletions on exit all go through
     * this one instance.
     */
    private final NqtSessionsManager resultsManager = NqtSessionsManager.getInstance();

    /**
     * Both arrays are filled only in onCreate when a session exists and stay null otherwise, which
     * is why the email section builders check for null.
     */
    private SparseArray<NqtTest> successResults;
    private SparseArray<NqtTest> failedResults;

    private TextView mainDescription;
    private TextView expandAllButton;
    private ScrollView scrollView;
    /**
     * Stays null unless there are visible failures; then it holds only the failure rows, in
     * display order, so expand/collapse-all never touches success rows.
     */
    private ArrayList<CollapsibleLinearLayoutWithTitleAndButton> collapsibleLayouts = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NQTResults:onCreate()");
        setContentView(R.layout.activity_nqt_results);
        scrollView = findViewById(R.id.nqt_results_scrollview);

        //--toolbar
        Toolbar toolbar = findViewById(R.id.nqt_results_tool_bar);
        setSupportActionBar(toolbar);
        // The action bar exists only because setSupportActionBar was called on the line above.
        getSupportActionBar().setTitle(R.string.nqt_results_toolbar_title);
        toolbar.setNavigationIcon(2131231101);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NQTResultsActivity:NavigationOnClickListener() clicked");
                // Navigating up discards the session before finishing, just as onBackPressed does,
                // so a later visit will not show stale results.
                resultsManager.deleteSession();
                finish();
            }
        });

        LinearLayout successResultsContainer = findViewById(R.id.nqt_results_success);
        LinearLayout failedResultsContainer = findViewById(R.id.nqt_results_failed);

        //--get results from the manager--
        if (this.resultsManager.getSession() == null) {
            // Passing true makes the dialog finish this activity when dismissed; no result views
            // or fields beyond the toolbar are set up on this path.
            showAlertDialog(getString(R.string.nqt_results_unavailable_dialog_message), getString(R.string.nqt_results_unavailable_dialog_title), true);
        } else {
            //--devide results to success/failed--
            SparseArray<NqtTest> allTestsArray = resultsManager.getSession().getTests();
            // Tests that are invisible, or whose result is neither SUCCESS nor FAILURE, land in
            // neither array and are never shown or emailed.
            this.successResults = filterResultsByStatus(allTestsArray, NqtTest.TestResult.SUCCESS);
            this.failedResults = filterResultsByStatus(allTestsArray, NqtTest.TestResult.FAILURE);
            //--set main/upper description--
            boolean isSuccess = this.failedResults.size() == 0;
            boolean emptySuccess = this.successResults.size() == 0;
            this.mainDescription = findViewById(R.id.nqt_results_main_description);
            mainDescription.setText(isSuccess ? getString(R.string.nqt_results_main_description_success) : getString(R.string.nqt_results_main_description_failed));
            //--set smiley icon--
            ImageView smiley = findViewById(R.id.nqt_results_smiley);
            smiley.setImageResource(isSuccess ? 2131231844 : 2131231845);
            //--set "Contact Support" link at the upper part--
            this.setupContactSupportLink();
            //--hide the success/failure sections in case got 0 successes or failures--
            failedResultsContainer.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
            successResultsContainer.setVisibility(emptySuccess ? View.GONE : View.VISIBLE);
            //--render successful section--
            if (!emptySuccess) {
                // Success rows get no list, so the expand-all button ignores them, but this
                // activity still receives their expand events for auto-scrolling.
                this.addResultViews(this.successResults, null, successResultsContainer, true, this);
            }
            //--render failed section--
            if (!isSuccess) {
                collapsibleLayouts = new ArrayList<CollapsibleLinearLayoutWithTitleAndButton>();
                this.addResultViews(this.failedResults, this.collapsibleLayouts, failedResultsContainer, false, this);
                // The button starts in its "expand all" state; OnExpandStateChanged flips it once
                // every failure row shares one state.
                setExpandAllButton(true);
            }
            //--handle share results button--
            ImageButton shareResults = findViewById(R.id.nqt_share_results);
            shareResults.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With permission already granted the email flow starts at once;
                            // otherwise it resumes in onRequestPermissionsResult, which matches
                            // the request code 1001 used here.
                            if (PermissionUtils.isGranted(NQTResultsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                NQTResultsActivity.this.sendEmailWithResults();
                            else
                                PermissionUtils.requestMissing(NQTResultsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1001);

                        }
                    });
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NQTResultsActivity:onPause() invoked.");
    }

    /**
     * --format email subject--
     */
    private String buildEmailSubject() {
        // Expects the account manager to have a session. The subject format receives the first
        // name before the last name.
        AccountManager accountManager = AccountManager.getInstance();
        String lastName = accountManager.getSession().getLastName();
        String firstName = accountManager.getSession().getFirstName();
        String emailSubject = String.format(getString(R.string.nqt_results_email_subject), firstName, lastName);

        return emailSubject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1001 is handled, and the share flow continues only if the first
            // permission is write storage and it was granted; a denial does nothing.
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        sendEmailWithResults();
                }
            }
        }
    }

    /**
     * --send results by email, invoke email client/service--
     */
    private void sendEmailWithResults() {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NQTResultsActivity:sendEmailWithResults() invoked.");

        //init loader
        Bundle bundle = new Bundle();
        // The loader receives the session's final results text through its args bundle under the
        // key that onCreateLoader reads back.
        bundle.putString("NQT_FINAL_RESULTS",resultsManager.getSession().getFinalResults());
        // restartLoader with id 2205 replaces any earlier loader of that id, so each share writes
        // the current text, and forceLoad starts the work right away.
        getSupportLoaderManager().restartLoader(2205,bundle,this).forceLoad();
    }

    @NonNull
    @Override
    public Loader<Uri> onCreateLoader(int id, @Nullable Bundle args) {
        // Reads the key set in sendEmailWithResults; the text is handed to WriteToFileLoader,
        // whose Uri result arrives in onLoadFinished.
        String finalResults = args.getString("NQT_FINAL_RESULTS");
        return new WriteToFileLoader(getBaseContext(), finalResults, "results.txt", "networktests");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Uri> loader, Uri data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NQTResultsActivity:onLoadFinished() uri " + data);
        Collection<String> CCs = new ArrayList<>(1);
        CCs.add("");
        Collection<String> addresses = new ArrayList<>(1);
        addresses.add(getString(R.string.nqt_results_email_cc));
        String subject = buildEmailSubject();
        String messageBody = buildEmailBody();
        // The launcher gets the recipient lists, the subject, the body and the file Uri. On a
        // false result an informational dialog with the support phone pattern is shown, and false
        // keeps the activity open after it is dismissed.
        boolean isSucccess = emailComposer.executeEmailWithAttachment(this, CCs, subject, messageBody, addresses, data);
        if (!isSucccess) {
            showAlertDialog(
                    String.format(getString(R.string.nqt_results_email_no_email_error_message), CountryRelatedValues.getCountryValues().phoneSupportLinkify()),
                    getString(R.string.nqt_results_email_no_email_error_title), false);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Uri> loader) {

    }

    /**
     * --append titles and descriptions of all given tests into one string--
     */
    private String buildResultsSection(SparseArray<NqtTest> results) {

        // Each test adds its formatted title. The main info, bullets and closing newline follow
        // only when the test has results info with a non-null main text, so tests without info add
        // a title alone.
        String bodyContent = "";

        for (int i = 0; i < results.size(); ++i) {

            String testTitle;
            NqtTest test = results.valueAt(i);
            testTitle = test.getReadableName();
            String testPattern = getString(R.string.nqt_results_email_body_test_title);
            String testTitleFormatted = String.format(testPattern, testTitle);
            bodyContent += testTitleFormatted;

            NqtTestResultsInfo information = test.getResultsInfo();

            if (information == null) {
                continue;
            }

            String main = information.getMain();
            if (main == null) {
                continue;
            }

            // strip parts from multiple white space: \n\n -> \n
            main = main.replaceAll("\n{2,}", "\n");
            // for all remaining line feeds add tab char
            String indentedLineFeed = getString(R.string.nqt_results_email_body_test_main_info_start_line);
            // replace is literal, not a regex, so every remaining single newline gets the indent
            // string.
            main = main.replace("\n", indentedLineFeed);

            String startOfDescription = getString(R.string.nqt_results_email_body_test_main_info_pattern);
            String fullDescription = String.format(startOfDescription, main);
            bodyContent += fullDescription;

            List<String> testBullets = information.getBullets();
            if (testBullets != null && testBullets.size() > 0) {

                for (String bullet : testBullets) {

                    String fullBullet = String.format(getString(R.string.nqt_results_email_body_test_bullet), bullet);
                    bodyContent += fullBullet;
                }
            }
            bodyContent += "\n";
        }
        // One extra newline after the whole section separates it from whatever the body adds next.
        bodyContent += "\n";    // for space

        return bodyContent;
    }

    /**
     * --format user information to the string--
     */
    private String buildUserInfo(){
        AccountManager accountManager = AccountManager.getInstance();
        String lastName = accountManager.getSession().getLastName();
        String firstName = accountManager.getSession().getFirstName();
        String userId = accountManager.getSession().getUserId();
        String deviceId = accountManager.getSession().getDeviceId();

        // The template receives last name, first name, user id, device id and timestamp, in that
        // order.
        String finalUserInfo = getString(R.string.nqt_results_email_body_user_info);
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the timestamp's digits and format the same whatever the device locale;
        // the time is in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String currentDate = sdf.format(calendar.getTime());

        return String.format(finalUserInfo,lastName,firstName,userId,deviceId,currentDate);
    }

    /**
     * --format upper description text to the string --
     */
    private String buildDescriptionText(){
        // Copies the headline as shown on screen, so it relies on mainDescription having been set
        // in onCreate's session branch.
        String desc = mainDescription.getText().toString();
        String descFinal = String.format(getString(R.string.nqt_results_email_body_description),desc);

        return descFinal;
    }

    /**
     * --format email body for failed results section--
     */
    private String buildFailedSection() {

        String failedSection = "";

        // Nothing is added when there are no visible failures, so the email then has no failed
        // heading.
        if (this.failedResults != null && this.failedResults.size() > 0) {

            String failedTitleTemplate = getString(R.string.nqt_results_email_body_title);
            String failedText = getString(R.string.nqt_results_failed_title);
            String failedSectionString = String.format(failedTitleTemplate, failedText);

            failedSection = failedSectionString;
            failedSection += buildResultsSection(this.failedResults);
        }

        return failedSection;
    }

    /**
     * --format email body for successful results section--
     */
    private String buildSuccessSection() {

        String successSection = "";

        // Mirrors buildFailedSection, using the success title with the same heading template.
        if (this.successResults != null && this.successResults.size() > 0) {

            String successTitleTemplate = getString(R.string.nqt_results_email_body_title);
            String successText = getString(R.string.nqt_results_success_title);
            String successSectionString = String.format(successTitleTemplate, successText);

            successSection = successSectionString;
            successSection += buildResultsSection(this.successResults);
        }

        return successSection;
    }

    /**
     * --format email body for email footer--
     */
    private String buildEmailFooter() {

        return getString(R.string.nqt_results_email_body_finalize);
    }

    /**
     * --format all email text--
     */
    private String buildEmailBody() {

        // Order of the body: user info, on-screen headline, successes, failures, then the fixed
        // footer.
        String emailBody = "";

        emailBody += buildUserInfo();
        emailBody += buildDescriptionText();
        emailBody += buildSuccessSection();
        emailBody += buildFailedSection();
        emailBody += buildEmailFooter();

        return emailBody;
    }

    /**
     * --find and link "contact support" text--
     */
    private void setupContactSupportLink() {

        // Only offsets 24 up to 36, end exclusive, of the contact-support string become clickable,
        // so the string resource must be at least 36 characters long or setSpan throws.
        SpannableString ssb = new SpannableString(getString(R.string.nqt_results_contact_support));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // Opens the country-specific contact page in a custom tab with a black toolbar,
                // the page title shown, and the URL bar kept visible while scrolling.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(ContextCompat.getColor(NQTResultsActivity.this, R.color.black))
                                .build())
                        .setUrlBarHidingEnabled(false)
                        .setShowTitle(true)
                        .build();

                customTabsIntent.launchUrl(NQTResultsActivity.this,
                        Uri.parse(CountryRelatedValues.getCountryValues().getContactUsMobile()));
            }
        };
        ssb.setSpan(clickableSpan, 24, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv = findViewById(R.id.nqt_results_contact_us);
        tv.setText(ssb);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * --switch the button between "expand all" and "collapse all"--
     */
    private void setExpandAllButton(boolean expand) {

        // Looked up lazily on first use and then reused for every later state switch.
        if (this.expandAllButton == null)
            this.expandAllButton = findViewById(R.id.nqt_results_expand_all_failed);

        // The label and the click listener are replaced together on each call, so the button
        // always performs the action its text names: expand(200) or collapse(200) on every failure
        // row.
        this.expandAllButton.setText(expand ? R.string.nqt_results_expand_all_button : R.string.nqt_results_collapse_all_button);

        if (expand) {

            this.expandAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against a tap when no failure rows were ever built.
                    if (NQTResultsActivity.this.collapsibleLayouts == null)
                        return;

                    for (CollapsibleLinearLayoutWithTitleAndButton collapsibleLinearLayoutWithTitleAndButton : NQTResultsActivity.this.collapsibleLayouts)
                        collapsibleLinearLayoutWithTitleAndButton.expand(200);
                }
            });

        } else {

            this.expandAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NQTResultsActivity.this.collapsibleLayouts == null)
                        return;

                    for (CollapsibleLinearLayoutWithTitleAndButton collapsibleLinearLayoutWithTitleAndButton : NQTResultsActivity.this.collapsibleLayouts)
                        collapsibleLinearLayoutWithTitleAndButton.collapse(200);
                }
            });
        }
    }

    /**
     * --filter all results and return only the visible tests with the given status--
     */
    private SparseArray<NqtTest> filterResultsByStatus(SparseArray<NqtTest> allResults, NqtTest.TestResult status) {

        // SparseArray iterates in ascending key order, so append keeps the original keys and stays
        // sorted without any reordering.
        SparseArray<NqtTest> results = new SparseArray<>();

        for (int i = 0; i < allResults.size(); ++i) {

            NqtTest test = allResults.valueAt(i);
            if (test.isVisible() && test.getResult() == status)
                results.append(allResults.keyAt(i), test);

        }
        return results;
    }

    /**
     * --render all tests results--
     */
    private void addResultViews(SparseArray<NqtTest> tests, ArrayList<CollapsibleLinearLayoutWithTitleAndButton> layouts,
                                @NonNull ViewGroup targetContainer, boolean success, CollapsableLinearLayout.OnExpandStateChangedListener listener) {

        // Rows are added in the order of the array; only the final row shows its lower border,
        // closing the section visually.
        for (int i = 0; i < tests.size(); ++i) {

            CollapsibleLinearLayoutWithTitleAndButton layout = createResultView(tests.valueAt(i), targetContainer, success, listener);

            //--for last element set border visible--
            if (i == tests.size() - 1)
                layout.setLowerBorderVisibility(true);

            // only if need to add item to an array (p.e. failed list)
            if (layouts != null)
                layouts.add(layout);

            targetContainer.addView(layout);
        }
    }

    /**
     * --create a view for the single nqt test--
     */
    private CollapsibleLinearLayoutWithTitleAndButton createResultView(
            NqtTest test, @NonNull ViewGroup targetContainer, boolean success, CollapsableLinearLayout.OnExpandStateChangedListener listener) {

        // Inflating with attachToRoot false uses the container's layout params, while
        // addResultViews adds the view itself, so it is never added twice.
        CollapsibleLinearLayoutWithTitleAndButton result = (CollapsibleLinearLayoutWithTitleAndButton)
                LayoutInflater.from(this).inflate(R.layout.collapsible_layout_with_expand_button, targetContainer, false);

        result.setSuccessCheckMarkVisibility(success);
        result.setTitle(test.getReadableName());

        final NqtTestResultsInfo info = test.getResultsInfo();
        // A test without results info gets a row with only its title and check mark.
        if (info != null)
            result.setContent(info.getMain(), info.getBullets());

        result.setOnExpandStateChangedListener(listener);

        return result;
    }

    /**
     * --show custom alert dialog--
     */
    private void showAlertDialog(final String message, final String title, boolean finishActivityOnDismiss) {
        // The fragment tag includes the title, so dialogs with different titles get distinct tags.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NQTResultsActivity:showAlertDialog() invoked: Msg: " + message + " Title: " + title);

        Bundle arguments = new Bundle();
        arguments.putString("MESSAGE", message);
        arguments.putString("TITLE", title);
        // Values travel in fragment arguments, so they are still there if the dialog fragment is
        // recreated.
        arguments.putBoolean("IS_FINISH_ACTIVITY", finishActivityOnDismiss);

        ErrorDialogFragment alert = new ErrorDialogFragment();
        alert.setArguments(arguments);
        alert.show(getSupportFragmentManager(), "nqt_results_error_dialog" + "_" + title);

    }

    /**
     * --dialog for showing custom alerts onto nqt results screen--
     */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Set in onAttach; used to build the dialog and to finish the host when the flag read in
         * onCreateDialog is true.
         */
        private NQTResultsActivity activity;
        private boolean finishActivityOnDismiss = false;

        @Override
        public void onAttach(Context context) {

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtResultsErrorDialog:onAttach() invoked.");
            super.onAttach(context);
            try {
                // Any other host activity causes a ClassCastException with a clearer message, so
                // this dialog only works inside NQTResultsActivity.
                this.activity = (NQTResultsActivity) context;
            } catch (ClassCastException e) {
                // The context is not an NQTResultsActivity, throw exception
                throw new ClassCastException(context.toString()
                        + " must be NQTResultsActivity");
            }
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtResultsErrorDialog:onCreateDialog() invoked.");

            String message = getArguments().getString("MESSAGE");
            String title = getArguments().getString("TITLE");
            this.finishActivityOnDismiss = getArguments().getBoolean("IS_FINISH_ACTIVITY");

            SpannableString span = new SpannableString(message);
            // Text that matches the country support phone pattern is wrapped as tel: links;
            // onStart makes those links tappable.
            Linkify.addLinks(span, Pattern.compile(CountryRelatedValues.getCountryValues().phoneSupportLinkify()), "tel:");
            final AlertDialog alertDialog;

            alertDialog = new AlertDialog.Builder(this.activity, R.style.SolvidorAlertGeneralDialogStyle)
                    .setMessage(span)
                    .setTitle(title)
                    .setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();

            // The typeface is applied once the dialog is shown, since its views exist only then.
            alertDialog.setOnShowListener(dialog -> onDialogShown(alertDialog, dialog));

            return alertDialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtResultsErrorDialog:onDismiss() invoked.");
            super.onDismiss(dialog);
            // Only dialogs created with the finish flag, such as the no-session dialog, close the
            // activity.
            if (this.finishActivityOnDismiss)
                this.activity.finish();
        }

        private void onDialogShown(AlertDialog dialog, DialogInterface iface) {
            ActivityUtils.applyDialogTypeface(dialog, this.getContext());
        }

        @Override
        public void onStart() {
            super.onStart();
            // The message view exists only after onCreateDialog, and LinkMovementMethod lets the
            // tel: spans react to taps.
            TextView messageText = this.getDialog().findViewById(android.R.id.message);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NQTResultsActivity:onBackPressed() invoked.");
        // Deleting the session before default back handling means the results are not available to
        // any later screen.
        this.resultsManager.deleteSession();
        super.onBackPressed();
    }

    /**
     * implements functionality for changing "expand all" button state to "collapse all", depending on the tests failed layouts state on the nqt results screen
     */
    @Override
    public void OnExpandStateChanged(View view, int additionalHeight, boolean expanded) {
        // When a row expands below the visible area, it scrolls just enough to bring the row's
        // bottom edge to the viewport bottom. Example: parent y 400 + row y 300 + height 200 =
        // 900; scrollY 100 + scroll height 600 = 700; scroll by 200.
        if (expanded) {
            View parentView = (View) view.getParent();
            int parentY = (int) parentView.getY();
            int viewY = (int) view.getY();
            int fullViewY = parentY + viewY + view.getHeight();
            int viewCenterStart = scrollView.getScrollY() + scrollView.getHeight();

            if (fullViewY > viewCenterStart)
                scrollView.smoothScrollBy(0, fullViewY - viewCenterStart);
        }

        // Success rows only scroll. For failure rows, the loop returns as soon as any row's
        // expanded state differs from this event's. Example: three rows, the last now expanded and
        // the others already open, so the button switches to "collapse all".
        if (collapsibleLayouts != null && collapsibleLayouts.contains(view)) {
            for (CollapsibleLinearLayoutWithTitleAndButton collapsibleView : collapsibleLayouts) {
                if (!collapsibleView.isCollapsed() != expanded)
                    return;
            }
            setExpandAllButton(!expanded);
        }
    }
}
