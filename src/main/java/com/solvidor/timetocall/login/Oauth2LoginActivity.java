/*
 * Runs sign-in through an embedded WebView and reacts to the login result that arrives later on
 * the event bus. Tapping sign-in swaps the start screen for the WebView. When the page navigates
 * to the callback URI, that URI goes to Oauth2LoginManager.login and the WebView is hidden. The
 * resulting LoginResultEvent then either opens the main screen or shows an error or
 * extension-choice dialog. Every reset of the WebView goes through initWebView(true): it loads a
 * blank page, clears cookies asynchronously, and only then configures the WebView and loads the
 * login URI. The loadFailed flag and the WebView's visibility are the state that these callbacks
 * share.
 */
package com.solvidor.timetocall.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.activities.AccessDeniedActivity;
import com.solvidor.timetocall.meetings.join.JoinMeetingWithPinActivity;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.signout.SignOutService;
import com.solvidor.timetocall.ui.ProgressDialogFragment;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import com.solvidor.vbs.account.AccountErrorsEnum;

import app.account2.UserAccount;
import app.analytics2.AnalyticsTracker;
import app.chat.EmptyActions;
import app.databinding2.LoginScreenBinding;
import app.events.AppSingleton;
import app.inappupdate.InAppUpdatesManager;
import app.launch.MailAppLauncher;
import app.login.Oauth2LoginManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.AppUtils;
import account.AccountManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

