/*
 * Drives the app's calling features under Robolectric, with TorsaRixEngine as the other side of
 * every call. Tests dial from the new-call screen, answer or reject through the ringing
 * notification and the incoming pad, and press in-call controls such as keypad, hold, mute, merge,
 * park and transfer. The checks read the engine's call records, CallsManager, recents, the
 * server's store and request log, dialogs, toasts and the screens the app started. The system
 * never opens screens or services here: started and callService take the intent the app issued and
 * build the component from it, and the main looper is idled, often by a set delay such as
 * ANSWER_DELAY_MS, so scheduled work runs. Engine calls are hung up after each test, while other
 * server and engine state carries over between tests, so some tests clear it or restore it in
 * finally.
 */
package com.solvidor.timetocall.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.calls.in_call.InCallActivity;
import com.solvidor.timetocall.model.InCallForegroundService;
import com.solvidor.timetocall.navigation.fragments.data.calls.BlockNumberTransparentActivity;
import com.solvidor.timetocall.ui.NewCallActivity;
import com.vocalocity.Administration.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.calllog.RecentCallsManager;
import app.calllogs.AllCallLogsFragment;
import app.calls.dispatch.CallsDispatcher;
import app.jalvoto.JalvoToManager;
import app.network.RetrofitFactory;
import torsarix.TorsaRixEngine;

