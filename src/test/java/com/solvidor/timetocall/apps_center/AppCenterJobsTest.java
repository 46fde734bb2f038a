/*
 * Drives the App Center end to end under Robolectric. Before each test a new server is started and
 * the permissions are reset. Each test then signs in and, in most tests, runs the catalog worker
 * on the calling thread before building the screen it checks: the apps tab, an app's card, the
 * request dialog, My Apps with its Cordova page, or the note editor. The checks read what the
 * screen shows, what the server's store recorded, or what the AppCenterManager and
 * AppCenterCatalog singletons now hold. Workers get parameters whose executors run tasks inline,
 * and the main looper is idled after each step so work posted to the UI thread has landed. Where
 * an effect may still be pending, until polls for it instead of asserting at once.
 */
package com.solvidor.timetocall.apps_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.DelegatingWorkerFactory;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterCatalog;
import com.solvidor.timetocall.apps_center.app_center_manager.AppLocation;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.apps_center.app_center_manager.CatalogRequestWorker;
import com.solvidor.calls.internal.notes.NotesSyncManagers.UpdloadSyncManager.NotesUploadWorker;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.timetocall.apps_center.call_notes.NoteEditActivity;
import com.solvidor.timetocall.apps_center.card.ValnoRiaCardViewActivity;
import com.solvidor.timetocall.apps_center.ml.AppCenterMLRecommendedAppsWorker;
import com.vocalocity.Administration.R;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import account.AccountDataSync;
import app.calllog.RecentCallsDbImpl;
import account.ValnoRiaPermissionManager;
import app.cordova.callbacks.ShadowServiceWorkerController;
import app.valnoria.myapps.MyAppsFragment;
import apps.center.tab.AppsTabFragment;
import kotlinx.coroutines.Dispatchers;
import lanvorix.LanvoRixViewModel;
import stubserver.AppCenterHandlers;
import stubserver.ShellHandlers;

