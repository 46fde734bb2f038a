package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.vbs.account.AccountErrorsEnum;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** The signed-in session is kept in the account's settings: a new session object reads it back, sign-out clears it. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest
{
    private static StubServer server;

    private final List<AccountErrorsEnum> results = new ArrayList<>();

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

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event)
    {
        results.add(event.getStatus());
    }

    @Test
    public void theSessionSurvivesANewSessionObjectAndSignOutKeepsOnlyTheDeviceId()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        long deadline = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        AppSingleton.getInstance().getConfig().unregister(this);
        assertEquals(AccountErrorsEnum.NO_ERROR, results.get(0));

        UserAccount restored = new UserAccount();
        assertTrue(restored.isLoggedIn());
        assertEquals("101", restored.getExtension());
        assertEquals(AccountManager.getInstance().getSession().getAccessToken(), restored.getAccessToken());
        String deviceIdPart = restored.getDeviceIdPart();

        restored.clearProperties();
        UserAccount signedOut = new UserAccount();
        assertFalse(signedOut.isLoggedIn());
        assertEquals("", signedOut.getAccessToken());
        assertEquals(deviceIdPart, signedOut.getDeviceIdPart());
    }
}