/**
 * The call jobs as the signed-in app runs them, down to the VoIP engine stand-in: a number dialled
 * on the new-call screen rings, connects, sends keypad tones, is held, muted and ended from the in-call screen and lands
 * in recents; an incoming call shows its notification and is answered from it, or declined and
 * counted as missed; a call long-pressed in recents is deleted, or its number blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest extends JobTestBase
{
    /**
     * The application, set before each test. It is used to start intents, look up strings and
     * reach the shadowed system services.
     */
    private Application app;

    /** Signed in, microphone allowed, and the calls service started as the main screen starts it. */
    @Before
    public void signInAndStartCalls()
    {
        app = RuntimeEnvironment.getApplication();
        // a device has been up a while; the call tones play through the device's media player
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Every media source reports a duration of 1000 ms with no preparation delay, so the call
        // tones can be prepared and played out.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        signIn();
        // The infrastructure manager gets the session that signIn created, before the calls
        // service starts.
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        CallsDispatcher.startCallsService("test");
        // Every test starts only after CallsManager reports registration, so it can place and
        // receive calls at once.
        until(() -> CallsManager.getInstance().isRegistered());
    }

    /** The far ends hang up what a test left connected (the engine stand-in lives as long as the JVM). */
    @org.junit.After
    public void hangUpLeftCalls()
    {
        // Every call the engine still holds is hung up from the far end. The looper idle then lets
        // the app process those hang-ups before the next test begins.
        for (TorsaRixEngine.Call c : TorsaRixEngine.calls())
        {
            TorsaRixEngine.remoteHangup(c.id);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Participant.CallState state()
    {
        // Reads the first participant of the active call. This throws NullPointerException when no
        // call is active, so it is used only while one is.
        return CallsManager.getInstance().getActiveCall().getParticipants().get(0).getCallState();
    }

    private static int recents(String number, boolean missedOnly)
    {
        int n = 0;
        // Counts rows whose number ends with the given digits, so "2025550100" matches a row
        // stored as "+12025550100". Either the missed rows or all grouped rows are read, and the
        // cursor is closed by try-with-resources.
        try (Cursor c = missedOnly ? RecentCallsManager.getInstance().getMissedGroupedRecents() : RecentCallsManager.getInstance().getGroupedRecents())
        {
            while (c.moveToNext())
            {
                n += ((app.calllog.RecentCallCursor) c).getPhoneNumber().endsWith(number) ? 1 : 0;
            }
        }
        return n;
    }

    /** The call's foreground service, as the system creates it for the app's start request. */
    private ServiceController<InCallForegroundService> callService()
    {
        // This is the intent the app used to start the service. Building the service from it, then
        // running create and startCommand with no flags and start id 1, runs it the way the system
        // would.
        Intent started = startedService(InCallForegroundService.class);
        return Robolectric.buildService(InCallForegroundService.class, started).create().startCommand(0, 1);
    }

    /** The app's latest start of that screen. */
    private Intent started(Class<?> screen)
    {
        // Drains every started activity and keeps the last one for that screen. Earlier starts of
        // the screen, and starts of other screens, are consumed here and are no longer there for
        // later calls.
        Intent found = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity())
        {
            found = screen.getName().equals(next.getComponent().getClassName()) ? next : found;
        }
        // Fails the test, naming the screen, when the app never started it.
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    private static Notification.Action action(Notification n, String title)
    {
        for (Notification.Action a : n.actions)
        {
            // The title must match the action's title exactly. A notification without such an
            // action ends in the AssertionError below.
            if (title.contentEquals(a.title))
            {
                return a;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void aNumberDialledOnTheNewCallScreenRingsConnectsSendsTonesIsHeldMutedEndedAndLogged()
    {
        ActivityController<NewCallActivity> newCall = Robolectric.buildActivity(NewCallActivity.class).setup();
        ((TextView) newCall.get().findViewById(R.id.search_edit_text)).setText("2025550100");
        newCall.get().findViewById(R.id.call_number_button).performClick();
        ShadowLooper.idleMainLooper();

        // Taken before the in-call screen is built, because started drains the queue of started
        // activities.
        Intent inCallIntent = started(InCallActivity.class);
        assertEquals(Participant.CallState.Ringing, state());
        // The engine received the dialled digits with the country code added: 2025550100 went out
        // as +12025550100.
        assertEquals("+12025550100", TorsaRixEngine.calls().get(0).number);

        ActivityController<InCallActivity> inCall = Robolectric.buildActivity(InCallActivity.class, inCallIntent).setup();
        TextView label = inCall.get().findViewById(R.id.in_call_tv_label_name);
        assertEquals("+12025550100", ((TextView) inCall.get().findViewById(R.id.in_call_tv_name)).getText().toString());
        assertTrue(label.getText().toString().startsWith(app.getString(R.string.in_call_ringing)));

        // Running the looper on by ANSWER_DELAY_MS lets the engine's scheduled answer fire, which
        // moves the call from Ringing to InProgress.
        ShadowLooper.idleMainLooper(TorsaRixEngine.ANSWER_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Participant.CallState.InProgress, state());

        // The keypad has to be opened before its digit keys are pressed. The engine records the
        // tones in order, so 1 then * reads "1*".
        inCall.get().findViewById(R.id.tv_in_call_keypad).performClick();
        inCall.get().findViewById(R.id.dialer_1).performClick();
        inCall.get().findViewById(R.id.dialer_asterisk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1*", TorsaRixEngine.calls().get(0).dtmf);
        inCall.get().findViewById(R.id.in_call_keypad_hide).performClick();

        // Hold is checked on both sides: the engine's held flag and the button's selected state.
        inCall.get().findViewById(R.id.tv_in_call_hold).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TorsaRixEngine.calls().get(0).held);
        assertTrue(inCall.get().findViewById(R.id.tv_in_call_hold).isSelected());

        inCall.get().findViewById(R.id.in_call_audio_mute_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TorsaRixEngine.calls().get(0).muted);
        assertTrue(inCall.get().findViewById(R.id.in_call_audio_mute_button).isSelected());

        // Ending clears the active call, the engine's list and the screen right away. The recents
        // entry may be written later, hence the until.
        inCall.get().findViewById(R.id.in_call_audio_end_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(CallsManager.getInstance().getActiveCall());
        assertTrue(TorsaRixEngine.calls().isEmpty());
        assertTrue(inCall.get().isFinishing());
        until(() -> recents("2025550100", false) == 1);
    }

    @Test
    public void anIncomingCallIsNotifiedAndAnsweredFromTheNotification() throws Exception
    {
        // incomingCall returns the engine's id for the call, kept here for the far-end hang-up
        // below.
        String id = TorsaRixEngine.incomingCall("2025550111", "Ada Lovelace");
        ShadowLooper.idleMainLooper();
        assertTrue(CallsManager.getInstance().hasSingleIncomingRinging());

        // The service is built from the intent the app started for the ringing call. Its
        // foreground notification carries the caller's name as title and a full-screen intent.
        ServiceController<InCallForegroundService> service = callService();
        ShadowLooper.idleMainLooper();
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Ada Lovelace", ringing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(ringing.fullScreenIntent);

        // Sending the Answer action's PendingIntent makes the app start IncomingCallActivity.
        // Building that activity from the intent is what brings the call to InProgress.
        action(ringing, app.getString(R.string.answer_incoming_call_notification)).actionIntent.send();
        Intent answer = started(IncomingCallActivity.class);
        Robolectric.buildActivity(IncomingCallActivity.class, answer).setup();
        ShadowLooper.idleMainLooper();

        assertEquals(Participant.CallState.InProgress, state());
        assertTrue(TorsaRixEngine.calls().get(0).connected);
        TorsaRixEngine.remoteHangup(id);
        ShadowLooper.idleMainLooper();
        assertNull(CallsManager.getInstance().getActiveCall());
        until(() -> recents("2025550111", false) == 1);
        // An answered call appears once among all recents and never among the missed.
        assertEquals(0, recents("2025550111", true));
    }

    @Test
    public void aDeclinedIncomingCallEndsAndIsCountedMissed() throws Exception
    {
        TorsaRixEngine.incomingCall("2025550122", "Grace Hopper");
        ShadowLooper.idleMainLooper();
        ServiceController<InCallForegroundService> service = callService();
        ShadowLooper.idleMainLooper();
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();

        // The reject action ends the call without any screen being built.
        action(ringing, app.getString(R.string.reject_incoming_call_notification)).actionIntent.send();
        ShadowLooper.idleMainLooper();

        assertNull(CallsManager.getInstance().getActiveCall());
        assertTrue(TorsaRixEngine.calls().isEmpty());
        // A declined incoming call is counted among the missed, unlike the answered one in the
        // test above.
        until(() -> recents("2025550122", true) == 1);
        assertFalse(CallsManager.getInstance().hasSingleIncomingRinging());
    }

    /** A missed call from that number, shown in recents (All) and long-pressed: the row's options dialog. */
    private ListView missedCallOptions(String number, String name) throws Exception
    {
        TorsaRixEngine.incomingCall(number, name);
        ShadowLooper.idleMainLooper();
        ServiceController<InCallForegroundService> service = callService();
        ShadowLooper.idleMainLooper();
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();
        action(ringing, app.getString(R.string.reject_incoming_call_notification)).actionIntent.send();
        ShadowLooper.idleMainLooper();
        // The missed row must exist before recents is shown, so the list has a row to long-press.
        until(() -> recents(number, true) == 1);
        return firstRecentsRowOptions();
    }

    /** Recents (All) shown, and its first row long-pressed: the row's options dialog. */
    private static ListView firstRecentsRowOptions()
    {
        // A bare FragmentActivity hosts the recents fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AllCallLogsFragment.newInstance()).commitNow();
        RecyclerView list = recyclerIn(host.getWindow().getDecorView());
        // Rows are bound only after the fragment loads, so the wait is for at least one child.
        until(() -> list.getChildCount() >= 1);
        // The long click goes to the cell's min view. The options appear in an AppCompat
        // AlertDialog, whose ListView holds one row per option.
        list.getChildAt(0).findViewById(R.id.call_cell_min_view).performLongClick();
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static RecyclerView recyclerIn(View v)
    {
        // Depth-first search for the first RecyclerView. The loop does not run when v is already
        // one or is not a ViewGroup, and the last line then returns v itself, or null when v is
        // neither.
        for (int i = 0; !(v instanceof RecyclerView) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
        {
            RecyclerView found = recyclerIn(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return v instanceof RecyclerView ? (RecyclerView) v : null;
    }

    private static void choose(ListView options, String title)
    {
        for (int i = 0; i < options.getCount(); i++)
        {
            // Each option's row is built fresh from the adapter with a null convertView only to
            // read its title; that row is then passed in the click at the same position.
            View row = options.getAdapter().getView(i, null, options);
            if (title.equals(((TextView) row.findViewById(R.id.action_option_title)).getText().toString()))
            {
                // Position and id are both i. The idle lets whatever the option posted run before
                // returning.
                options.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No option carried the title.
        throw new AssertionError("no option " + title);
    }

    @Test
    public void aCallDeletedFromRecentsLeavesRecents() throws Exception
    {
        // After the delete, no recents row ends with those digits, so the wait below checks that
        // the count drops to 0.
        choose(missedCallOptions("2025550133", "Alan Turing"), app.getString(R.string.call_cell_long_click_delete_call_log));
        until(() -> recents("2025550133", false) == 0);
    }

    @Test
    public void aNumberBlockedFromRecentsIsSavedOnTheServerAndShownBlockedThenUnblocked() throws Exception
    {
        choose(missedCallOptions("2025550144", "Ada Byron"), app.getString(R.string.call_cell_long_click_block_number));
        // The block option starts BlockNumberTransparentActivity. Launching it shows a confirm
        // dialog, whose button1, the platform's positive button, confirms.
        BlockNumberTransparentActivity block = launch(BlockNumberTransparentActivity.class, started(BlockNumberTransparentActivity.class));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        until(() -> {
            try
            {
                return AccountManager.getInstance().getCallBlockManager().isNumberBlocked("+12025550144");
            }
            catch (java.util.ConcurrentModificationException e)
            {
                return false; // the app is storing the rules on its own thread meanwhile
            }
        });
        // The screen finishes once blocking is done.
        until(block::isFinishing);
        // The server's blocked list for account 9101 holds exactly one rule.
        assertEquals(1, server.store.list("blocked:9101").size());

        // Recents is opened again, and its first row now offers unblock instead of block.
        choose(firstRecentsRowOptions(), app.getString(R.string.call_cell_long_click_unblock_number));
        BlockNumberTransparentActivity unblock = launch(BlockNumberTransparentActivity.class, started(BlockNumberTransparentActivity.class));
        until(unblock::isFinishing); // success ends the screen; a failure shows its error dialog over it
        assertTrue(server.store.list("blocked:9101").isEmpty());
        assertFalse(AccountManager.getInstance().getCallBlockManager().isNumberBlocked("+12025550144"));
    }

    @Test
    public void aCallTheServerRefusesShowsTheCallFailedScreenWithTheNumberToCallBack()
    {
        ActivityController<NewCallActivity> newCall = Robolectric.buildActivity(NewCallActivity.class).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the calls service has settled
        // With the engine's registration dropped, the dial that follows never reaches the engine:
        // calls() stays empty, as asserted below.
        TorsaRixEngine.dropRegistration();
        ((TextView) newCall.get().findViewById(R.id.search_edit_text)).setText("2025550155");
        newCall.get().findViewById(R.id.call_number_button).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<InCallActivity> inCall = Robolectric.buildActivity(InCallActivity.class, started(InCallActivity.class)).setup();
        // Should this fail, the message also reports the engine's registration state.
        assertEquals("engine: " + TorsaRixEngine.isRegistered(), 0, TorsaRixEngine.calls().size());

        // Each poll runs the looper on by 100 ms, so the timers that end the failed attempt get
        // their turn.
        until(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return inCall.get().isFinishing();
        });
        Intent failed = started(com.solvidor.timetocall.activities.CallFailedActivity.class);
        // The failed screen receives the number with the +1 prefix added.
        assertEquals("+12025550155", failed.getStringExtra("number"));
        assertTrue(inCall.get().isFinishing());
        assertNull(CallsManager.getInstance().getActiveCall());
        ActivityController<com.solvidor.timetocall.activities.CallFailedActivity> screen =
                Robolectric.buildActivity(com.solvidor.timetocall.activities.CallFailedActivity.class, failed).setup();
        // Only "202" is checked, so any formatting the screen applies to the number still passes.
        assertTrue(((TextView) screen.get().findViewById(R.id.call_failed_contact_name)).getText().toString().contains("202"));
    }

    /** Call back from the call failed screen with no network: the app says why, and the screen stays to cancel or retry. */
    @Test
    public void callingBackWithNoNetworkShowsTheNoConnectionDialogOverTheCallFailedScreen()
    {
        ActivityController<com.solvidor.timetocall.activities.CallFailedActivity> screen = Robolectric.buildActivity(
                com.solvidor.timetocall.activities.CallFailedActivity.class,
                new Intent(app, com.solvidor.timetocall.activities.CallFailedActivity.class).putExtra("number", "+12025550155")).setup();
        // With every network removed the device has no connection when the user calls back.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).clearAllNetworks();
        screen.get().findViewById(R.id.call_failed_call_back_btn).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The screen stays under the dialog and does not finish.
        assertFalse(screen.get().isFinishing());

        // The negative button dismisses the dialog. The screen's own cancel button is what
        // finishes it.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.get().findViewById(R.id.call_failed_cancel_btn).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aRecordingOfTheUsersCallIsListedDownloadedAndPlayed() throws Exception
    {
        // A recording row as the server's list returns it, with RecordingId 77. Its Cnam value is
        // what the row's elapsedText shows below.
        com.google.gson.JsonObject rec = com.google.gson.JsonParser.parseString("{\"RecordingId\":\"77\",\"CallerId\":\"2025550111\","
                + "\"Cnam\":\"Ada Lovelace\",\"Dnis\":\"101\",\"Duration\":\"8\",\"CallDirection\":\"1\","
                + "\"RecordingStartedInGMT\":\"2026-12-01T10:00:00\"}").getAsJsonObject();
        server.store.list("recordings").add(rec);
        // Audio bytes stored under the same id as the recording, so the downloaded file can be
        // compared byte for byte.
        byte[] audio = {82, 73, 70, 70, 1, 2, 3};
        server.store.map("recording-audio").put("77", audio);

        FragmentActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new app.callrecording.CallRecordingFragment()).commitNow();
        RecyclerView list = recyclerIn(host.getWindow().getDecorView());
        // Each poll measures and lays out the list at 720 by 1280, because nothing else lays it
        // out in this test and a RecyclerView creates children only during layout.
        until(() -> { list.measure(0, 0); list.layout(0, 0, 720, 1280); return list.getChildCount() == 1; });
        View row = list.getChildAt(0);
        assertEquals("Ada Lovelace", ((TextView) row.findViewById(R.id.elapsedText)).getText().toString());

        // Clicking the player starts the download into the repository's file for id 77. The play
        // button becomes visible once it is done.
        row.findViewById(R.id.playerRoot).performClick();
        java.io.File file = recordings.RecordingRepository.getInstance().getRecordingFile(77);
        until(() -> file.exists() && row.findViewById(R.id.playButton).getVisibility() == View.VISIBLE);
        assertTrue(java.util.Arrays.equals(audio, java.nio.file.Files.readAllBytes(file.toPath())));
        row.findViewById(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ImageView play = row.findViewById(R.id.playButton);
        // While playing, the play button shows the pause drawable; the shadow reports which
        // resource the drawable came from.
        until(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.btn_voicemail_pause);
    }

    /** Another client's request to the stand-in server (the account's admin). */
    private static void adminRequest(String method, String path, String json) throws Exception
    {
        // The request goes over plain HttpURLConnection, outside the app's own clients, so it
        // reaches the server as another client would.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // setDoOutput allows a request body. Writing the body sends the request, and
        // getResponseCode waits for the answer, which must be 200.
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** A call dialled on the new-call screen, connected and talked for the given seconds, then ended from the in-call screen. */
    private ActivityController<InCallActivity> talk(String number, int seconds)
    {
        ActivityController<NewCallActivity> newCall = Robolectric.buildActivity(NewCallActivity.class).setup();
        ((TextView) newCall.get().findViewById(R.id.search_edit_text)).setText(number);
        newCall.get().findViewById(R.id.call_number_button).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<InCallActivity> inCall = Robolectric.buildActivity(InCallActivity.class, started(InCallActivity.class)).setup();
        // One wait covers both the engine's answer and the talk time: ANSWER_DELAY_MS alone for 0
        // seconds, ANSWER_DELAY_MS + 3000 ms for 3 seconds.
        ShadowLooper.idleMainLooper(TorsaRixEngine.ANSWER_DELAY_MS + seconds * 1000L, java.util.concurrent.TimeUnit.MILLISECONDS);
        inCall.get().findViewById(R.id.in_call_audio_end_button).performClick();
        ShadowLooper.idleMainLooper();
        // The screen finishes once the end button has taken effect.
        until(() -> inCall.get().isFinishing());
        return inCall;
    }

    @Test
    public void aCallOfTheSuccessfulLengthIsFollowedByTheRatePromptAndABadRatingsReasonIsSubmitted() throws Exception
    {
        // the host's wall clock does not move with the test's clock, so a successful call is one of 0 s here
        server.store.map("remoteConfig").put("production_MIN_DURATION_OF_SUCCESSFUL_CALL", "0");
        // fetchRemoteSettings returns once the remote config reads back 0 rather than the default
        // of 10.0.
        fetchRemoteSettings(() -> remoteconfig.RemoteConfigManager.getInstance().getDouble("MIN_DURATION_OF_SUCCESSFUL_CALL", 10.0, true) == 0);

        // A talk time of 0 seconds meets the threshold of 0 set above, so the rate prompt follows.
        talk("2025550166", 0);
        Intent prompt = started(com.solvidor.timetocall.rateThisCall.RateThisCallFeedbackActivity.class);
        ActivityController<?> rate = Robolectric.buildActivity(com.solvidor.timetocall.rateThisCall.RateThisCallFeedbackActivity.class, prompt).setup();
        // Dislike leads on to the feedback form.
        rate.get().findViewById(R.id.activity_rate_this_call_feedback_dislike).performClick();
        ActivityController<?> feedback = Robolectric.buildActivity(com.solvidor.timetocall.rateThisCall.FeedbackSubmitActivity.class,
                started(com.solvidor.timetocall.rateThisCall.FeedbackSubmitActivity.class)).setup();
        View submit = feedback.get().findViewById(R.id.activity_feedback_submit_submit_button);
        submit.performClick();
        // Submitting with no reason chosen keeps the form open.
        assertFalse(feedback.get().isFinishing());
        android.widget.CheckBox reason = firstOf(feedback.get().findViewById(R.id.activity_feedback_submit_issues), android.widget.CheckBox.class);
        assertEquals("the reasons read white on the form's dark background", android.graphics.Color.WHITE, reason.getCurrentTextColor());
        reason.performClick();
        // With one reason checked, the same submit finishes the form.
        submit.performClick();
        assertTrue(feedback.get().isFinishing());
    }

    private static <T extends View> T firstOf(View v, Class<T> type)
    {
        // Depth-first: the view itself is checked before its children, and children in index
        // order. Returns null when no view in the tree is of the type.
        if (type.isInstance(v))
        {
            return type.cast(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
        {
            T found = firstOf(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSecondCallAddedDuringACallIsMergedWithIt()
    {
        ActivityController<NewCallActivity> newCall = Robolectric.buildActivity(NewCallActivity.class).setup();
        ((TextView) newCall.get().findViewById(R.id.search_edit_text)).setText("2025550100");
        newCall.get().findViewById(R.id.call_number_button).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<InCallActivity> inCall = Robolectric.buildActivity(InCallActivity.class, started(InCallActivity.class)).setup();
        ShadowLooper.idleMainLooper(TorsaRixEngine.ANSWER_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);

        // Add call starts the contact chooser for a result. receiveResult then hands back the
        // picked number, as a user's choice would.
        inCall.get().findViewById(R.id.tv_in_call_add_call).performClick();
        Intent choose = started(com.solvidor.timetocall.ui.contacts.InCallChooseContactActivity.class);
        shadowOf(inCall.get()).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra("INTENT_PHONE_NUMBER", "2025550177"));
        // A second ANSWER_DELAY_MS lets the engine answer the added call.
        ShadowLooper.idleMainLooper(TorsaRixEngine.ANSWER_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, TorsaRixEngine.calls().size());
        assertTrue(TorsaRixEngine.calls().get(0).held);
        // The new call is kept by CallsManager as the waiting call while the first is held.
        assertNotNull(CallsManager.getInstance().getWaitingCall());

        inCall.get().findViewById(R.id.tv_in_call_merge_call).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(CallsManager.getInstance().getWaitingCall());
        // After the merge there is one active call with two participants, and the first call is no
        // longer held.
        assertEquals(2, CallsManager.getInstance().getActiveCall().getParticipants().size());
        assertFalse(TorsaRixEngine.calls().get(0).held);
        // The name line lists both numbers, the added one first.
        assertEquals("2025550177, +12025550100", ((TextView) inCall.get().findViewById(R.id.in_call_tv_name)).getText().toString());
    }

    @Test
    public void joiningAQueueTheServerNoLongerHasShowsTheErrorAndKeepsTheQueueLeft() throws Exception
    {
        server.store.list("callqueues:kit-101").clear(); // the server is shared by this class's tests
        // The admin creates queue 502 for account 2001 with agent kit-101, so the cleared list
        // holds just this one queue.
        adminRequest("POST", "/admin/callqueues", "{\"accountId\":\"2001\",\"queueId\":\"502\",\"name\":\"Support\",\"agents\":[\"kit-101\"]}");
        ActivityController<com.solvidor.timetocall.myCallQueues.MyCallQueuesActivity> screen =
                Robolectric.buildActivity(com.solvidor.timetocall.myCallQueues.MyCallQueuesActivity.class).setup();
        RecyclerView list = recyclerIn(screen.get().getWindow().getDecorView());
        until(() -> { list.measure(0, 0); list.layout(0, 0, 720, 1280); return list.getChildCount() == 1; });
        server.store.map("queue:2001/502").clear(); // the admin deletes the queue meanwhile

        // Tapping the switch tries to join the queue that was just deleted.
        list.getChildAt(0).findViewById(R.id.call_queue_switch).performClick();
        // Waits for a platform AlertDialog whose title is the generic error string.
        until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && app.getString(R.string.general_something_went_wrong)
                .equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        // The saved queue stays marked as not logged in after the failed join.
        assertFalse(com.solvidor.timetocall.Pref.getInstance().getMyCallQueues().get(0).getLoggedIn());
    }

    @Test
    public void theNetworkTestEndsAsAnUnsupportedEnvironmentWhereTheAppHasNoTestNumber()
    {
        Robolectric.buildActivity(com.solvidor.timetocall.nqt.NqtTestingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The screen ends with the unsupported-environment message in its dialog.
        assertEquals(app.getString(R.string.nqt_cancel_unsupported_environment),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A number dialled on the new-call screen and answered by the far end: its in-call screen. */
    private ActivityController<InCallActivity> connected(String number)
    {
        // Like talk, but stops at the far end's answer and returns the screen with the call in
        // progress.
        ActivityController<NewCallActivity> newCall = Robolectric.buildActivity(NewCallActivity.class).setup();
        ((TextView) newCall.get().findViewById(R.id.search_edit_text)).setText(number);
        newCall.get().findViewById(R.id.call_number_button).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<InCallActivity> inCall = Robolectric.buildActivity(InCallActivity.class, started(InCallActivity.class)).setup();
        ShadowLooper.idleMainLooper(TorsaRixEngine.ANSWER_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        return inCall;
    }

    @Test
    public void aCallAfterAnEndedCallTakesTheAudioFocusAgain()
    {
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        connected("2025550103").get().findViewById(R.id.in_call_audio_end_button).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the end tone plays out
        // The focus request made for the first call. Ending that call abandoned focus with the
        // same listener.
        org.robolectric.shadows.ShadowAudioManager.AudioFocusRequest first = shadowOf(audio).getLastAudioFocusRequest();
        assertSame(first.listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        connected("2025550104");
        // The second call makes a new request object but reuses the same listener, so focus is
        // requested again rather than left abandoned.
        assertNotSame(first, shadowOf(audio).getLastAudioFocusRequest());
        assertSame(first.listener, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    @Test
    public void aCallParkedFromTheInCallScreenShowsTheLotItWaitsInAndEnds()
    {
        ActivityController<InCallActivity> inCall = connected("2025550102");
        // Parking places a second engine call to PARK_CODE while the first call is held.
        inCall.get().findViewById(R.id.tv_in_cal_park).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TorsaRixEngine.PARK_CODE, TorsaRixEngine.calls().get(1).number);
        assertTrue(TorsaRixEngine.calls().get(0).held);

        // Once the engine answers the park call, parked() maps lot numbers to calls. The loop
        // keeps the lot holding +12025550102, or -1 when none does.
        ShadowLooper.idleMainLooper(TorsaRixEngine.ANSWER_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        long lot = -1;
        for (java.util.Map.Entry<Long, TorsaRixEngine.Call> parked : TorsaRixEngine.parked().entrySet())
        {
            lot = parked.getValue().number.equals("+12025550102") ? parked.getKey() : lot;
        }
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title is the park title string formatted with that lot number.
        assertEquals(app.getString(R.string.in_call_park_dialog_title, lot),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        // After REFUSE_DELAY_MS the engine holds no calls.
        ShadowLooper.idleMainLooper(TorsaRixEngine.REFUSE_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(TorsaRixEngine.calls().isEmpty());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(inCall.get().isFinishing());
    }

    @Test
    public void aCallerWhoHangsUpWhileBeingParkedIsReportedAndTheParkCallEnds()
    {
        ActivityController<InCallActivity> inCall = connected("2025550101");
        inCall.get().findViewById(R.id.tv_in_cal_park).performClick();
        ShadowLooper.idleMainLooper();
        // Call 0, the one being parked, is hung up from the far end during parking.
        TorsaRixEngine.remoteHangup(TorsaRixEngine.calls().get(0).id);
        ShadowLooper.idleMainLooper();

        // The failure shows in a custom toast, read through its custom_toast_text view.
        View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        assertEquals(app.getString(R.string.in_call_park_failed), ((TextView) toast.findViewById(R.id.custom_toast_text)).getText().toString());
        assertTrue(TorsaRixEngine.calls().isEmpty());
    }

    @Test
    public void theNetworkTestRunsOnTheProductionDashboardsTestNumberAndShowsEachResult()
    {
        // the dashboard environment (no REST client uses it) is production's, which has a test number;
        // the device's network takes the speed-test server NQT names to the stand-in server
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, "https://dashboard.example/");
        // torsarix.hosts maps the proxy's host and port onto the local server's port. It is
        // cleared in finally so later tests see no mapping.
        System.setProperty("torsarix.hosts", "sip-proxy.example:5060=127.0.0.1:" + server.port());
        try
        {
            ActivityController<com.solvidor.timetocall.nqt.NqtTestingActivity> testing =
                    Robolectric.buildActivity(com.solvidor.timetocall.nqt.NqtTestingActivity.class).setup();
            until(() -> testing.get().isFinishing());
            ActivityController<com.solvidor.timetocall.nqt.NQTResultsActivity> results = Robolectric.buildActivity(
                    com.solvidor.timetocall.nqt.NQTResultsActivity.class, started(com.solvidor.timetocall.nqt.NQTResultsActivity.class)).setup();

            assertEquals(app.getString(R.string.nqt_results_main_description_success),
                    ((TextView) results.get().findViewById(R.id.nqt_results_main_description)).getText().toString());
            // texts joins every text under the success section, one per line, so the checks can
            // use contains.
            String shown = texts(results.get().findViewById(R.id.nqt_results_success));
            assertTrue(shown, shown.contains("Reached sip-proxy.example:5060 in "));
            assertTrue(shown, shown.contains("Test call to +12025550199 placed"));
            // The toolbar's back icon is checked by the drawable resource it was made from.
            assertEquals(R.drawable.nqt_results_back, shadowOf(((androidx.appcompat.widget.Toolbar) results.get()
                    .findViewById(R.id.nqt_results_tool_bar)).getNavigationIcon()).getCreatedFromResId());
            results.get().onBackPressed(); // the user leaves the results: the app ends the test's session (else it stays, JVM-wide)
            results.pause().stop().destroy();
        }
        finally
        {
            // finally points the VBS environment back at the test server whatever the outcome,
            // since the environment lasts beyond this test.
            System.clearProperty("torsarix.hosts");
            RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, server.baseUrl() + "/");
        }
    }

    @Test
    public void aNetworkTestStillRunningWhenTheScreensTimerEndsShowsTheTimeout()
    {
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, "https://dashboard.example/");
        try
        {
            synchronized (TorsaRixEngine.class) // the engine's tests take longer than the screen's 200 s
            {
                Robolectric.buildActivity(com.solvidor.timetocall.nqt.NqtTestingActivity.class).setup();
                // Running the looper on by 200 seconds lets the screen's timer run out while the
                // test is still going.
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.SECONDS);
            }
            assertEquals(app.getString(R.string.nqt_cancel_timeout),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
        finally
        {
            // Puts back the environment set at the top of the test, pass or fail.
            RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, server.baseUrl() + "/");
        }
    }

    private static String texts(View v)
    {
        // Appends the view's own text and a newline when it is a TextView, then its children's
        // text depth-first; other views add only their descendants' text.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
        {
            sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** My call queues as the screen shows them, once loaded. */
    private static RecyclerView queues()
    {
        // A new screen is built on every call, so the queues are read again each time.
        ActivityController<com.solvidor.timetocall.myCallQueues.MyCallQueuesActivity> screen =
                Robolectric.buildActivity(com.solvidor.timetocall.myCallQueues.MyCallQueuesActivity.class).setup();
        RecyclerView list = recyclerIn(screen.get().getWindow().getDecorView());
        // Laid out by hand for the same reason as the recordings list: rows appear only after
        // layout.
        until(() -> { list.measure(0, 0); list.layout(0, 0, 720, 1280); return list.getChildCount() == 1; });
        return list;
    }

    private static boolean agentLoggedIn(String queue)
    {
        // Reads agent 101's loggedIn flag from the store's queue-agents map for account 2001. When
        // the entry is absent, the get returns null and the call throws NullPointerException.
        return ((com.google.gson.JsonObject) server.store.map("queue-agents:2001/" + queue).get("101")).get("loggedIn").getAsBoolean();
    }

    @Test
    public void aJoinedQueueIsShownJoinedWhenReopenedAndIsLeftOnTheServer() throws Exception
    {
        server.store.list("callqueues:kit-101").clear(); // the server is shared by this class's tests
        adminRequest("POST", "/admin/callqueues", "{\"accountId\":\"2001\",\"queueId\":\"503\",\"name\":\"Billing\",\"agents\":[\"kit-101\"]}");
        // Joins from the first row, then waits until the server marks the agent as logged in.
        queues().getChildAt(0).findViewById(R.id.call_queue_switch).performClick();
        until(() -> agentLoggedIn("503"));

        // A second screen shows the switch checked, read back after the join.
        androidx.appcompat.widget.SwitchCompat join = queues().getChildAt(0).findViewById(R.id.call_queue_switch);
        assertTrue(join.isChecked());
        join.performClick();
        // Leaving is checked both on the server and in the saved preferences.
        until(() -> !agentLoggedIn("503") && !com.solvidor.timetocall.Pref.getInstance().getMyCallQueues().get(0).getLoggedIn());
    }

    /** The in-call screen's transfer, then the number picked on the transfer-to screen: the engine's call, once transferred. */
    private TorsaRixEngine.Call transfer(ActivityController<InCallActivity> inCall, Intent toChooser, String number)
    {
        // The engine's call is read before the transfer, because the transfer ends the call on the
        // app's side.
        TorsaRixEngine.Call call = TorsaRixEngine.calls().get(0);
        // The chooser's result carries the picked number under INTENT_PHONE_NUMBER.
        shadowOf(inCall.get()).receiveResult(toChooser, android.app.Activity.RESULT_OK, new Intent().putExtra("INTENT_PHONE_NUMBER", number));
        ShadowLooper.idleMainLooper();
        assertNull(CallsManager.getInstance().getActiveCall());
        assertTrue(inCall.get().isFinishing());
        return call;
    }

    @Test
    public void aCallIsTransferredBlindFromTheTransferHelpAndToVoicemailFromTheTransferChoices()
    {
        ActivityController<InCallActivity> inCall = connected("2025550105");
        // The first transfer shows the help screen, not the choices.
        inCall.get().findViewById(R.id.tv_in_call_transfer).performClick();
        Intent helpIntent = started(com.solvidor.timetocall.calls.in_call.transfer.TransferHelpActivity.class);
        android.app.Activity help = launch(com.solvidor.timetocall.calls.in_call.transfer.TransferHelpActivity.class, helpIntent);
        RecyclerView rows = help.findViewById(R.id.transfer_help_recycler_view);
        assertEquals(app.getString(R.string.transfer_help_blind_transfer_title),
                ((TextView) rows.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        // The blind-transfer row sets the help screen's result. Passing that result back to the
        // in-call screen starts the chooser.
        rows.getChildAt(0).performClick();
        shadowOf(inCall.get()).receiveResult(helpIntent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        // The engine records the picked number as the transfer target.
        assertEquals("2025550177", transfer(inCall, started(com.solvidor.timetocall.ui.contacts.InCallChooseContactActivity.class), "2025550177").transferredTo);

        // the help was seen: the next transfer offers the choices, each row doing what it says
        inCall = connected("2025550106");
        inCall.get().findViewById(R.id.tv_in_call_transfer).performClick();
        // With the help seen, transfer shows a choices dialog. Position 2 is the voicemail row.
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View voicemail = choices.getAdapter().getView(2, null, choices);
        assertEquals("Transfer to voicemail", ((TextView) voicemail).getText().toString());
        choices.performItemClick(voicemail, 2, 2);
        // Transfer to voicemail puts ** before the picked number, so 103 becomes **103.
        assertEquals("**103", transfer(inCall, started(com.solvidor.timetocall.ui.contacts.InCallChooseContactActivity.class), "103").transferredTo);
    }

    @Test
    public void aNoteWrittenDuringACallIsSavedWithTheCallsTraceId()
    {
        ActivityController<InCallActivity> inCall = connected("2025550107");
        // The engine call's trace id is the key the note is stored under.
        String traceId = TorsaRixEngine.calls().get(0).traceId;
        inCall.get().findViewById(R.id.in_call_call_note_handle).performClick();
        // Running the looper on one second lets the drawer's slide finish before the note field is
        // used.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the drawer slides open
        ((TextView) inCall.get().findViewById(R.id.note_edit_text_area)).setText("Wants a quote");
        inCall.get().findViewById(R.id.in_call_call_note_done_button).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // kept under the call's id, with which the app's upload posts it
        until(() -> {
            // Each poll opens a new cursor by call id and closes it.
            try (Cursor note = new app.calllog.RecentCallsDbImpl(app).getNoteByCallId(traceId))
            {
                return note.getCount() == 1;
            }
        });
    }

    /** A ringing call's incoming screen, its pad's handle dragged by a finger to the target at that angle (0: right, counter-clockwise). */
    private static com.solvidor.timetocall.calls.IncomingCallActivity dragPadTo(double angle)
    {
        com.solvidor.timetocall.calls.IncomingCallActivity incoming = Robolectric.buildActivity(com.solvidor.timetocall.calls.IncomingCallActivity.class).setup().get();
        View pad = incoming.findViewById(R.id.incomingCallWidget);
        // The finger starts at the pad's center, and the target lies 0.38 of the pad's smaller
        // side away from it; a pad of 400 by 600 gives r = 152.
        float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f, r = Math.min(pad.getWidth(), pad.getHeight()) * 0.38f;
        // Screen y grows downward, so the sine is subtracted: an angle of π/2 gives (cx, cy − r),
        // straight up.
        float tx = cx + (float) Math.cos(angle) * r, ty = cy - (float) Math.sin(angle) * r;
        // Down at the center, a move to the target and an up there, the gesture of a finger.
        for (float[] e : new float[][] {{android.view.MotionEvent.ACTION_DOWN, cx, cy}, {android.view.MotionEvent.ACTION_MOVE, tx, ty}, {android.view.MotionEvent.ACTION_UP, tx, ty}})
        {
            // The arguments are downTime, eventTime, action, x, y and metaState, with both times
            // 0.
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, (int) e[0], e[1], e[2], 0));
        }
        ShadowLooper.idleMainLooper();
        return incoming;
    }

    @Test
    public void anIncomingCallRejectedWithAMessageSendsItToTheCaller()
    {
        TorsaRixEngine.incomingCall("6175550123", "Priya Shah");
        ShadowLooper.idleMainLooper();
        // π/2, straight up, opens the list of messages to reply with.
        dragPadTo(Math.PI / 2);
        ListView messages = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second message, at position 1.
        messages.performItemClick(messages.getAdapter().getView(1, null, messages), 1, 1);
        // The server's request log must hold a POST under /messages/ with the chosen text and the
        // caller's number in +1 form.
        until(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /messages/") && r.contains("call you right back") && r.contains("+16175550123")));
        assertTrue(TorsaRixEngine.calls().isEmpty());
    }

    @Test
    public void anIncomingCallPutOffWithRemindMeLaterIsRemindedWhenDue() throws Exception
    {
        TorsaRixEngine.incomingCall("6175550124", "Priya Shah");
        ShadowLooper.idleMainLooper();
        callService(); // its receiver rejects the call
        // 3π/2, straight down, puts the call off; the dialog's positive button confirms the
        // reminder.
        dragPadTo(3 * Math.PI / 2);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TorsaRixEngine.calls().isEmpty());

        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
        // The reminder is due 15 minutes from now, 15 × 60 000 = 900 000 ms, give or take one
        // second.
        assertEquals(android.os.SystemClock.elapsedRealtime() + 15 * 60_000, due.getTriggerAtMs(), 1000);
        alarms.fireAlarm(due);
        ShadowLooper.idleMainLooper();
        boolean reminded = false;
        for (Notification n : shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications())
        {
            // Any posted notification whose text names the caller counts as the reminder.
            reminded |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Priya Shah");
        }
        assertTrue(reminded);
    }

    @Test
    public void withDataCallingOffInCallSettingsACallIsDialledThroughTheServersAccessNumber()
    {
        // With the telephony feature and the CALL_PHONE permission, the device itself can place
        // the call.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        com.solvidor.timetocall.settings.SettingsActivity settings = Robolectric.buildActivity(com.solvidor.timetocall.settings.SettingsActivity.class).setup().get();
        settings.findViewById(R.id.call_settings).performClick();
        ShadowLooper.idleMainLooper();
        // This toggle turns data calling off, so the dial below goes through the device.
        settings.findViewById(R.id.data_calling_toggle_btn).performClick();

        ActivityController<NewCallActivity> newCall = Robolectric.buildActivity(NewCallActivity.class).setup();
        ((TextView) newCall.get().findViewById(R.id.search_edit_text)).setText("5125550136");
        newCall.get().findViewById(R.id.call_number_button).performClick();
        // DialThroughActivity is launched from the intent the app started, and it places the
        // device call.
        launch(com.solvidor.timetocall.activities.DialThroughActivity.class, started(com.solvidor.timetocall.activities.DialThroughActivity.class));
        Intent[] dialled = new Intent[1];
        // Each poll drains the started activities and keeps the last ACTION_CALL among them.
        until(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity())
            {
                dialled[0] = Intent.ACTION_CALL.equals(next.getAction()) ? next : dialled[0];
            }
            return dialled[0] != null;
        });
        // The dialled tel: URI holds the first key of the store's dialthrough map.
        assertEquals("tel:" + server.store.map("dialthrough").keySet().iterator().next(), dialled[0].getDataString());
        // The engine got no call, because the call went out through the device.
        assertTrue(TorsaRixEngine.calls().isEmpty());
    }

    /** A completed call's report that the engine sent before the process first starts call quality (e.g. at sign-out) is kept and predicted with. */
    @Test
    public void aCallReportHeldWhenCallQualityStartsIsKept() throws Exception
    {
        // Seconds rather than milliseconds, the unit in which SIGACCEPTTSTAMP appears in the
        // prediction request.
        long accepted = System.currentTimeMillis() / 1000;
        // The report is set before JalvoToManager's first getInstance below, so it is already held
        // when call quality starts.
        CallsManager.getInstance().getTelemetryData().setValue(new JSONObject().put("SIGENDSIPCAUSE", 200)
                .put("MOBILECONNECTIONTYPE", "3G").put("SIGACCEPTTSTAMP", accepted).put("AUDIO_MOS_CALL", 4.1));
        JalvoToManager.getInstance();
        // The prediction request keys the MOS by the accept timestamp, in the form
        // {"<accepted>":{"mos":4.1}}.
        until("the prediction asked with the call", () -> server.requests().toString().contains("\"" + accepted + "\":{\"mos\":4.1}"));
    }
}
