/*
 * Robolectric tests that sign in through JobTestBase against the stub server. The first builds
 * fresh UserAccount objects to show the session is read back from stored settings and that
 * clearProperties wipes it except for the device id part. The second gives the stub a route that
 * answers 401 to the sign-in token and 200 otherwise, echoing the Authorization header, then sends
 * a request through the app's own HTTP client and checks that it was retried with a new token.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.vbs.account.AccountErrorsEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;
import app.network.RetrofitFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Response;

/**
 * The signed-in session is kept in the account's settings: a new session object reads it back, sign-out clears it;
 * a request refused for an expired token is sent again with the refreshed one (TokenAuthenticator).
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest extends JobTestBase
{
    @Test
    public void theSessionSurvivesANewSessionObjectAndSignOutKeepsOnlyTheDeviceId()
    {
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn());
        // A new object holds no state of its own, so these values must come from what sign-in
        // stored.
        UserAccount restored = new UserAccount();
        assertTrue(restored.isLoggedIn());
        assertEquals("101", restored.getExtension());
        assertEquals(AccountManager.getInstance().getSession().getAccessToken(), restored.getAccessToken());
        String deviceIdPart = restored.getDeviceIdPart();

        restored.clearProperties();
        // Built after clearProperties, so it reflects the cleared stored state rather than the
        // object that was cleared.
        UserAccount signedOut = new UserAccount();
        assertFalse(signedOut.isLoggedIn());
        assertEquals("", signedOut.getAccessToken());
        // The device id part is the one value that outlives sign-out.
        assertEquals(deviceIdPart, signedOut.getDeviceIdPart());
    }

    @Test
    public void aRequestRefusedForAnExpiredTokenIsSentAgainWithARefreshedOne() throws Exception
    {
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn());
        String expired = AccountManager.getInstance().getSession().getAccessToken();
        // Any request still carrying the sign-in token gets 401; any other gets 200 with its
        // Authorization header as the body.
        server.on("GET", "/probe", r -> ("bearer " + expired).equals(r.header("Authorization"))
                ? Response.text(401, "expired") : Response.text(200, r.header("Authorization")));
        // The client behind RetrofitFactory, so the 401 passes through the app's authenticator
        // rather than a bare OkHttp client.
        OkHttpClient client = (OkHttpClient) RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).getRetrofit().callFactory();
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(server.baseUrl() + "/probe")
                .header("Authorization", "bearer " + expired).build()).execute())
        {
            // Read after execute returns, when the refresh has already replaced the session token.
            String refreshed = AccountManager.getInstance().getSession().getAccessToken();
            assertNotEquals(expired, refreshed);
            assertEquals(200, response.code());
            // The body echoes the header of the request that succeeded, showing the retry carried
            // the refreshed token.
            assertEquals("bearer " + refreshed, response.body().string());
        }
    }
}
