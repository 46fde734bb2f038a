package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.Response;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * The signed-in session is kept in the account's settings: a new session object reads it back, sign-out clears it;
 * a request refused for an expired token is sent again with the refreshed one (TokenAuthenticator).
 */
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

    private void signIn()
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
    }

    @Test
    public void theSessionSurvivesANewSessionObjectAndSignOutKeepsOnlyTheDeviceId()
    {
        signIn();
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

    @Test
    public void aRequestRefusedForAnExpiredTokenIsSentAgainWithARefreshedOne() throws Exception
    {
        signIn();
        String expired = AccountManager.getInstance().getSession().getAccessToken();
        server.on("GET", "/probe", r -> ("bearer " + expired).equals(r.header("Authorization"))
                ? Response.text(401, "expired") : Response.text(200, r.header("Authorization")));
        OkHttpClient client = (OkHttpClient) RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).getRetrofit().callFactory();
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(server.baseUrl() + "/probe")
                .header("Authorization", "bearer " + expired).build()).execute())
        {
            String refreshed = AccountManager.getInstance().getSession().getAccessToken();
            assertNotEquals(expired, refreshed);
            assertEquals(200, response.code());
            assertEquals("bearer " + refreshed, response.body().string());
        }
    }
}
