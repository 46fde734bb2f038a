/*
 * Drives the sign-in activities under Robolectric, with the app pointed at the server before each
 * test. Each test acts on a screen and then checks the server's recorded requests through
 * received(), a list the server stores, or a dialog fragment found by its tag. The cases are a
 * forgotten-password reset, a wrong password on the form, an answer to the security question, and
 * an OAuth2 callback carrying a code the server never issued.
 */
package com.solvidor.timetocall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.solvidor.timetocall.JobTestBase;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubserver.ShellHandlers;

/** The sign-in screens' own jobs: the forgotten password is reset, the security question is answered, a refused sign-in shows the app's error. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensJobTest extends JobTestBase
{
    /**
     * Runs before every test, so each screen's requests go to the server.
     */
    @Before
    public void pointedAtServer()
    {
        pointAppAtServer();
    }

    /**
     * True when any recorded request, as text, starts with the method and a space and contains
     * both parts; an empty bodyPart matches any body, so ("GET", "/security/securityQuestions",
     * "") checks only method and path.
     */
    private static boolean received(String method, String pathPart, String bodyPart)
    {
        return server.requests().stream().map(Object::toString)
                .anyMatch(r -> r.startsWith(method + " ") && r.contains(pathPart) && r.contains(bodyPart));
    }

    /** LoginActivity (the sign-in the splash opens with the QA screen's OAuth2 switch off): "Forgot password" hands the typed login name on; Submit asks the server for the reset. */
    @Test
    public void forgotPasswordFromTheSignInScreenSendsTheReset()
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(ShellHandlers.LOGIN);
        login.findViewById(R.id.forgetPassword).performClick();
        // "Forgot password" starts its screen without a result, so getNextStartedActivity returns
        // that intent.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The same intent is used to launch the screen, so it receives the login name typed on the
        // sign-in form.
        ForgotPasswordActivity screen = launch(ForgotPasswordActivity.class, forgot);
        assertEquals(ShellHandlers.LOGIN, ((EditText) screen.findViewById(R.id.forgot_password_etUsername)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.forgot_password_submit);
        // Waits for the server's passwordResets list to get an entry, then checks that it holds
        // exactly the login.
        until(() -> !server.store.list("passwordResets").isEmpty());
        assertEquals(List.of(ShellHandlers.LOGIN), server.store.list("passwordResets"));
    }

    /** The sign-in form with a wrong password: the server refuses it and the form shows "Sign-in failed". */
    @Test
    public void aWrongPasswordOnTheSignInFormShowsTheAppsError()
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(ShellHandlers.LOGIN);
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The error dialog's tag is a fixed prefix plus the localized invalid-credentials title,
        // so it is built from the same string resource.
        String tag = "login_activity_dialog_" + login.getString(R.string.login_error_dialog_title_invalid_credentials);
        until(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Also confirms that the form's password went to the token endpoint.
        assertTrue(received("POST", "/oauth/token", "password=wrong"));
    }

    @Test
    public void theSecurityQuestionsAnswerIsStored()
    {
        signIn();

        CompleteYourProfileActivity screen = Robolectric.buildActivity(CompleteYourProfileActivity.class).setup().get();
        // The questions come from the server; after that GET is seen, the main looper is idled so
        // the loaded questions reach the screen before the answer is typed.
        until(() -> received("GET", "/security/securityQuestions", ""));
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.answer)).setText("Blue");
        shadowOf(screen).clickMenuItem(R.id.done_security_question_button);
        // Passes once a PUT to /security/settings carries the answer as a JSON field.
        until(() -> received("PUT", "/security/settings", "\"answer\":\"Blue\""));
    }

    /** A sign-in the server refuses (a code it never issued) shows the app's sign-in error (the exchange failed: a general error). */
    @Test
    public void aRefusedSignInShowsTheAppsError()
    {
        Oauth2LoginActivity login = Robolectric.buildActivity(Oauth2LoginActivity.class).setup().get();
        // Pressing sign in loads the login page in the web view; that page's URL carries
        // redirect_uri and state.
        login.findViewById(R.id.activity_oauth2_sign_in_button).performClick();
        ShadowLooper.idleMainLooper();
        WebView webView = login.findViewById(R.id.activity_oauth2_webview);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // The callback uses the page's redirect_uri and the same state the page was given, so only
        // its code differs from a real callback.
        String callback = page.getQueryParameter("redirect_uri") + "?code=not-issued&state=" + page.getQueryParameter("state");
        // The URL is handed to the web view client's shouldOverrideUrlLoading, which is how the
        // app sees a navigation in its web view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);

        until(() -> login.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_ERROR") != null);
        Fragment error = login.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_ERROR");
        // The dialog's title is read from its arguments under TITLE_BUNDLE_KEY and must be the
        // general error title.
        assertEquals(login.getString(R.string.login_error_dialog_title_general),
                error.getArguments().getString("TITLE_BUNDLE_KEY"));
    }
}
