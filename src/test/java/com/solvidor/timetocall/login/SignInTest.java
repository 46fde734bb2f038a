package com.solvidor.timetocall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.vbs.account.AccountErrorsEnum;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** Sign-in as the login screen runs it (the session's login), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    private static StubServer server;

    private final List<UserAccount.LoginResultEvent> results = new ArrayList<>();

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
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
    }

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event)
    {
        results.add(event);
    }

    private AccountErrorsEnum signIn(String login, String password)
    {
        AccountManager.getInstance().getSession().login(login, password);
        long deadline = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        AppSingleton.getInstance().getConfig().unregister(this);
        return results.isEmpty() ? null : results.get(0).getStatus();
    }

    @Test
    public void theKnownAccountSignsInAndGetsItsSipCredentials()
    {
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn(ShellHandlers.LOGIN, ShellHandlers.PASSWORD));
        UserAccount session = AccountManager.getInstance().getSession();
        assertTrue(session.isLoggedIn());
        assertEquals("101", session.getExtension());
        assertFalse(server.store.map("devices").isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefusedAsInvalidCredentials()
    {
        assertEquals(AccountErrorsEnum.INVALID_CREDENTIALS, signIn(ShellHandlers.LOGIN, "wrong"));
        assertFalse(AccountManager.getInstance().getSession().isLoggedIn());
    }
}
