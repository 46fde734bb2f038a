/*
 * Drives the signed-in main screen through its drawer, tabs, settings and the call engine stub.
 * frames advances the main looper in 16 ms steps and draws the window at each step, so animations
 * tied to drawing progress. started drains the intents an activity started; both helpers are
 * reused by the administrator tests. Most tests start from mainScreen or drawerOpened, which clear
 * launch-time intents so later checks see only what the test caused. The sign-out tests also check
 * the server side: push registrations and the session.
 */
package com.solvidor.timetocall.navigation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Picture;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.solvidor.calls.CallsManager;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.activities.HelpAndSupportActivity;
import com.solvidor.timetocall.activities.SplashActivity;
import com.solvidor.timetocall.login.Oauth2LoginActivity;
import com.solvidor.timetocall.navigation.pages.MainPage;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.solvidor.timetocall.signout.SignOutActivity;
import com.solvidor.timetocall.signout.SignOutService;
import com.solvidor.timetocall.tour.TourActivity;
import com.solvidor.timetocall.ui.NewCallActivity;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.calllog.RecentCallsManager;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import torsarix.TorsaRixEngine;

/** The main screen of a signed-in user: its drawer and its mute switches, its FAB and signing out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationJobsTest extends JobTestBase
{
    @Before
    public void signedIn()
    {
        signIn();
        // Fails during setup if signIn left no logged-in session, so later failures do not come
        // from sign-in.
        assertTrue(AccountManager.getInstance().getSession().isLoggedIn());
    }

    /** Time passes a frame at a time, each frame drawn as a display does (the drawer slides as it is drawn). */
    static void frames(Activity activity, long millis)
    {
        View root = activity.getWindow().getDecorView();
        // For 1000 ms, t runs 0, 16, …, 992: 63 steps of 16 ms, 1008 ms of looper time in all.
        for (long t = 0; t < millis; t += 16)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Picture frame = new Picture();
            // The canvas is at least 1×1 because the decor view can still be 0×0 before its first
            // layout.
            root.draw(frame.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
            // The recorded picture is thrown away; only the draw call, which moves drawing-driven
            // animations on, matters.
            frame.endRecording();
        }
    }

    /** The classes of the activities the screen started, in order. */
    static List<String> started(Activity activity)
    {
        List<String> names = new ArrayList<>();
        Intent next;
        // Each call to getNextStartedActivity removes one intent, so the loop leaves the queue
        // empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
        {
            // An intent with no component is recorded by its action, and String.valueOf turns a
            // null action into the text null.
            names.add(next.getComponent() == null ? String.valueOf(next.getAction()) : next.getComponent().getClassName());
        }
        return names;
    }

    private static MainNavigationActivity mainScreen()
    {
        MainNavigationActivity main = launch(MainNavigationActivity.class, null);
        // Launch-time intents are discarded here.
        started(main);
        return main;
    }

    /** The main screen with its drawer opened from the avatar, as a user opens it. */
    private static MainNavigationActivity drawerOpened()
    {
        MainNavigationActivity main = mainScreen();
        main.findViewById(R.id.toolbar_avatar).performClick();
        // 1000 ms of frames lets the drawer's slide finish before its state is checked.
        frames(main, 1000);
        return main;
    }

    @Test
    public void theAvatarOpensTheDrawerAndHelpAndFeedbackOpensItsScreen()
    {
        MainNavigationActivity main = drawerOpened();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.feedback).performClick();
        // The same span lets the closing slide finish before the drawer is checked closed.
        frames(main, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // List.of equality needs exactly one started activity, so any extra start fails.
        assertEquals(List.of(HelpAndSupportActivity.class.getName()), started(main));
    }

    /** Mute all devices on: the server keeps do-not-disturb on her extension (kit 3001); off takes it back. */
    @Test
    public void muteAllDevicesKeepsDoNotDisturbOnTheServerUntilTurnedOff()
    {
        MainNavigationActivity main = drawerOpened();
        View mute = main.findViewById(R.id.drawer_cell_mute_all_devices_switch);
        // on is a fresh variable each round, so the lambda in the first round expects true and in
        // the second false.
        for (boolean on : new boolean[]{true, false})
        {
            mute.performClick();
            // mute.isShown must also hold, so the drawer stays open between the two clicks.
            until(() -> String.valueOf(server.store.map("extensions").get("3001")).contains("\"dNDEnabled\":" + on) && mute.isShown());
        }
    }

    /** Mute this device on: an incoming call does not ring here and is counted missed; off: the next one rings. */
    @Test
    public void muteThisDeviceTurnsCallsAwayAsMissedUntilTurnedOff()
    {
        // she allowed the microphone (the permissions teaser after sign-in)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainNavigationActivity main = drawerOpened();
        // The incoming call is only simulated after the client reports it is registered for calls.
        until(() -> CallsManager.getInstance().isRegistered());
        main.findViewById(R.id.drawer_cell_switch).performClick();
        TorsaRixEngine.incomingCall("2025550111", "Ada Lovelace");
        ShadowLooper.idleMainLooper();
        // Not ringing alone does not show the call was handled, so the missed-call count must also
        // reach exactly 1.
        assertFalse(CallsManager.getInstance().hasSingleIncomingRinging());
        until(() -> {
            // try-with-resources closes the cursor on every poll.
            try (Cursor missed = RecentCallsManager.getInstance().getMissedGroupedRecents())
            {
                return missed.getCount() == 1;
            }
        });

        // The second click turns mute off again.
        main.findViewById(R.id.drawer_cell_switch).performClick();
        String ben = TorsaRixEngine.incomingCall("2025550112", "Ben Ortiz");
        ShadowLooper.idleMainLooper();
        assertTrue(CallsManager.getInstance().hasSingleIncomingRinging());
        // The second call is hung up from the remote side so no ringing call is left when the test
        // ends.
        TorsaRixEngine.remoteHangup(ben);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCallsTabFabOpensNewCall()
    {
        MainNavigationActivity main = mainScreen();
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        // Switches tabs directly on the bottom navigation; 500 ms of frames lets the tab change
        // settle before the floating button is tapped.
        tabs.setCurrentItem(MainPage.CALLS.getPosition());
        frames(main, 500);
        main.findViewById(R.id.heads_up).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(NewCallActivity.class.getName()), started(main));
    }

    @Test
    public void signingOutFromTheSettingsReturnsToSignIn()
    {
        // the sign-in registered the device's push token with the bus; the sign-out removes it
        until("push token registered", () -> !server.store.map("bus.registrations").isEmpty());
        SettingsActivity settings = launch(SettingsActivity.class, null);
        settings.findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        // The logout confirmation is the latest dialog shown; its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent signOut = shadowOf(settings).getNextStartedActivity();
        // The start may be recorded on the settings activity or on the application, depending on
        // which context started it, so both are checked.
        if (signOut == null)
        {
            signOut = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(SignOutActivity.class.getName(), signOut.getComponent().getClassName());

        // the host runs the sign-out service the app started
        SignOutActivity signOutScreen = Robolectric.buildActivity(SignOutActivity.class, signOut).setup().get();
        // startedService returns the intent the app used for SignOutService. Robolectric does not
        // run a started service on its own, so it is created and given a start command here (flags
        // 0, startId 1).
        Intent service = startedService(SignOutService.class);
        Robolectric.buildService(SignOutService.class, service).create().startCommand(0, 1);
        // Waits up to 15 s of real time, moving the looper 100 ms at a time, until the sign-out
        // screen finishes; the assert after the loop turns a timeout into a failure.
        long deadline = System.currentTimeMillis() + 15000;
        while (!signOutScreen.isFinishing() && System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.onSpinWait();
        }
        assertTrue(signOutScreen.isFinishing());
        // The splash start is recorded on the application.
        Intent splash = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(AccountManager.getInstance().getSession().isLoggedIn());
        until("push registration removed", () -> server.store.map("bus.registrations").isEmpty());

        // this process has not shown the tour yet: it comes first, then sign-in
        SplashActivity splashScreen = launch(SplashActivity.class, splash);
        Intent tour = shadowOf(splashScreen).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        // Answering the tour with RESULT_OK makes the splash move on to the sign-in screen.
        shadowOf(splashScreen).receiveResult(tour, Activity.RESULT_OK, null);
        assertEquals(Oauth2LoginActivity.class.getName(), shadowOf(splashScreen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The server ends the session (an administrator): the app's next request is refused, so is its token
     * refresh, and the app signs out with the Error reason (the sign-in screen then says the session expired).
     */
    @Test
    public void aSessionEndedOnTheServerSignsOutAsExpired() throws Exception
    {
        // The current access token is kept so the request below uses the very token the server
        // ends.
        String token = AccountManager.getInstance().getSession().getAccessToken();
        // The session is ended with a plain HttpURLConnection DELETE to the stub server, outside
        // the app's own client.
        java.net.HttpURLConnection end = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/oauth/sessions?login=" + ShellHandlers.LOGIN).openConnection();
        end.setRequestMethod("DELETE");
        assertEquals(200, end.getResponseCode());

        // The app's own OkHttp client is used, so whatever the app attached to it handles the
        // refusal and the failed token refresh.
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).getRetrofit().callFactory();
        try (okhttp3.Response response = client.newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "/user/newSettings")
                .header("Authorization", "bearer " + token).build()).execute())
        {
            // The refused request answers 401; try-with-resources closes the response and frees
            // the connection.
            assertEquals(401, response.code());
        }
        // Runs the main-thread work that starts the sign-out before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent signOut = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignOutActivity.class.getName(), signOut.getComponent().getClassName());
        assertEquals(SignOutService.SignOutReason.Error, signOut.getSerializableExtra(SignOutService.EXTRA_SIGN_OUT_TYPE));
        assertFalse(AccountManager.getInstance().getSession().isLoggedIn());
    }
}
