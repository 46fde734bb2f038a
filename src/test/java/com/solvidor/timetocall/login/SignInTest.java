/*
 * Points the app at the server before each test and signs in either through the session's login()
 * or through the OAuth2 callback, with signInBy from the base class returning the sign-in's
 * AccountErrorsEnum. The tests check the session's login state and extension, device registrations
 * in the server's store, a renewed push token in the bus registrations, and how AppLinksActivity
 * routes a callback link compared with any other link of the app's scheme. submitLoginPage does
 * the browser's part for the OAuth2 page over plain HTTP.
 */
package com.solvidor.timetocall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.activities.AppLinksActivity;
import com.solvidor.timetocall.activities.SplashActivity;
import com.solvidor.timetocall.firebase.VBSFirebaseMessagingService;
import com.solvidor.vbs.account.AccountErrorsEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import account.AccountManager;
import app.account2.UserAccount;
import app.login.Oauth2LoginManager;
import stubserver.ShellHandlers;

/** Sign-in as the login screen runs it (the session's login), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends JobTestBase
{

    @Before
    public void pointedAtServer()
    {
        pointAppAtServer();
    }

    private static AccountErrorsEnum signIn(String login, String password)
    {
        // The session's login runs inside signInBy, which returns the outcome as an
        // AccountErrorsEnum.
        return signInBy(() -> AccountManager.getInstance().getSession().login(login, password));
    }

    @Test
    public void theKnownAccountSignsInAndGetsItsSipCredentials()
    {
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn(ShellHandlers.LOGIN, ShellHandlers.PASSWORD));
        UserAccount session = AccountManager.getInstance().getSession();
        assertTrue(session.isLoggedIn());
        assertEquals("101", session.getExtension());
        // A successful sign-in leaves at least one device in the server's devices map.
        assertFalse(server.store.map("devices").isEmpty());
    }

    /** The device's Play services renew its push token: the app's messaging service registers the new one with the bus. */
    @Test
    public void aRenewedPushTokenIsRegisteredAgain()
    {
        signIn(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        // The token comes from the shadowed cloud messaging class and is given to a freshly
        // created service's onNewToken.
        String token = device.ShadowCloudMessagingRpc.newToken();
        Robolectric.buildService(VBSFirebaseMessagingService.class).create().get().onNewToken(token);
        // The registrations are searched as text for the token as a JSON pushToken field.
        until("the new token registered", () -> server.store.map("bus.registrations").values().toString().contains("\"pushToken\":\"" + token + "\""));
    }

    /** What the sign-in web view's page does: posts the form and follows the app's callback. */
    private static Uri submitLoginPage(Uri loginUri, String login, String password) throws Exception
    {
        // The form is the URL-encoded user name and password followed by every query parameter of
        // the login URI, so a URI ending in ?state=s1 gives "username=...&password=...&state=s1".
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(login, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        for (String name : loginUri.getQueryParameterNames())
        {
            form.append('&').append(name).append('=').append(URLEncoder.encode(loginUri.getQueryParameter(name), "UTF-8"));
        }
        // The form is posted to the login URI with its query removed, because the parameters
        // travel in the body.
        HttpURLConnection c = (HttpURLConnection) new URL(loginUri.buildUpon().clearQuery().build().toString()).openConnection();
        // Redirects are not followed, so the 302 itself is read and its Location header returned.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream())
        {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A 302 means the page accepted the credentials; its Location is the app's callback.
        assertEquals(302, c.getResponseCode());
        return Uri.parse(c.getHeaderField("Location"));
    }

    /** The callback reaching the app from outside (a browser's redirect): the manifest routes it to AppLinksActivity, which signs in with its code. */
    @Test
    public void theOauth2CallbackLinkSignsIn() throws Exception
    {
        Uri callback = submitLoginPage(Oauth2LoginManager.getLoginUri(), ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        Intent link = new Intent(Intent.ACTION_VIEW, callback).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The callback is resolved against the manifest as an ACTION_VIEW limited to the app's
        // package; the first match must be AppLinksActivity.
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(AppLinksActivity.class.getName(), targets.get(0).activityInfo.name);
        // Setting up the activity with the link runs its sign-in, and signInBy returns the
        // outcome.
        assertEquals(AccountErrorsEnum.NO_ERROR, signInBy(() -> Robolectric.buildActivity(AppLinksActivity.class, link).setup()));
        assertTrue(AccountManager.getInstance().getSession().isLoggedIn());
    }

    /** Any other link of the app's scheme opens the app at its start: AppLinksActivity hands over to the splash screen. */
    @Test
    public void anotherAppLinkOpensTheSplash()
    {
        // A link with the app's scheme and an "open" host, which is not an OAuth2 callback.
        AppLinksActivity links = Robolectric.buildActivity(AppLinksActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.vocalocity.administration://open"))).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
        // The links activity finishes after starting the splash screen.
        assertTrue(links.isFinishing());
    }
}
