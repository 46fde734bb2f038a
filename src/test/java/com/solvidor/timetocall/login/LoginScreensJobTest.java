package com.solvidor.timetocall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** The sign-in screens' own jobs: the forgotten password is reset, and the security question is answered. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensJobTest
{
    private static StubServer server;
    private boolean signedIn;

    @BeforeClass
    public static void startServer()
    {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void pointAppAtServer()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.VBS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
    }

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event)
    {
        signedIn = true;
    }

    private static void until(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
    }

    private static boolean received(String method, String pathPart, String bodyPart)
    {
        return server.requests().stream().map(Object::toString)
                .anyMatch(r -> r.startsWith(method + " ") && r.contains(pathPart) && r.contains(bodyPart));
    }

    @Test
    public void forgotPasswordSendsTheResetForTheLoginName()
    {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        ForgotPasswordActivity.start(login, ShellHandlers.LOGIN);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        ShadowLooper.idleMainLooper();

        shadowOf(screen).clickMenuItem(R.id.forgot_password_submit);
        until(() -> !server.store.list("passwordResets").isEmpty());
        assertEquals(1, server.store.list("passwordResets").size());
    }

    @Test
    public void theSecurityQuestionsAnswerIsStored()
    {
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        until(() -> signedIn);
        AppSingleton.getInstance().getConfig().unregister(this);

        CompleteYourProfileActivity screen = Robolectric.buildActivity(CompleteYourProfileActivity.class).setup().get();
        until(() -> received("GET", "/security/securityQuestions", ""));
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.answer)).setText("Blue");
        shadowOf(screen).clickMenuItem(R.id.done_security_question_button);
        until(() -> received("PUT", "/security/settings", "\"answer\":\"Blue\""));
        assertTrue(received("PUT", "/security/settings", "\"answer\":\"Blue\""));
    }
}
