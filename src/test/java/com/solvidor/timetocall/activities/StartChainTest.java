/*
 * Robolectric tests that drive the app's start-up screens against a local test server. The first
 * test follows splash, tour, OAuth2 sign-in and main navigation. It plays the web view's part by
 * posting the login form over HTTP and handing the redirect back to the web view client. The
 * second test turns on the environment menu and clears preferences. It then checks that the splash
 * opens server selection, and that the Type Manually dialog sets the UCaaS address used for a real
 * login.
 */
package com.solvidor.timetocall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.net.Uri;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.qa.ServerSelectionActivity;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.timetocall.login.Oauth2LoginActivity;
import com.solvidor.timetocall.model.FlowControlProvider;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.tour.TourActivity;
import com.vocalocity.Administration.R;

import account.AccountManager;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;

/** The app's start: the splash routes a signed-out user on a fresh install to the tour, then to sign-in, and signing in opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends JobTestBase
{
    /**
     * Runs before each test, so both tests start pointed at the same server.
     */
    @Before
    public void pointedAtServer()
    {
        pointAppAtServer();
    }

    @Test
    public void fromTheSplashSigningInOpensTheMainScreen() throws Exception
    {
        SplashActivity splash = launch(SplashActivity.class, null);
        // a fresh install: the tour first; closing it goes on to sign-in
        Intent tour = shadowOf(splash).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        TourActivity tourScreen = Robolectric.buildActivity(TourActivity.class, tour).setup().get();
        tourScreen.findViewById(R.id.tour_activity_button_close).performClick();
        // Robolectric does not deliver activity results on its own. This hands the tour's result
        // code to the splash, which then starts sign-in.
        shadowOf(splash).receiveResult(tour, shadowOf(tourScreen).getResultCode(), null);
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        assertEquals(Oauth2LoginActivity.class.getName(), signIn.getComponent().getClassName());

        Oauth2LoginActivity login = Robolectric.buildActivity(Oauth2LoginActivity.class, signIn).setup().get();
        login.findViewById(R.id.activity_oauth2_sign_in_button).performClick();
        // Lets the work posted by the click run before the web view's URL is read.
        ShadowLooper.idleMainLooper();
        WebView webView = login.findViewById(R.id.activity_oauth2_webview);
        // The shadow web view never fetches pages, so the last loaded URL is the login page.
        // submitLoginPage posts to it and returns the redirect target.
        String callback = submitLoginPage(Uri.parse(shadowOf(webView).getLastLoadedUrl()));
        // Feeds the callback to the client as if the web view had navigated there.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);

        Intent next = null;
        // Polls for up to 15 seconds, idling the main looper each pass, until the login activity
        // starts something. If nothing starts in time, assertNotNull fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            next = shadowOf(login).getNextStartedActivity();
            Thread.onSpinWait();
        }
        assertNotNull(next);
        assertEquals(MainNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FlowControlProvider.LoginStatus.LOGGED_IN, FlowControlProvider.getInstance().getCurrentStatus());
    }

    /** The QA switch of the server selection menu is the device's: after the sign-out the splash offers the servers, and Type Manually points the app at the address typed. */
    @Test
    public void theServerSelectionMenuSurvivesSignOutAndTypeManuallyPicksTheServer()
    {
        // The flag is set before clear4, so the test checks that clear4 leaves it in place.
        Pref.getInstance().setDisplayEnvironmentMenu(true);
        Pref.getInstance().clear4(); // what the sign-out's ClearAppWorker clears
        SplashActivity splash = launch(SplashActivity.class, null);
        Intent selection = shadowOf(splash).getNextStartedActivity();
        assertEquals(ServerSelectionActivity.class.getName(), selection.getComponent().getClassName());
        ServerSelectionActivity servers = launch(ServerSelectionActivity.class, selection);
        ListView list = servers.findViewById(R.id.server_selection_list_view);
        // The last adapter row is Type Manually. It is built straight from the adapter with no
        // recycled view.
        View typeManually = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        typeManually.findViewById(R.id.server_selection_button).performClick();
        ShadowLooper.idleMainLooper();
        // Idling the looper first lets the fragment transaction commit, so the dialog can be found
        // under its tag.
        View dialog = ((DialogFragment) servers.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The exact string, trailing slash included, must come back from getEnvironmentUrl
        // unchanged.
        String typed = "http://localhost:" + server.port() + "/";
        ((EditText) dialog.findViewById(R.id.input_server_name)).setText(typed);
        dialog.findViewById(R.id.enter_server_OK_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());
        assertEquals(typed, RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.UCaaS));
        // Signing in with the session shows the typed server is the one in use.
        assertEquals(AccountErrorsEnum.NO_ERROR, signInBy(() -> AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD)));
    }

    /** What the login page does in the web view: posts the form (with the page's query fields) and follows to the app's callback. */
    private static String submitLoginPage(Uri page) throws Exception
    {
        // The credentials are URL-encoded, then every query parameter of the page is copied. For
        // example, a page ending in ?state=abc adds &state=abc.
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(ShellHandlers.LOGIN, "UTF-8")
                + "&password=" + URLEncoder.encode(ShellHandlers.PASSWORD, "UTF-8"));
        for (String name : page.getQueryParameterNames())
        {
            form.append('&').append(name).append('=').append(URLEncoder.encode(page.getQueryParameter(name), "UTF-8"));
        }
        // The form goes to the page's URL with its query stripped.
        HttpURLConnection c = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
        // Redirects are not followed, so the 302's Location header, the app's callback, can be
        // read.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream())
        {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any code other than 302 fails the test before the header is read.
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