public class Oauth2LoginActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate only when the session is not yet registered. Every method that touches
     * views relies on setContentView having run.
     */
    LoginScreenBinding binding;

    /**
     * Set only by a failed host lookup, and cleared on every initWebView call.
     */
    private boolean loadFailed;

    /**
     * Read once when the activity is constructed. MultipleExtensionsDialogFragment reaches it
     * through the host activity to report the chosen extension.
     */
    private final UserAccount session = AccountManager.getInstance().getSession();

    /**
     * Error dialog whose message turns the country's support phone numbers and support email into
     * tappable links. Its message, title and help flag come from the arguments written by
     * showAlertDialog.
     */
    public static class LoginErrorDialogFragment extends DialogFragment {

        /**
         * Set in onAttach. The email span and the help button both call back into this host.
         */
        private Oauth2LoginActivity activity;

        private SpannableString buildMessageSpannable(String message) {

            final SpannableString messageSpannable = new SpannableString(message);

            // Phone links are added before the email span. Both are spans on the same
            // SpannableString, so the order only decides which pass runs first.
            addPhoneLinks(messageSpannable);
            addSupportEmailLink(messageSpannable, message);

            return messageSpannable;
        }

        /**
         * Only the first occurrence of the support email is linked. For example, if the address
         * starts at index 10 and is 17 characters long, the span covers 10 to 27. Tapping it calls
         * emailToCare instead of opening a mailto link. If the message lacks the address, no span
         * is added.
         */
        private void addSupportEmailLink(SpannableString ss, String message) {

            final ClickableSpan mailSpanClickable = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View view) {
                    activity.emailToCare();
                }
            };

            String email = CountryRelatedValues.getCountryValues().getSupportEmail();
            int startIndex = message.indexOf(email);

            if (startIndex != -1) {
                ss.setSpan(
                        mailSpanClickable,
                        startIndex,
                        startIndex + email.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private void addPhoneLinks(final SpannableString ss) {
            // The country value is compiled as a regex. Each match becomes a link whose URL is
            // "tel:" plus the matched text.
            Linkify.addLinks(ss, Pattern.compile(CountryRelatedValues.getCountryValues().phoneSupportLinkify()), "tel:");
        }

        @Override
        public void onAttach(@NonNull Context context) {

            super.onAttach(context);

            try {
                // Rethrows with a message naming the context, so a wrong host fails at attach time
                // rather than later, on a tap.
                activity = (Oauth2LoginActivity) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must be Oauth2LoginActivity");
            }
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialogInterface) {

            super.onCancel(dialogInterface);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "LoginErrorDialogFragment:onCreateDialog() invoked.");
            // These keys must match the ones written in showAlertDialog. A fragment created
            // without arguments would fail here.
            String msg = getArguments().getString("MESSAGE_BUNDLE_KEY");
            String title = getArguments().getString("TITLE_BUNDLE_KEY");
            boolean isHelpButton = getArguments().getBoolean("IS_HELP_BUNDLE_KEY");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SolvidorAlertGeneralDialogStyle);

            builder.setMessage(buildMessageSpannable(msg)).setTitle(title);


            // The OK button needs no action because AlertDialog dismisses itself when a button is
            // clicked.
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // Only the no-extension, super-user and virtual-extension results pass true, so only
            // they get the help button.
            if (isHelpButton) {
                builder.setNeutralButton(getString(R.string.login_error_dialog_help_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Logger2 logger = LoggerProvider.getLogger();
                        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:onClick() clicked on help button.");

                        // View ids handed to LoginHelpActivity together with the extension help
                        // layout.
                        ArrayList<Integer> htmlIndexArrayList = new ArrayList<>();
                        htmlIndexArrayList.add(R.id.login_help_extension_explanation);
                        LoginHelpActivity.startWithLayout(activity, R.layout.activity_login_help_extension_body, htmlIndexArrayList, "");
                    }
                });
            }

            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:onCreateDialog:onDismiss invoked");
            super.onDismiss(dialog);
        }

        @Override
        public void onStart() {

            super.onStart();

            // Make the links clickable by adding movement method to dialog's view.
            TextView dialogTextView = getDialog().findViewById(android.R.id.message);
            // Spans inside the message do not react to taps without LinkMovementMethod. The
            // message view is looked up in onStart, once the dialog exists.
            dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Lists the extensions sent with a MULTIPLE_EXTENSIONS result. The picked index goes back to
     * the session, which produces a new login result event.
     */
    public static class MultipleExtensionsDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MultipleExtensionsDialogFragment:onCreateDialog() invoked.");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SolvidorAlertDialogStyle);

            builder.setTitle(R.string.login_error_dialog_multiple_extension_title);

            Bundle bundle = getArguments();
            ArrayList<String> extensionArrayList = bundle.getStringArrayList("EXTENSIONS");

            if (extensionArrayList == null) {
                return null;
            }

            String[] extensionList = new String[extensionArrayList.size()];
            extensionArrayList.toArray(extensionList);

            // Passing -1 starts with nothing checked. A tap dismisses the dialog at once, shows
            // progress again, and passes the zero-based index of the picked row to
            // handleChosenExtension.
            builder.setSingleChoiceItems(extensionList, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Logger2 logger = LoggerProvider.getLogger();
                    logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MultipleExtensionsDialogFragment:onClick() on the chosen extension.");

                    dialog.dismiss();

                    Oauth2LoginActivity oauth2LoginActivity = (Oauth2LoginActivity) getActivity();

                    oauth2LoginActivity.setProgressVisible(true);

                    oauth2LoginActivity.session.handleChosenExtension(which);
                }
            });

            return builder.create();
        }
    }

    /**
     * Dispatches one login result. NO_ERROR returns early and leaves the screen. Every other
     * status, including MULTIPLE_EXTENSIONS, shows a dialog and then reaches the reset at the end,
     * which reloads the login page with cleared cookies and hides the progress dialog.
     */
    private void onLoginResponse(AccountErrorsEnum error, Object data) {

        Logger2 logger = LoggerProvider.getLogger();
        String logMsg = "Oauth2LoginActivity:onLoginResponse() - error is " + error.toString();
        logger.logInfoMessage(Logger2.LogCategory.ACTIVITIES, logMsg);

        String msg;
        String title;

        switch (error) {
            case NO_ERROR:

                // The device id is given to analytics before navigating away.
                AnalyticsTracker.getInstance().setDeviceId(AccountManager.getInstance().getSession().getDeviceId());

                navigateToMain();
                return;

            case NETWORK_ERROR:

                msg = getString(R.string.login_error_dialog_message_network_error);
                title = getString(R.string.login_error_dialog_title_network_error);

                showAlertDialog(msg, title, false);
                break;

            case ACCOUNT_LOCKED:

                // Fills the template with the phone value and then the support email.
                // addPhoneLinks compiles that same phone value as its pattern, so the inserted
                // text is what gets linkified.
                msg = String.format(getString(R.string.login_error_dialog_message_account_locked),
                        CountryRelatedValues.getCountryValues().phoneSupportLinkify(),
                        CountryRelatedValues.getCountryValues().getSupportEmail());
                title = getString(R.string.login_error_dialog_title_account_locked);

                showAlertDialog(msg, title, false);
                break;

            case INVALID_CREDENTIALS:

                msg = getString(R.string.login_error_dialog_message_invalid_credentials);
                title = getString(R.string.login_error_dialog_title_invalid_credentials);

                showAlertDialog(msg, title, false);
                break;

            // These two statuses share one message and both offer the help button.
            case SUPER_USER:
            case NO_EXTENSIONS:
                msg = getString(R.string.login_error_dialog_message_no_extension);
                title = getString(R.string.login_error_dialog_title_no_extension);

                showAlertDialog(msg, title, true);
                break;

            case MULTIPLE_EXTENSIONS:
                // For this status the event data is expected to be the list of extension labels to
                // offer.
                ArrayList<String> extensionStringsArray = (ArrayList<String>) data;

                showMultipleExtensionsDialog(extensionStringsArray);
                break;

            case VIRTUAL_EXTENSION:
                msg = getString(R.string.login_error_dialog_message_virtual_extension);
                title = getString(R.string.login_error_dialog_title_virtual_extension);

                showAlertDialog(msg, title, true);
                break;

            default:
                msg = String.format(getString(R.string.login_error_dialog_message_general),
                        CountryRelatedValues.getCountryValues().phoneSupportLinkify(),
                        CountryRelatedValues.getCountryValues().getSupportEmail());
                title = getString(R.string.login_error_dialog_title_general);

                showAlertDialog(msg, title, false);
                break;
        }

        // Reached after every error dialog. It gives the next sign-in attempt a fresh WebView
        // session without the old cookies.
        initWebView(true);
        setProgressVisible(false);
    }

    /**
     * Replaces any error dialog already shown under the same tag, so at most one is added per
     * call. commitAllowingStateLoss lets this run when a bus event arrives after the state was
     * saved.
     */
    private void showAlertDialog(String msg, String title, boolean helpButton) {

        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:showAlertDialog() invoked: Msg: " + msg + " Title: " + title);

        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_BUNDLE_KEY", msg);
        bundle.putString("TITLE_BUNDLE_KEY", title);
        bundle.putBoolean("IS_HELP_BUNDLE_KEY", helpButton);

        DialogFragment existingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_ERROR");
        if (existingDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(existingDialog).commitAllowingStateLoss();
        }

        DialogFragment loginErrorDialogFragment = new LoginErrorDialogFragment();
        loginErrorDialogFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(loginErrorDialogFragment, "DIALOG_TAG_ERROR").commitAllowingStateLoss();
    }

    private void showMultipleExtensionsDialog(ArrayList<String> extensionArrayList) {

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("EXTENSIONS", extensionArrayList);

        DialogFragment multipleExtensionsDialogFragment = new MultipleExtensionsDialogFragment();
        multipleExtensionsDialogFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(multipleExtensionsDialogFragment, "login_multiple_extension_dialog").commitAllowingStateLoss();
    }

    /**
     * Adds the progress fragment only when none is found under its tag, and removes it only when
     * one is found, so repeated calls with the same value do nothing.
     */
    private void setProgressVisible(boolean visible) {

        Fragment progressDialogFragment = getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_PROGRESS");
        if (visible) {
            if (progressDialogFragment == null) {
                getSupportFragmentManager().beginTransaction().add(new ProgressDialogFragment(), "DIALOG_TAG_PROGRESS").commitAllowingStateLoss();
            }
        } else {
            if (progressDialogFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(progressDialogFragment).commitAllowingStateLoss();
            }
        }
    }

    private void navigateToMain() {

        Intent intent = new Intent();

        // Forwards whatever MAIN_BUNDLE the login screen was started with. finish() then removes
        // the login screen from the back stack.
        intent.putExtra("MAIN_BUNDLE", getIntent().getBundleExtra("MAIN_BUNDLE"));

        MainNavigationActivity.start(Oauth2LoginActivity.this, intent);

        finish();
    }

    /**
     * true shows the WebView and hides the start screen. false restores the start screen and makes
     * the WebView INVISIBLE. showNetworkErrorIfOffline calls back here only with false, so the
     * offline check does not loop.
     */
    private void setLoadingVisible(boolean visible) {
        binding.root.setVisibility(visible ? View.GONE : View.VISIBLE);
        binding.webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            showNetworkErrorIfOffline();
            observeLoginChanges();
        }
    }

    /**
     * Each reset loads about:blank before the login URI, so that entry is not a real page to
     * return to. Example: history [about:blank, login] with current index 1 gives about:blank as
     * the previous entry, so this returns false and back closes the WebView instead.
     */
    private boolean canGoBackInHistory() {
        WebBackForwardList history = binding.webView.copyBackForwardList();
        final boolean canGoBack = binding.webView.canGoBack() && history.getCurrentIndex() >= 1;
        if (canGoBack) {
            String url = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            return !"about:blank".equalsIgnoreCase(url);
        }
        return false;
    }

    /**
     * Placeholders are filled in this order: user, device type built from Build.MODEL, OS release,
     * then app name and version followed by the version code. The format in login_help_email_body
     * must expect them in the same order.
     */
    private String buildSupportEmailBody(final String user) {
        String bodyFormat = getString(R.string.login_help_email_body);
        String type = String.format(getString(R.string.login_help_device_type), Build.MODEL);
        String os = Build.VERSION.RELEASE;
        String app = AppUtils.getAppNameAndVersion(this) + String.format(getString(R.string.login_help_app_version), AppUtils.getVersionCode(this));
        return String.format(bodyFormat, user, type, os, app);
    }

    /**
     * Addresses the country support email, with a cc taken from resources. If executeEmail reports
     * failure, an error dialog with the support phone number is shown instead.
     */
    private void emailToCare() {

        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:emailToCare() invoked");

        Collection<String> recipientArrayList = new ArrayList<>(1);
        recipientArrayList.add(CountryRelatedValues.getCountryValues().getSupportEmail());

        String ownerAddress = "";
        String subject = String.format(getString(R.string.login_help_email_subject_with_userId), ownerAddress);
        String text = buildSupportEmailBody(ownerAddress);
        Collection<String> ccList = new ArrayList<>(1);
        ccList.add(getString(R.string.login_help_email_cc));

        MailAppLauncher mailAppLauncher = new MailAppLauncher();

        if (!mailAppLauncher.executeEmail(this, recipientArrayList, subject, text, ccList)) {
            final String errorMsg = String.format(getString(R.string.login_help_no_mail_error_message),
                    CountryRelatedValues.getCountryValues().phoneSupportLinkify());
            showAlertDialog(errorMsg, getString(R.string.login_help_alert_dialog_title), false);
        }
    }

    private void observeLoginChanges() {
        // Called each time the WebView is shown. The observed status is handled by
        // onLoginStatusChanged.
        InAppUpdatesManager.INSTANCE.observeUpdateStatus(this, this::onLoginStatusChanged);
    }

    /**
     * Acts only when a host lookup failed while the WebView is on screen. It returns to the start
     * screen, reloads with cleared cookies (which also resets loadFailed), and shows the network
     * dialog. A failure that happens while hidden leaves loadFailed set, and onSignInClick handles
     * it.
     */
    private void showNetworkErrorIfOffline() {
        if (loadFailed  && isWebViewVisible()) {
            setLoadingVisible(false);
            initWebView(true);
            final String msg = getString(R.string.login_error_dialog_message_network_error);
            final String title = getString(R.string.login_error_dialog_title_network_error);
            showAlertDialog(msg, title, false);
        }
    }

    /**
     * With true, only the blank page load and the cookie removal happen. onCookiesRemoved then
     * calls back with false to configure the WebView and load the login URI.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(boolean clearCookies) {
        String logMsg = "Oauth2LoginActivity:initWebView() clearCookies=" + clearCookies;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, logMsg);
        // Cleared on every call, so only an error from the load started now can set it again.
        loadFailed = false;

        if (clearCookies) {
            // The blank page replaces the current content before the cookies go, so no signed-in
            // page stays visible.
            loadBlankPage();
            CookieManager.getInstance().removeAllCookies(this::onCookiesRemoved);
        } else {
            binding.webView.getSettings().setJavaScriptEnabled(true);
            binding.webView.getSettings().setAppCacheEnabled(true);
            binding.webView.getSettings().setDomStorageEnabled(true);
            binding.webView.setBackgroundColor(getResources().getColor(R.color.oauth2_login_background, null));

            binding.webView.loadUrl(Oauth2LoginManager.getLoginUri().toString());
            binding.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String log = "Oauth2LoginActivity:onPageFinished() url=" + url;
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, log);
                    logWebHistory();

                }

                @Override
                public void onReceivedError(WebView view,
                                            WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    String log = "Oauth2LoginActivity:onReceivedError() error=%s  request=%s";
                    LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, log, error, request);
                    // Only ERROR_HOST_LOOKUP, the WebViewClient constant, is treated as being
                    // offline. Other load errors are only logged.
                    boolean networkFailure = error != null && error.getErrorCode() == ERROR_HOST_LOOKUP;
                    if (networkFailure) {
                        loadFailed = true;
                        showNetworkErrorIfOffline();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger2 logger = LoggerProvider.getLogger();
                    logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:shouldOverrideUrlLoading() url=" + url);
                    Uri uri = Uri.parse(url);
                    // On the callback URI the URI is wrapped as Intent data for login, and the
                    // WebView is hidden and blanked. Returning true stops the WebView from loading
                    // the callback itself. The outcome arrives later through loginNotification.
                    if (Oauth2LoginManager.isCallbackUri(uri)) {
                        EmptyActions.INSTANCE.release();
                        setProgressVisible(true);
                        Oauth2LoginManager.login(new Intent(null, uri));
                        setLoadingVisible(false);
                        loadBlankPage();
                        return true;
                    } else {
                        // A Play Store link closes the WebView and resets it instead of loading
                        // the store page.
                        if ("play.google.com".equalsIgnoreCase(uri.getHost())){
                            setLoadingVisible(false);
                            initWebView(true);
                            return true;
                        }
                    }
                    // Any other URL is left for the WebView to load normally.
                    return false;
                }
            });
        }
    }

    /**
     * This continues initWebView(true) once cookie removal completes. The login page loads even
     * when value is false; the result is only logged.
     */
    private void onCookiesRemoved(Boolean value) {
        initWebView(false);
        String logMsg = "Oauth2LoginActivity:initWebView() call removeAllCookies() cookies cleared=" + value;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, logMsg);
    }

    /**
     * After an earlier host lookup failure, the login page is reloaded before the WebView is
     * shown. Because that reload clears loadFailed, the offline check in setLoadingVisible then
     * does nothing.
     */
    private void onSignInClick(View v) {

        if (loadFailed) {
            initWebView(true);
        }

        setLoadingVisible(true);
    }

    private void onHelpClick(View view) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:onClick() clicked on help button.");
        LoginHelpActivity.startWithLayout(this, R.layout.activity_login_help_general_body, null, null);
    }

    private void onJoinMeetingClick(View view) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:onClick() clicked on join a meeting button.");

        JoinMeetingWithPinActivity.start(this);
    }

    private void loadBlankPage() {
        binding.webView.loadUrl("about:blank");
    }

    private void logWebHistory() {
        WebBackForwardList history = binding.webView.copyBackForwardList();
        for (int index = 0; index < history.getSize(); index++) {
            final String template = "Oauth2LoginActivity:onPageFinished() history:%d %s %s";
            String current = index == history.getCurrentIndex() ? "current" : "";
            String url = history.getItemAtIndex(index).getUrl();
            LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, template, index, current, url);
        }
    }

    /**
     * Otto subscriber registered in onCreate. Posting to the UI thread keeps the fragment and view
     * changes on the main thread, whichever thread posted the event.
     */
    @Subscribe
    public void loginNotification(UserAccount.LoginResultEvent event) {

        Logger2 logger;
        logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:loginNotification() invoked. Event: " + event);

        runOnUiThread(() -> onLoginEvent(event));
    }

    private void onLoginEvent(UserAccount.LoginResultEvent event) {
        // A missing status is treated as GENERAL_ERROR, which lands in the default branch of
        // onLoginResponse.
        AccountErrorsEnum error = event.getStatus() == null ? AccountErrorsEnum.GENERAL_ERROR : event.getStatus();
        Object data = event.getData();
        onLoginResponse(error, data);
    }

    /**
     * While the WebView is visible, back moves through the page history, or returns to the start
     * screen once only the blank page is behind. Otherwise the default behavior applies.
     */
    @Override
    public void onBackPressed() {
        if (isWebViewVisible()) {
            if (canGoBackInHistory()) {
                binding.webView.goBack();
            } else {
                setLoadingVisible(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    private boolean isWebViewVisible() {
        return binding.webView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only a status value of 1 starts the immediate update flow. Every other value is ignored.
     */
    private void onLoginStatusChanged(Integer status) {
        if (status == 1){
            InAppUpdatesManager.INSTANCE.startAppUpdateImmediate(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An already registered session skips the login screen entirely. The return also skips the
        // layout, the listeners and the bus registration.
        if (session.isRegistered()) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:onStart() - user is already registered");
            navigateToMain();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_oauth2_login);
        binding.secondButton.setOnClickListener(this::onSignInClick);
        binding.label.setOnClickListener(this::onHelpClick);
        binding.button.setOnClickListener(this::onJoinMeetingClick);
        // Starts the cookie clearing and login page load while the start screen is still showing,
        // so the page can be ready when sign-in is tapped.
        initWebView(true);

        AppSingleton.getInstance().getBus().register(this);

        // An Error sign-out reason shows the session-expired dialog. A Blocked reason opens
        // AccessDeniedActivity on top of this screen, which stays underneath.
        if (SignOutService.SignOutReason.Error.equals(getIntent().getSerializableExtra(SignOutService
                .EXTRA_SIGN_OUT_TYPE))) {

            String msg = getString(R.string.login_error_session_expired);
            String title = getString(R.string.login_error_auth);
            showAlertDialog(msg, title, false);
        } else if (SignOutService.SignOutReason.Blocked.equals(getIntent().getSerializableExtra(SignOutService
                .EXTRA_SIGN_OUT_TYPE))) {
            Intent intent = new Intent(this, AccessDeniedActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Otto throws IllegalArgumentException when unregistering an object that was never
        // registered, which happens after the early return in onCreate.
        try {
            AppSingleton.getInstance().getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Oauth2LoginActivity:onStart() unregister() wasn't registered");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the update flow or from the help
        // screens.
        InAppUpdatesManager.INSTANCE.checkForUpdate();
    }
}