/** The App Center as a signed-in user meets it: the apps tab from the server's catalog, an app's card, a request, recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceWorkerController.class, app.cordova.callbacks.ShadowPageWebView.class})
public class AppCenterJobsTest extends JobTestBase
{

    @Before
    public void newServer()
    {
        // Stopping comes first so a server left from the previous test is gone before the new one
        // starts. Later assertions read the first entry of a server list, such as REQUESTS or
        // notes, and expect a size of 1, so each test needs the store as a new server holds it.
        stopServer();
        startServer();
        // Each test signs in as after a sign-out, which resets the app permissions.
        ValnoRiaPermissionManager.reset();
    }

    /** Signs in, loads the App Center and runs the catalog request as WorkManager would. */
    private void signInAndLoadCatalog()
    {
        signIn(); // the app's start after sign-in loads the App Center
        // The catalog worker runs here synchronously, not scheduled, so the test does not wait on
        // WorkManager. A result other than success fails the test before any screen reads the
        // catalog.
        assertEquals(ListenableWorker.Result.success(), new CatalogRequestWorker(RuntimeEnvironment.getApplication(), parameters()).doWork());
        // Whatever the worker posted to the main thread runs now, before the caller builds screens
        // that read the catalog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What WorkManager hands a worker, running on this thread. */
    private static WorkerParameters parameters()
    {
        // A task handed to this executor runs on the thread that submits it, so the background
        // executor and the task executor below both finish their work before doWork returns.
        Executor direct = Runnable::run;
        // Arguments in order: a random work id, empty input data, no tags, default runtime extras,
        // run attempt 0 and generation 0, the inline executor, the unconfined coroutine
        // dispatcher, a task executor over the same inline executor, a delegating worker factory,
        // and null for the progress and foreground updaters.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.getUnconfined(),
                new WorkManagerTaskExecutor(direct), new DelegatingWorkerFactory(), null, null);
    }

    // Depth-first pre-order search: the view is checked before its children, and children in index
    // order, so the result is the first match in layout order. Returns null when no view in the
    // tree is of the type.
    private static <T extends View> T first(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text)
    {
        // contentEquals compares the whole CharSequence, so styled text matches but a text that
        // only contains the string does not. The match is the TextView itself, which is why
        // callers climb getParent to reach the row or tile around it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAppsTabListsTheServerCatalogAndAnAppCardShowsItsDetails()
    {
        signInAndLoadCatalog();

        // A bare AppCompatActivity hosts the fragment, and commitNow attaches it synchronously.
        // The looper idle that follows lets the list fill in before the tree is searched.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppsTabFragment tab = new AppsTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The free notes app heads the list; a paid app is there once the catalog names it for the user's locale.
        assertTrue(withText(tab.requireView(), "Call Notes") != null);
        // The search term is set before CRM Connect is looked up, so the row is found in the list
        // as filtered by "crm".
        tab.onSearchTermChanged("crm");
        shadowOf(Looper.getMainLooper()).idle();
        View crm = withText(tab.requireView(), "CRM Connect");
        assertTrue(crm != null);

        ((View) crm.getParent().getParent()).performClick();
        // The click, made on the view two levels above the title text, makes the host start the
        // card screen. getNextStartedActivity hands back that intent, which launch opens so the
        // card's fields can be read.
        Intent card = shadowOf(host).getNextStartedActivity();
        ValnoRiaCardViewActivity cardActivity = launch(ValnoRiaCardViewActivity.class, card);
        TextView title = cardActivity.findViewById(R.id.apps_center_card_view_activity_title);
        TextView overview = cardActivity.findViewById(R.id.apps_center_card_view_activity_overview);
        assertEquals("CRM Connect", title.getText().toString());
        // contains rather than equals, so the overview passes even when other text surrounds this
        // sentence.
        assertTrue(overview.getText().toString().contains("See the caller's CRM record during calls."));
    }

    @Test
    public void aRequestForAnAppReachesTheServer()
    {
        signInAndLoadCatalog();

        // EXTRA_APP_ID carries the app id. For this catalog the id is the same string as the app's
        // displayed name.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ValnoRiaRequestThisAppActivity.class)
                .putExtra("EXTRA_APP_ID", "CRM Connect");
        ValnoRiaRequestThisAppActivity activity = launch(ValnoRiaRequestThisAppActivity.class, request);
        // Opening the activity shows its input dialog, and the test takes the most recent dialog
        // to be that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_edit_text)).setText("For our sales team");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The store is read only once the activity has finished, so the request has had its chance
        // to reach the server first.
        until(activity::isFinishing);
        @SuppressWarnings("unchecked")
        Map<String, String> recorded = (Map<String, String>) server.store.list(AppCenterHandlers.REQUESTS).get(0);
        assertEquals("CRM Connect", recorded.get("app"));
        assertEquals("For our sales team", recorded.get("message"));
        // Besides the app and the message, the recorded request carries the id of the signed-in
        // account.
        assertEquals("2001", recorded.get("account"));
    }

    @Test
    public void anAppsCallDetailsPageIsTheOneItsConfigNames()
    {
        ((com.google.gson.JsonObject) server.store.map(AppCenterHandlers.APP_CONFIG).get("9101")).add("CRM Connect", com.google.gson.JsonParser.parseString(
                "{\"appId\":\"CRM Connect\",\"name\":\"CRM Connect\",\"plugins\":{"
                + "\"callLogView\":{\"mobileUiSettings\":{\"relativePath\":\"crm-connect/details.html\"}}}}"));
        // The config entry is put under account 9101 in the store before signing in, so the
        // catalog load that follows reads it.
        signInAndLoadCatalog();

        // Polled with until, because the path may be filled in after the worker returns. The value
        // must be exactly the relativePath found under the callLogView plugin's mobileUiSettings.
        until(() -> "crm-connect/details.html".equals(AppCenterCatalog.Companion.getInstance().getRelativePath("CRM Connect", AppLocation.CALL_LOG_VIEW)));
    }

    @Test
    public void recommendationsFromTheServerFillTheRecommendedCategory()
    {
        signInAndLoadCatalog();

        // The recommendations worker runs the same way as the catalog worker, after the catalog
        // has loaded.
        assertEquals(ListenableWorker.Result.success(),
                new AppCenterMLRecommendedAppsWorker(RuntimeEnvironment.getApplication(), parameters()).doWork());

        // The ids are collected, not the data objects, so the list prints readably as the failure
        // message of the checks below.
        List<String> recommended = new ArrayList<>();
        for (AppCenterApplicationData app : AppCenterManager.getInstance().getAppsByCategory(AppCenterApplicationData.AppCenterCategory.RECOMMENDED_FOR_YOU))
        {
            recommended.add(app.getAppId());
        }
        // The server recommends every catalog app the account has not asked for; the tab keeps those of the user's locale.
        assertTrue(recommended.toString(), recommended.contains("CRM Connect"));
        assertTrue(recommended.toString(), !recommended.contains("Business Number Inbox"));
    }

    @Test
    public void myAppsShowsTheAppsTheServerGrantsAndOpensAnExternalAppsPage() throws Exception
    {
        signInAndLoadCatalog();
        // Waits until the catalog knows CRM Connect's APPS_VIEW page, which the container screen
        // opens below.
        until(() -> AppCenterCatalog.Companion.getInstance().getRelativePath("CRM Connect", AppLocation.APPS_VIEW) != null);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyAppsFragment myApps = new MyAppsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, myApps).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The server's apps/permissions grant the account Call Notes and CRM Connect, and nothing else.
        assertTrue(withText(myApps.requireView(), "Call Notes") != null);
        assertTrue(withText(myApps.requireView(), "Voicemail Transcription") == null);
        View crm = withText(myApps.requireView(), "CRM Connect");
        ((View) crm.getParent()).findViewById(R.id.apps_center_tile_view_icon_card).performClick();

        // Tapping the tile's icon card makes the host start the container screen; launch then
        // opens it from that intent.
        Intent open = shadowOf(host).getNextStartedActivity();
        AppCompatActivity container = launch(ValnoRiaAppFragmentContainerActivity.class, open);
        // The page named by the server's app config, in Cordova's web view.
        WebView page = first(container.getWindow().getDecorView(), WebView.class);
        // The WebView is found by type anywhere in the window. The shadow then reports the last
        // URL the page loaded.
        assertEquals("file:///android_asset/www/apps/crm-connect/index.html", shadowOf(page).getLastLoadedUrl());

        // The page's own calls through Cordova's bridge: it asks for the app's context and gets the signed-in
        // account, then says it is ready and the app shows it.
        JsPromptResult secret = new JsPromptResult(result -> { });
        // Cordova's bridge hands out its secret through a JS prompt: answering a "gap_init:0"
        // prompt fills the JsPromptResult with the number that every exec call must then present.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), "", "gap_init:0", secret);
        // _cordovaNative is the name under which the Java bridge object is registered in the
        // WebView.
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
        // exec's arguments are the secret, the plugin service, its action, a callback id, and a
        // JSON array whose only element is the message, itself a JSON string with its own
        // escaping.
        bridge.exec(Integer.parseInt(secret.getStringResult()), "MFOCordovaPlugin", "postMessage", "MFOCordovaPlugin1", "[\"{\\\"eventId\\\":\\\"e1\\\",\\\"event\\\":\\\"MFOAppInitialize\\\"}\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowPageWebView, one of this class's configured shadows, records the messages the app
        // posts to the page.
        List<String> got = ((app.cordova.callbacks.ShadowPageWebView) org.robolectric.shadow.api.Shadow.extract(page)).getPostedMessages();
        // Exactly one reply is expected. It is matched to the request by eventId e1 and carries
        // the signed-in login as username.
        assertTrue(got.toString(), got.size() == 1 && got.get(0).contains("\"eventId\":\"e1\"") && got.get(0).contains("\"username\":\"" + ShellHandlers.LOGIN + "\""));
        // After MFOAppInitialize the page is still hidden; it becomes shown only on MFOAppReady
        // below.
        assertFalse(page.isShown());
        bridge.exec(Integer.parseInt(secret.getStringResult()), "MFOCordovaPlugin", "postMessage", "MFOCordovaPlugin2", "[\"{\\\"eventId\\\":\\\"e2\\\",\\\"event\\\":\\\"MFOAppReady\\\"}\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isShown());
    }

    @Test
    public void aMyAppsTileShowsTheAppsIconAndNoBadgeForAnAppSeenBefore()
    {
        signInAndLoadCatalog();
        // The tile is built only for a permitted app, so the test first waits for the permission.
        until(() -> AppCenterManager.getInstance().isAppPermitted("CRM Connect"));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyAppsFragment myApps = new MyAppsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, myApps).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The tile is the parent of its title text, and it holds the icon and the badge by id.
        View tile = (View) withText(myApps.requireView(), "CRM Connect").getParent();
        ImageView icon = tile.findViewById(R.id.apps_center_tile_view_icon);
        assertTrue(icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
        // GONE rather than INVISIBLE: for an app seen before, the badge takes no space in the
        // tile.
        assertEquals(View.GONE, tile.findViewById(R.id.apps_center_tile_view_badge).getVisibility());
    }

    @Test
    public void anAppGrantedLaterIsMarkedNewForTheAppCenterBadge()
    {
        signInAndLoadCatalog();
        until(() -> AppCenterManager.getInstance().isAppPermitted("CRM Connect"));
        // The LiveData holds the ids marked new. Right after sign-in it may still be null, or it
        // lacks CRM Connect, which the account already had.
        List<String> initial = AppCenterManager.getInstance().getAppIdsLiveData().getValue();
        assertTrue(String.valueOf(initial), initial == null || !initial.contains("CRM Connect"));

        // The admin grants one more app on the server; the app syncs the permissions when it comes to the foreground.
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) server.store.map("accounts").get(ShellHandlers.LOGIN);
        @SuppressWarnings("unchecked")
        Map<String, Boolean> permissions = (Map<String, Boolean>) account.get("appPermissions");
        permissions.put("Voicemail Transcription", true);
        // sync stands for the foreground sync and fetches the permissions again, now including the
        // new grant.
        AccountDataSync.sync();

        until(() -> {
            List<String> badged = AppCenterManager.getInstance().getAppIdsLiveData().getValue();
            return badged != null && badged.contains("Voicemail Transcription");
        });
        // Only the newly granted app is marked. getValue cannot be null here, because the wait
        // above already saw a list.
        assertFalse(AppCenterManager.getInstance().getAppIdsLiveData().getValue().contains("CRM Connect"));
    }

    @Test
    public void aNoteWrittenInTheCallNotesAppIsUploaded()
    {
        signInAndLoadCatalog();
        RecentCallsDbImpl notes = new RecentCallsDbImpl(RuntimeEnvironment.getApplication());
        // The table starts empty, as on a new install (the database helper outlives a test here).
        notes.clearAll();

        // setup takes the activity through create, start and resume, and the idle lets the
        // editor's fragment settle before the text is typed.
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.note_edit_text_area)).setText("Call Dana back about the renewal");
        // Saving through the menu item stores the note with status CREATED, and the wait confirms
        // that row exists before the upload worker runs.
        shadowOf(edit).clickMenuItem(R.id.action_note_save);
        until(() -> notes.getNotesByStatus(LanvoRixManager.eNoteSyncStatus.CREATED).getCount() > 0);

        // The upload the app queues, run as WorkManager would.
        assertEquals(ListenableWorker.Result.success(), new NotesUploadWorker(RuntimeEnvironment.getApplication(), parameters()).doWork());
        // Exactly one note reached the server, the one just typed.
        assertEquals(1, server.store.list("notes").size());
        assertTrue(server.store.list("notes").get(0).toString().contains("Call Dana back about the renewal"));
    }

    @Test
    public void aNoteLeftAtOnceIsStoredWithoutACrash()
    {
        signIn();
        // A one-element array lets the lambda below record a throwable for the assertion at the
        // end.
        Throwable[] crash = new Throwable[1];
        // This replaces the JVM's default handler, so an uncaught exception on any thread is
        // captured instead of being lost off the test thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        ActivityController<NoteEditActivity> edit = Robolectric.buildActivity(NoteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class)).setup();
        // The view model is taken from the note fragment's own store, so it is the same instance
        // the fragment saves through.
        LanvoRixViewModel note = new ViewModelProvider(edit.get().getSupportFragmentManager()
                .findFragmentById(R.id.call_note_edit_fragment)).get(LanvoRixViewModel.class);
        ((EditText) edit.get().findViewById(R.id.note_edit_text_area)).setText("Send Dana the contract");
        // Leaving saves the note (onPause) and clears the screen's view model (onDestroy); the insert waits for the
        // database until the screen is gone.
        SQLiteDatabase db = ((SQLiteCursor) new RecentCallsDbImpl(edit.get()).getAllNotes(false).getWrappedCursor()).getDatabase();
        // The open transaction on that database holds the insert back while the activity pauses,
        // stops and is destroyed.
        db.beginTransaction();
        edit.pause().stop().destroy();
        // Ending the transaction lets the held insert go ahead only after onDestroy has cleared
        // the view model.
        db.endTransaction();
        // Stops at whichever comes first: a crash, or the saved note getting its row id.
        // assertNull then fails only when a crash came first.
        until(() -> crash[0] != null || (note.getNoteData() != null && note.getNoteData().getRowId() != null));
        assertNull(crash[0]);
    }
}
