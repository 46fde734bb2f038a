/*
 * Runs the sign-in screen, from an optional animated intro to handing off to the main screen.
 * onCreate wires the buttons and both text fields, then either shows the form at once or runs a
 * timed intro that may replay credentials stored in Pref. A login goes from attemptLogin through
 * performLogin to the lazily created LoginStrategy, with a progress view shown in place of the
 * form. The outcome comes back as a bus event while the activity is between onStart and onStop.
 * handleLoginResult then either moves to the main screen or shows one of the two dialog fragments,
 * which call back into the activity's fields.
 */
package com.solvidor.timetocall.login;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import account.AccountManager;

import app.analytics2.AnalyticsTracker;

import app.events.AppSingleton;

import com.squareup.otto.Subscribe;

import app.chat.OverridableLoader;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.launch.MailAppLauncher;

import app.account2.UserAccount;

import app.util.AppUtils;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.signout.SignOutService;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import com.solvidor.vbs.account.AccountErrorsEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared state is kept across callbacks: focusedField decides where the keyboard reopens,
 * progressVisible tracks the progress view, and errorDialog holds the one error dialog currently
 * shown.
 */
public class LoginActivity extends AppCompatActivity
{
    //Constants
    private static final String MAIN_BUNDLE = "MAIN_BUNDLE";

    /**
     * Starts disabled in onCreate and is re-enabled by updateLoginButton only while both fields
     * hold text.
     */
    private ImageButton loginButton;

    private RelativeLayout contentLayout;
    /**
     * Shown while a login is in flight; setProgressVisible toggles it opposite to contentLayout.
     */
    private View progressContainer;
    private RelativeLayout logoWrapLayout;
    /**
     * positionLogo replaces its layout params to shift it up by its own height.
     */
    private View logoImage;
    private EditText usernameField;
    private EditText passwordField;
    private ImageView solvidorImage;
    /**
     * Made visible by showContent and scrolled back to the top in onRestart.
     */
    private ScrollView contentScrollView;
    /**
     * Hosts the pre-draw listener and the delayed runnables that drive the startup sequence.
     */
    private ViewGroup rootLayout;

    /**
     * Fetched once when the activity object is constructed. RegularLoginStrategy and the extension
     * dialog both call into this same object, while onStart reads the session from AccountManager
     * again.
     */
    private final UserAccount account = AccountManager.getInstance().getSession();

    //Private properties
    private final OverridableLoader<Activity> activityProvider = new OverridableLoader<Activity>()
    {
        // Returns this activity. It serves as the context for starting the help and main screens
        // and for reading the version code.
        @Override
        public Activity load()
        {
            return LoginActivity.this;
        }
    };

    //Strategy used to perform the login
    public interface LoginStrategy
    {
        /**
         * performLogin shows the progress view just before calling this. The screen stays in that
         * state until loginNotification handles a result event, or until onStart finds the account
         * no longer registering.
         */
        void login(final String username, final String password);
    }

    /**
     * The strategy is created on the first call and reused on every later call.
     */
    public LoginStrategy getLoginStrategy()
    {
        if (loginStrategy == null)
        {
            loginStrategy = createLoginStrategy();
        }
        return loginStrategy;
    }

    /**
     * An inner (non-static) class, so it reaches the activity's account field. It passes the
     * credentials on unchanged.
     */
    public class RegularLoginStrategy implements LoginStrategy
    {
        @Override
        public void login(final String username, final String password)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "RegularLoginStrategy:login() invoked.");
            account.login(username, password);
        }
    }

    /**
     * The last EditText that gained focus, or the username field set by the startup sequence.
     * While it is null, showSoftKeyboard does nothing.
     */
    private EditText focusedField;
    /**
     * The same watcher and focus listener are attached to both fields. initListeners must build
     * them before the setup methods attach them, or null would be attached instead.
     */
    private TextWatcher textWatcher;
    private View.OnFocusChangeListener focusChangeListener;

    /**
     * Mirrors the last setProgressVisible call so that onStart can clear a progress view left from
     * an earlier login.
     */
    private boolean progressVisible;
    private final MailAppLauncher emailSender = new MailAppLauncher();
    /**
     * The intent this activity was started with. navigateToMain forwards its MAIN_BUNDLE extra to
     * the main screen.
     */
    private Intent launchIntent;
    private LoginStrategy loginStrategy = null;
    /**
     * True only after the bus registration in onStart, so onStop unregisters only an object the
     * bus knows. Otto rejects unregistering an unknown object with an exception.
     */
    private boolean loginReceiverRegistered;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onCreate() invoked.");

        super.onCreate(savedInstanceState);

        //VIEW
        setContentView(R.layout.activity_login);

        //locate layout views
        rootLayout = findViewById(R.id.activity_login);
        logoWrapLayout = findViewById(R.id.logoWrapLayout);
        logoImage = findViewById(R.id.logoImage);
        solvidorImage = findViewById(R.id.v_solvidor);
        progressContainer = findViewById(R.id.login_progress_container);
        contentScrollView = findViewById(R.id.login_content_scrollview);
        contentLayout = findViewById(R.id.loginContentLayout);

        // Passes whatever is typed in the username field, possibly empty, to the forgot-password
        // screen.
        findViewById(R.id.forgetPassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                ForgotPasswordActivity.start(LoginActivity.this, usernameField.getText().toString());
                AnalyticsTracker.getInstance().logTiming("Forgot Password", null, null, 0L);
            }
        });

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onClick() clicked on login button.");
                attemptLogin();
            }
        });
        // Both fields are empty at this point. The text watcher re-evaluates the button on every
        // edit.
        loginButton.setEnabled(false);

        // Opens the general help layout with no list of view ids, along with the typed username.
        findViewById(R.id.help_center).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onClick() clicked on help button.");
                final String username = usernameField.getText().toString();
                LoginHelpActivity.startWithLayout(activityProvider.load(), R.layout.activity_login_help_general_body, null, username);
            }
        });

        // Must run before the startup branch below, because positionLogo, showContent and the
        // delayed runnables all use the fields and listeners set up here.
        initViews();

        //Initializing the animations
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setDuration(fadeInAnimation.getDuration() * 2);

        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setDuration(fadeInAnimation.getDuration() * 2);

        // Only the presence of the extra is checked, not its value. This path places the logo and
        // shows the form immediately. It neither runs tryLegacyLogin nor sets focusedField.
        if (getIntent() != null && getIntent().hasExtra("DISABLE_ANIMATIONS"))
        {
            // Views are not yet measured in onCreate, so logoImage.getHeight() is 0 here and the
            // logo gets a top margin of 0.
            positionLogo();
            showContent();
        }
        else
        {
            setupStartupAnimations();
        }

        launchIntent = getIntent();
        if (launchIntent != null)
        {
            // Only a sign-out of type Error shows the session-expired dialog. A missing extra
            // compares as null, is not equal, and shows nothing.
            if (SignOutService.SignOutReason.Error.equals(launchIntent.getSerializableExtra(SignOutService.EXTRA_SIGN_OUT_TYPE)))
            {
                showAlertDialog(getString(R.string.login_error_session_expired), getString(R.string.login_error_auth), false);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onDestroy() invoked");
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        // Runs when returning from another activity, such as the help or forgot-password screens,
        // and reopens the keyboard on the field that last had focus.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onRestart() invoked. ");
        super.onRestart();

        // Scroll back to the top
        contentScrollView.scrollTo(0, 0);

        //Showing the keyboard when user resumes activity
        showSoftKeyboard();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "LoginActivity:SendMessage() - sending to Analytics screen: Login");

        AnalyticsTracker.getInstance().logScreen("Login");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        final Logger2 logger = LoggerProvider.getLogger();
        final LogCategory category = LogCategory.ACTIVITIES;

        logger.logDebugMessage(category, "LoginActivity:onStart() invoked.");

        // An already registered session skips the bus entirely. navigateToMain starts the main
        // screen and finishes this one.
        if (AccountManager.getInstance().getSession().isRegistered())
        {
            logger.logError(category, "LoginActivity:onStart() - user is already registered");
            loginReceiverRegistered = false;

            //Go directly to main
            navigateToMain();
        }
        else
        {
            logger.logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onStart() registering to loginReceiver");
            AppSingleton.getInstance().getBus().register(this);
            loginReceiverRegistered = true;

            // Events posted while the activity was stopped and unregistered are not delivered to
            // it. If a login ended in that gap, the progress view would stay up, so it is hidden
            // once the account reports it is no longer registering.
            if (!account.isRegistering() && progressVisible)
            {
                setProgressVisible(false);
            }
        }
    }

    @Override
    protected void onStop()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onStop() - unregister loginReceiver");
        // Unregistering here, and registering again in onStart, limits result delivery to the
        // visible activity.
        if (loginReceiverRegistered)
        {
            AppSingleton.getInstance().getBus().unregister(this);
        }
        super.onStop();
    }

    /**
     * At most one error dialog is tracked. showAlertDialog replaces it, and its onDismiss clears
     * the reference.
     */
    private LoginErrorDialogFragment errorDialog = null;

    /**
     * The message, title and help flag go into fragment arguments so the dialog can rebuild itself
     * after recreation. Any earlier dialog is dismissed first, so only the newest error stays on
     * screen.
     */
    private void showAlertDialog(final String msg, final String title, final boolean showHelpButton)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:showAlertDialog() invoked: Msg: " + msg + " Title: " + title);

        Bundle bundle = new Bundle();
        bundle.putString(LoginErrorDialogFragment.MESSAGE_BUNDLE_KEY, msg);
        bundle.putString(LoginErrorDialogFragment.TITLE_BUNDLE_KEY, title);
        bundle.putBoolean(LoginErrorDialogFragment.IS_HELP_BUNDLE_KEY, showHelpButton);

        if (errorDialog != null)
        {
            errorDialog.dismiss();
        }

        errorDialog = new LoginErrorDialogFragment();
        errorDialog.setArguments(bundle);
        // The tag includes the title, so dialogs with different titles get different tags.
        errorDialog.show(getSupportFragmentManager(), "login_activity_dialog_" + title);
    }

    private void initViews()
    {
        initListeners();
        setupUsernameField();
        setupPasswordField();
    }

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it open. HIDE_IMPLICIT_ONLY
     * limits the hiding side to a keyboard that was shown implicitly.
     */
    private void showSoftKeyboard()
    {
        if (null == focusedField)
        {
            return;
        }

        focusedField.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Lets the user pick one extension when login reports several. The choice goes back to the
     * account object, which continues the login.
     */
    public static class MultipleExtensionsDialogFragment extends DialogFragment
    {
        private LoginActivity activity;

        /**
         * The dialog calls package-level members of the host, so any other host fails here with a
         * message naming the context.
         */
        @Override
        public void onAttach(final Context context)
        {
            super.onAttach(context);

            try
            {
                activity = (LoginActivity) context;
            }
            catch (final ClassCastException e)
            {
                throw new ClassCastException(context.toString() + " must be LoginActivity");
            }
        }

        /**
         * Cancelling with back or an outside tap puts the keyboard back on the last focused field,
         * so the user can retry.
         */
        @Override
        public void onCancel(final DialogInterface dialog)
        {
            super.onCancel(dialog);
            activity.showSoftKeyboard();
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MultipleExtensionsDialogFragment:onCreateDialog() invoked.");

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SolvidorAlertDialogStyle);
            builder.setTitle(R.string.login_error_dialog_multiple_extension_title);

            // The key must match the one used by showMultipleExtensionDialog. If no list is
            // present, no dialog is built and null is returned.
            final ArrayList<String> list = getArguments().getStringArrayList("EXTENSIONS");

            if (list == null)
            {
                return null;
            }

            final String[] array = list.toArray(new String[list.size()]);
            // Checked item -1 means nothing is preselected. Each tap dismisses at once and passes
            // the tapped position. For example, with ["101", "102"], tapping the second row calls
            // handleChosenExtension(1).
            builder.setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MultipleExtensionsDialogFragment:onClick() on the chosen extension.");
                    dialog.dismiss();
                    // The progress view returns because the login continues, and its result
                    // arrives again through loginNotification.
                    activity.setProgressVisible(true);
                    activity.account.handleChosenExtension(which);
                }
            });

            return builder.create();
        }
    }

    /**
     * Shows a login error with clickable phone numbers and support email. Its buttons and cancel
     * path return the keyboard to the form.
     */
    public static class LoginErrorDialogFragment extends DialogFragment
    {
        /**
         * These keys are private but still reachable from the outer class, where showAlertDialog
         * fills the same bundle.
         */
        private static final String MESSAGE_BUNDLE_KEY = "MESSAGE_BUNDLE_KEY";
        private static final String TITLE_BUNDLE_KEY = "TITLE_BUNDLE_KEY";
        private static final String IS_HELP_BUNDLE_KEY = "IS_HELP_BUNDLE_KEY";

        private LoginActivity activity;

        @Override
        public void onAttach(final Context context)
        {
            super.onAttach(context);
            try
            {
                activity = (LoginActivity) context;
            }
            catch (final ClassCastException e)
            {
                throw new ClassCastException(context.toString() + " must be LoginActivity");
            }
        }

        /**
         * The message TextView exists only once the dialog is shown, so link handling is set here
         * rather than in onCreateDialog. Without it, the spans would not react to taps.
         */
        @Override
        public void onStart()
        {
            super.onStart();
            //Make the links of the message clickable
            final TextView messageView = (TextView) getDialog().findViewById(android.R.id.message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Phone patterns are linked first, and then the support email gets its own clickable span
         * on the same text.
         */
        private SpannableString buildMessageSpannable(final String message)
        {
            final SpannableString spannable = new SpannableString(message);
            linkifyPhoneNumbers(spannable);
            addSupportEmailLink(spannable, message);
            return spannable;
        }

        /**
         * Only the first occurrence of the support email is linked, and a message without it is
         * left unchanged. For example, an address found at index 20 with length 17 gets a span
         * over 20 to 37. Tapping the span calls emailSupport on the host.
         */
        private void addSupportEmailLink(final SpannableString spannable, final String message)
        {
            final ClickableSpan supportEmailLink = new ClickableSpan()
            {
                @Override
                public void onClick(final View v)
                {
                    activity.emailSupport();
                }
            };

            final String email = CountryRelatedValues.getCountryValues().getSupportEmail();
            final int startIndex = message.indexOf(email);
            if (startIndex != -1)
            {
                final int endIndex = startIndex + email.length();
                spannable.setSpan(supportEmailLink, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * The pattern comes from the country values. Linkify prefixes each match with the "tel:"
         * scheme, so tapping a number opens the dialer.
         */
        private void linkifyPhoneNumbers(final SpannableString spannable)
        {
            final Pattern pattern = Pattern.compile(CountryRelatedValues.getCountryValues().phoneSupportLinkify());
            Linkify.addLinks(spannable, pattern, "tel:");
        }

        /**
         * As in the extension dialog, cancelling puts the keyboard back.
         */
        @Override
        public void onCancel(final DialogInterface dialog)
        {
            super.onCancel(dialog);
            activity.showSoftKeyboard();
        }

        /**
         * The OK button only reopens the keyboard. The neutral help button is added only when the
         * help flag is true, as in the no-extension and virtual-extension cases.
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginErrorDialogFragment:onCreateDialog() invoked.");

            final String message = getArguments().getString(MESSAGE_BUNDLE_KEY);
            final String title = getArguments().getString(TITLE_BUNDLE_KEY);
            final boolean isHelpAnswer = getArguments().getBoolean(IS_HELP_BUNDLE_KEY);

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SolvidorAlertGeneralDialogStyle);
            builder.setMessage(buildMessageSpannable(message)).setTitle(title);

            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    activity.showSoftKeyboard();
                }
            });

            if (isHelpAnswer)
            {
                builder.setNeutralButton(getString(R.string.login_error_dialog_help_button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i)
                    {
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onClick() clicked on help button.");
                        // A one-element list holding the extension explanation view id is passed
                        // to LoginHelpActivity, along with the extension help layout and the typed
                        // username.
                        final ArrayList<Integer> listIds = new ArrayList<Integer>();
                        listIds.add(R.id.login_help_extension_explanation);

                        final String username = activity.usernameField.getText().toString();
                        LoginHelpActivity.startWithLayout(activity.activityProvider.load(), R.layout.activity_login_help_extension_body, listIds, username);
                    }
                });
            }

            return builder.create();
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onCreateDialog:onDismiss invoked");
            super.onDismiss(dialog);
            // Clearing the reference keeps showAlertDialog from dismissing a dialog that is
            // already gone.
            activity.errorDialog = null;
        }
    }

    /**
     * The shared watcher means typing in either field re-evaluates the login button.
     */
    private void setupUsernameField()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:setupUsernameField() invoked.");

        usernameField = findViewById(R.id.etUsername);
        usernameField.addTextChangedListener(textWatcher);
        usernameField.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * The focus listener records only focus gains, so losing focus leaves focusedField pointing at
     * the last field used.
     */
    private void initListeners()
    {
        focusChangeListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                if (hasFocus)
                {
                    focusedField = (EditText) v;
                }
            }
        };

        // Only onTextChanged acts. It fires for typing and also for the setText calls in
        // tryLegacyLogin, which is how replayed credentials enable the button.
        textWatcher = new TextWatcher()
        {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
            }
        };
    }

    /**
     * The layout must already carry a LayoutTransition, because getLayoutTransition returns null
     * when none is set and the first call on it would then throw.
     */
    private void setupLayoutAnimations(final ViewGroup layout, final int[] enableTransitions,
                                        final int insertTransition, final int removeTransition)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:setupLayoutAnimations() invoked.");

        final LayoutTransition layoutTransition = layout.getLayoutTransition();
        for (final int transition : enableTransitions)
        {
            layoutTransition.enableTransitionType(transition);
        }
        // The first transition runs for insertTransition milliseconds. After any transition ends,
        // the listener switches to removeTransition for the rest. For example, the root layout
        // runs 800 ms once and then 300 ms.
        layoutTransition.setDuration(insertTransition);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener()
        {
            @Override
            public void startTransition(final LayoutTransition transition, final ViewGroup container,
                                        final View view, final int transitionType)
            {
            }

            @Override
            public void endTransition(final LayoutTransition transition, final ViewGroup container,
                                      final View view, final int transitionType)
            {
                layoutTransition.setDuration(removeTransition);
            }
        });
    }

    /**
     * New params replace the old ones, so any earlier rules are dropped and only horizontal
     * centering remains. The negative margin shifts the logo up by its own height; a 120 px logo
     * gets a top margin of -120.
     */
    private void positionLogo()
    {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        //make the top margin negative
        layoutParams.topMargin = -logoImage.getHeight();
        logoImage.setLayoutParams(layoutParams);
    }

    private void showContent()
    {
        contentScrollView.setVisibility(View.VISIBLE);
        solvidorImage.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the form's space in the layout, so restoring it does not reflow the screen.
     * The progress view uses GONE when hidden.
     */
    private void setProgressVisible(final boolean visible)
    {
        contentLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        progressVisible = visible;
    }

    /**
     * Gets the same watcher and focus listener as the username field, plus a Done-key login.
     */
    private void setupPasswordField()
    {
        passwordField = findViewById(R.id.etPassword);
        passwordField.addTextChangedListener(textWatcher);
        passwordField.setOnFocusChangeListener(focusChangeListener);

        //Attempt the login when the user presses the done key after entering the password.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent)
            {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for the action still runs after attemptLogin.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    attemptLogin();
                }
                return false;
            }
        });
    }

    /**
     * Builds the intro timeline from the first frame: the logo moves at 1000 ms, the form appears
     * and the stored login is tried at 2000 ms, and the keyboard opens on the username field at
     * 2800 ms. The listener stays attached and fires before every frame. The started flag keeps
     * the timers from being scheduled more than once, and returning true lets each frame draw.
     */
    private void setupStartupAnimations()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:setupStartupAnimations() invoked.");

        // Only changes to existing children and newly appearing children animate.
        final int[] enableTransitions = new int[] {LayoutTransition.CHANGING, LayoutTransition.APPEARING};
        // The root layout runs 800 ms for its first transition and then 300 ms. The logo wrapper
        // runs 1500 ms and then 200 ms.
        setupLayoutAnimations(rootLayout, enableTransitions, 800, 300);
        setupLayoutAnimations(logoWrapLayout, enableTransitions, 1500, 200);

        final ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            private boolean started = false;

            @Override
            public boolean onPreDraw()
            {
                if (!started)
                {
                    started = true;

                    rootLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            positionLogo();
                        }
                    }, 1000);

                    rootLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showContent();
                            tryLegacyLogin(); //This in turn will move to main if successful
                        }
                    }, 2000);

                    rootLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Set directly because no focus event may have happened yet.
                            // showSoftKeyboard then requests focus on it.
                            focusedField = usernameField;
                            showSoftKeyboard();
                        }
                    }, 2800);
                }
                return true;
            }
        });
    }

    /**
     * Returns whether a login was started. Nothing is tried unless Pref holds both a username and
     * a password.
     */
    private boolean tryLegacyLogin()
    {
        final String username = Pref.getInstance().getUsername();
        final String password = Pref.getInstance().getPassword();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:handlePossibleUpgradeFromVBS2() - " +
                "OldVBS2Username: " + username + ", OldVBS2Pwd: " + (TextUtils.isEmpty(password) ? "<empty>" : "<hidden>"));
        // Credentials kept in Pref are used only when both are non-empty. They go through the
        // fields and attemptLogin, so they pass the same checks as typed input.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "SplashActivity:registerUserFlow() - trying to login...");
            usernameField.setText(username);
            passwordField.setText(password);
            attemptLogin();
            return true;
        }
        return false;
    }

    /**
     * The regular strategy is the only one this method creates.
     */
    private LoginStrategy createLoginStrategy()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                "LoginActivity:createLoginStrategy() regular login chosen");
        return new RegularLoginStrategy();
    }

    /**
     * Checks run password first and username second. When both fields are empty, focusView ends as
     * the username field, the top field of the form. Each empty field gets its own "required"
     * error.
     */
    private void attemptLogin()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:attemptLogin() invoked");

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password))
        {
            passwordField.setError(getString(R.string.login_error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username))
        {
            usernameField.setError(getString(R.string.login_error_field_required));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else
        {
            // The analytics user id is set from the typed username before the result is known, for
            // every attempt that passes validation.
            AnalyticsTracker.getInstance().setUserId(username);
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                    "LoginActivity:attempLogin() - Updated analytics Customer Id: " + username);
            reportLoginAttempt();
            performLogin(username, password);
        }
    }

    /**
     * The MAIN_BUNDLE extra of the launch intent is forwarded, and is null when absent. finish
     * removes the login screen, so back does not return to it.
     */
    private void navigateToMain()
    {
        final Intent intent = new Intent();
        intent.putExtra(MAIN_BUNDLE, launchIntent.getBundleExtra(MAIN_BUNDLE));
        MainNavigationActivity.start(activityProvider.load(), intent);
        finish();
    }

    /**
     * The button is enabled only when both fields have text. The image is swapped to match the
     * enabled state on every evaluation.
     */
    void updateLoginButton()
    {
        loginButton.setEnabled(!StringUtils.isEmpty(passwordField.getText().toString()) &&
                !StringUtils.isEmpty(usernameField.getText().toString()));

        // Enabled and disabled login button images
        if (loginButton.isEnabled())
        {
            loginButton.setImageResource(2131231172);
        }
        else
        {
            loginButton.setImageResource(2131231171);
        }
    }

    /**
     * Shows the progress view before starting the login, and hides the keyboard using the password
     * field's window token, then delegates to the strategy.
     */
    private void performLogin(final String username, final String password)
    {
        setProgressVisible(true);

        //Hide keyboard while logging in
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        getLoginStrategy().login(username, password);
    }

    /**
     * The list goes under "EXTENSIONS", the key the fragment reads back in onCreateDialog.
     */
    private void showMultipleExtensionDialog(final ArrayList<String> extensions)
    {
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("EXTENSIONS", extensions);
        final MultipleExtensionsDialogFragment fragment = new MultipleExtensionsDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "login_multiple_extension_dialog");
    }

    /**
     * Otto delivers this only while the activity is registered, between onStart and onStop. A
     * missing status is treated as GENERAL_ERROR, which is not among the listed cases and so falls
     * to the default branch.
     */
    @Subscribe
    public void loginNotification(final UserAccount.LoginResultEvent event)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:loginNotification() invoked. Event: " + event);

        AccountErrorsEnum error = AccountErrorsEnum.GENERAL_ERROR;
        if (null != event.getStatus())
        {
            error = event.getStatus();
        }

        handleLoginResult(error, event.getData());
    }

    /**
     * Every failure branch hides the progress view first. MULTIPLE_EXTENSIONS is the only
     * non-success branch that reports no failure and uses data, which it casts to a list of
     * extension names.
     */
    private void handleLoginResult(final AccountErrorsEnum error, final Object data)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:onLoginResponse() - error is " + error.toString());

        switch (error)
        {
            // Analytics gets the session's device id before the success event. Stored credentials
            // are then cleared, so a later intro will not replay them.
            case NO_ERROR:
                AnalyticsTracker.getInstance().setDeviceId(AccountManager.getInstance().getSession().getDeviceId());
                reportSuccessfulLogin();
                persistLoginState();
                navigateToMain();
                break;

            // Both cases share the no-extension message and show the help button.
            case SUPER_USER:
            case NO_EXTENSIONS:
                setProgressVisible(false);
                showAlertDialog(getString(R.string.login_error_dialog_message_no_extension),
                        getString(R.string.login_error_dialog_title_no_extension), true);
                reportLoginFailure(error);
                break;

            case MULTIPLE_EXTENSIONS:
                //Show dialog with user extensions
                setProgressVisible(false);
                showMultipleExtensionDialog((ArrayList<String>) data);
                break;

            case INVALID_CREDENTIALS:
                setProgressVisible(false);
                showAlertDialog(getString(R.string.login_error_dialog_message_invalid_credentials),
                        getString(R.string.login_error_dialog_title_invalid_credentials), false);
                reportLoginFailure(error);
                break;

            case VIRTUAL_EXTENSION:
                setProgressVisible(false);
                //Virtual extension is not supported
                showAlertDialog(getString(R.string.login_error_dialog_message_virtual_extension),
                        getString(R.string.login_error_dialog_title_virtual_extension), true);
                reportLoginFailure(error);
                break;

            case NETWORK_ERROR:
                setProgressVisible(false);
                showAlertDialog(getString(R.string.login_error_dialog_message_network_error),
                        getString(R.string.login_error_dialog_title_network_error), false);
                reportLoginFailure(error);
                break;

            case ACCOUNT_LOCKED:
                setProgressVisible(false);
                // The format string receives the support phone in international form and the
                // support email. buildMessageSpannable then turns both into links.
                showAlertDialog(String.format(getString(R.string.login_error_dialog_message_account_locked),
                                CountryRelatedValues.getCountryValues().phoneSupportInternationalFormatting(),
                                CountryRelatedValues.getCountryValues().getSupportEmail()),
                        getString(R.string.login_error_dialog_title_account_locked), false);
                reportLoginFailure(error);
                break;

            default:
                setProgressVisible(false);
                showAlertDialog(String.format(getString(R.string.login_error_dialog_message_general),
                                CountryRelatedValues.getCountryValues().phoneSupportLinkify(),
                                CountryRelatedValues.getCountryValues().getSupportEmail()),
                        getString(R.string.login_error_dialog_title_general), false);
                reportLoginFailure(error);
                break;
        }
    }

    /**
     * Removing the credentials from Pref leaves tryLegacyLogin nothing to replay.
     */
    private void persistLoginState()
    {
        Pref.getInstance().clearCredentials();
    }

    private void reportLoginAttempt()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:reportAttemptToLogin() invoked.");

        AnalyticsTracker.getInstance().logEventWithParams("Login Attempt", null);
    }

    /**
     * Sends a "Login" event with Type "Failure" and the enum name as reason, such as
     * "INVALID_CREDENTIALS". Any exception is logged instead of propagating, so reporting cannot
     * interrupt result handling.
     */
    private void reportLoginFailure(final AccountErrorsEnum error)
    {
        try
        {
            final Map<String, Object> loginParams = new HashMap<String, Object>();

            loginParams.put("Type", "Failure");
            loginParams.put("Failure Reason", error.name());

            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:reportLoginFailure() - "
                    + "sending to Analytics event: Login failure reason: "
                    + error.name());

            AnalyticsTracker.getInstance().logEventWithParams("Login", loginParams);
        }
        catch (final Exception e)
        {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "LoginActivity:reportLoginFailure() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Uses the same "Login" event name as failures, with Type "Success" and reason "No Error".
     * Exceptions are logged the same way.
     */
    private void reportSuccessfulLogin()
    {
        try
        {
            final Map<String, Object> loginParams = new HashMap<String, Object>();

            loginParams.put("Type", "Success");
            loginParams.put("Failure Reason", "No Error");

            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:reportSuccessfulLogin() - "
                    + "sending to Analytics event: Login");

            AnalyticsTracker.getInstance().logEventWithParams("Login", loginParams);
        }
        catch (final Exception e)
        {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "LoginActivity:reportSuccessfulLogin() got exception: " + e.getMessage(), e);
        }
    }

    /**
     * Called from the email span in the error dialog. The message goes to one support address, is
     * copied to the address in a string resource, and carries the typed username in its subject.
     * If executeEmail returns false, a replacement error dialog offers the phone route instead.
     */
    private void emailSupport()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:emailToCare() invoked");

        final Collection<String> sendToList = new ArrayList<String>(1);

        sendToList.add(CountryRelatedValues.getCountryValues().getSupportEmail());

        final String userId = usernameField.getText().toString();
        final String subject = String.format(getString(R.string.login_help_email_subject_with_userId), userId);
        final String body = buildSupportEmailBody(userId);

        final Collection<String> ccList = new ArrayList<String>(1);
        ccList.add(getString(R.string.login_help_email_cc));

        if (!emailSender.executeEmail(this, sendToList, subject, body, ccList))
        {
            showAlertDialog(String.format(getString(R.string.login_help_no_mail_error_message),
                            CountryRelatedValues.getCountryValues().phoneSupportLinkify()),
                    getString(R.string.login_help_alert_dialog_title), false);
        }
    }

    /**
     * The body template is filled in the order user id, device model, OS release, then app name
     * and version followed by the version code.
     */
    private String buildSupportEmailBody(final String userId)
    {
        final String deviceInfo = String.format(getString(R.string.login_help_device_type), android.os.Build.MODEL);
        final String osInfo = android.os.Build.VERSION.RELEASE;

        String appInfo = AppUtils.getAppNameAndVersion(this);
        appInfo += String.format(getString(R.string.login_help_app_version), AppUtils.getVersionCode(activityProvider.load()));

        return String.format(getString(R.string.login_help_email_body), userId, deviceInfo, osInfo, appInfo);
    }
}
