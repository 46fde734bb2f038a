/*
 * Drives the contacts screens against the test server and checks both what they show and what the
 * server's store and the local contact store hold. Nearly every test first calls syncDirectory. It
 * installs an account proxy, points Retrofit at the server, and blocks until the sync manager has
 * finished. The view helpers walk view trees: row() lays a list out at a fixed size and finds the
 * attached child whose visible texts include a name. Screens started by clicks are taken from the
 * started-intent queue and launched by hand, with the calling activity set where a result must
 * come back.
 */
package com.solvidor.timetocall.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solvidor.api.account.IAccountData;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.contacts.editor.ContactEditorActivity;
import com.vocalocity.Administration.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.account.InfrastructureManager;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsTabFragment;
import com.solvidor.contacts.Writer;
import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;
import contacts2.Availability;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import contacts2.SyncState;
import device.DeviceContactsProvider;

/**
 * The contacts screens on the company directory the stand-in server seeds (Avery Stone 102, Blake
 * Moreno 103, Casey Nguyen 104): the contacts tab lists it after the app's sync, and a tapped row
 * opens the contact's details; a favorite marked there and a
 * contact added and edited in the editor reach the server and the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensJobTest extends JobTestBase {

    /**
     * An Otto subscriber whose latch opens on the first ContactSyncFinish posted on the bus. A new
     * instance is used for each wait, because a latch cannot be reset.
     */
    public static class SyncDone {
        /**
         * A count of one, so a single finish event releases the waiting thread.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onFinish(SyncContactsManager.ContactSyncFinish event) {
            latch.countDown();
        }
    }

    private static void syncDirectory() throws InterruptedException {
        // The proxy answers only the four methods named in the switch. Any other method returns
        // false if it returns boolean, and null otherwise.
        InfrastructureManager.getInstance().setAccountData((IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(),
                new Class<?>[]{IAccountData.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isLoggedIn": return true;
                        case "getAccessToken": return "token-1";
                        case "getAccountId": return "2001";
                        case "getLocaleString": return "US";
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        // A trailing slash is added because a Retrofit base URL must end in one.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        SyncDone done = new SyncDone();
        // The subscriber is registered before sync() so that a quickly posted finish is not
        // missed.
        AppSingleton.getInstance().getBus().register(done);
        SyncContactsManager.getInstance().sync();
        // Waits up to 20 seconds, and a false return fails the test with "sync finished".
        assertTrue("sync finished", done.latch.await(20, TimeUnit.SECONDS));
        // Unregistered so later finish events do not reach a subscriber whose latch is already
        // open.
        AppSingleton.getInstance().getBus().unregister(done);
        // the finish heard may be an earlier sync's: this one is done once none runs or waits
        until("syncs done", () -> !SyncContactsManager.getInstance().isSyncInProgress());
    }

    /** Runs the main looper until the condition holds (the lists load on loader threads). */
    private static List<String> texts(View view) {
        // Collects text depth-first from every visible TextView with non-empty text. A view that
        // is not VISIBLE is skipped together with its whole subtree, so labels hidden inside a row
        // never match.
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static RecyclerView list(View root) {
        // A depth-first search that returns the first RecyclerView found, counting the root
        // itself, or null if there is none.
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String name) {
        // Measures and lays out at a fixed 720×1280 so the list binds the rows that fit. Only
        // attached children are searched, so a name whose row is not laid out gives null. The
        // index-bar test relies on this.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first child whose texts include the name exactly. Duplicates after it
            // are never reached.
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** The details screen the activity opened, with its visible texts. */
    private static List<String> openedDetails(AppCompatActivity activity) {
        // Takes the next intent the activity started. It is consumed, so a later call sees the one
        // after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen was opened", next);
        // The intent must target the details activity before it is launched. A mismatch fails the
        // test here rather than later.
        assertEquals(ContactDetailsActivity.class.getName(), next.getComponent().getClassName());
        ContactDetailsActivity details = launch(ContactDetailsActivity.class, next);
        return texts(details.getWindow().getDecorView());
    }

    @Test
    public void contactsTabListsTheDirectoryAndOpensDetails() throws Exception {
        syncDirectory();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Shows all contacts. commitNow makes the fragment's view exist on the next line.
        ContactsTabFragment tab = ContactsTabFragment.newInstance(EnumSet.of(ContactsListFragment.DisplayedContacts.ALL));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = list(tab.getView());
        // Rows load away from the main thread, so the test waits for one directory name before
        // checking another.
        until("directory listed", () -> row(list, "Casey Nguyen") != null);
        assertNotNull(row(list, "Avery Stone"));

        row(list, "Casey Nguyen").performClick();
        List<String> details = openedDetails(host);
        // The details screen must show both the tapped contact's name and the extension 104.
        assertTrue(details.toString(), details.contains("Casey Nguyen") && details.contains("104"));
    }

    @Test
    public void touchingALetterOnTheIndexBarScrollsToThatLettersContacts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContactsProvider.install();
        // There are eighteen phone contacts, one for each of the letters A to V except C, O, Q and
        // U. Their numbers run from +15555550200 to +15555550217, and together they push the S
        // name below the first screen of rows.
        String[] names = {"Abe Adams", "Ben Brown", "Dee Dunn", "Eve Ellis", "Fay Ford", "Gus Gray", "Hal Hart", "Ivy Irwin",
                "Jo Jones", "Kim King", "Lou Lane", "Max Moss", "Ned Nash", "Pat Page", "Rex Reed", "Sue Stone", "Tom Todd", "Val Vance"};
        for (int i = 0; i < names.length; i++) {
            DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "index" + i, names[i], "+15555550" + (200 + i));
        }
        syncDirectory();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContactsTabFragment tab = ContactsTabFragment.newInstance(EnumSet.of(ContactsListFragment.DisplayedContacts.ALL));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = list(tab.getView());
        until("listed", () -> row(list, "Abe Adams") != null && row(list, "Avery Stone") != null);
        // Before the touch, the S contact is not among the laid-out rows.
        assertNull(row(list, "Sue Stone"));

        // a finger on the bar's S, at the right edge over the rows
        List<Object> letters = java.util.Arrays.asList(((android.widget.SectionIndexer) list.getAdapter()).getSections());
        // Targets the middle of S's band, assuming the bar splits the list height evenly among the
        // sections. For example, with 20 sections on a 1280-pixel list and S at index 15, y = 1280
        // × 15.5 / 20 = 992.
        float y = list.getHeight() * (letters.indexOf("S") + 0.5f) / letters.size();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down, then up, at four pixels from the right edge, both with the same timestamp. The
            // bar must consume them, since the last assertion checks that the row underneath did
            // not open.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, list.getWidth() - 4, y, 0));
        }
        // Lets the scroll run before row() lays the list out again.
        ShadowLooper.idleMainLooper();
        // The failure message includes the adapter's start position for S, to help tell a wrong
        // scroll from a wrong section.
        assertNotNull("S starts at row " + ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection(letters.indexOf("S")),
                row(list, "Sue Stone"));
        // Scrolled far enough that the first A row is no longer laid out.
        assertNull(row(list, "Abe Adams"));
        assertNull("the row under the bar was not opened", shadowOf(host).getNextStartedActivity());
    }

    /** The status a presence badge shows: the drawable of its front image. */
    private static int presence(View avatar) {
        // Child 1 of the badge is read as its front image. A hidden badge or an empty image gives
        // 0, which no resource id equals, so until keeps waiting.
        ViewGroup badge = avatar.findViewById(R.id.presence_view);
        android.graphics.drawable.Drawable front = ((android.widget.ImageView) badge.getChildAt(1)).getDrawable();
        return badge.getVisibility() != View.VISIBLE || front == null ? 0 : shadowOf(front).getCreatedFromResId();
    }

    @Test
    public void colleaguesPresenceAndInitialsShowInTheListAndOnTheirDetails() throws Exception {
        // the call dashboard (stand-in): Blake on a call, Casey in do-not-disturb, Avery available
        signIn();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        syncDirectory();
        ContactsTabFragment tab = ContactsTabFragment.newInstance(EnumSet.of(ContactsListFragment.DisplayedContacts.ALL));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = list(tab.getView());
        // All three badges are awaited together, since presence arrives apart from the directory
        // rows.
        until("presence shown", () -> row(list, "Casey Nguyen") != null
                && presence(row(list, "Blake Moreno")) == R.drawable.ic_presence_busy_white_border
                && presence(row(list, "Casey Nguyen")) == R.drawable.ic_presence_unavailable_white_border
                && presence(row(list, "Avery Stone")) == R.drawable.ic_presence_available_white_border);
        // The avatar shows the contact's initials next to the badge.
        assertTrue(texts(row(list, "Blake Moreno")).contains("BM"));

        row(list, "Blake Moreno").performClick();
        ContactDetailsActivity details = launch(ContactDetailsActivity.class, shadowOf(host).getNextStartedActivity());
        // The details screen shows the same busy badge as the list row once its presence arrives.
        until("busy on the details", () -> presence(details.findViewById(R.id.avatar_view)) == R.drawable.ic_presence_busy_white_border);
        assertTrue(texts(details.findViewById(R.id.avatar_view)).contains("BM"));

        // the list leaves the window and comes back (as rows scrolled off and back do), then Blake's call ends
        ViewGroup content = host.findViewById(android.R.id.content);
        // Removing and re-adding the list's view detaches and reattaches every row. The badge must
        // still update after that.
        content.removeView(tab.getView());
        content.addView(tab.getView());
        // Removing entry 103 from the presence map ends that call. The old value is kept so it can
        // be put back.
        Object onCall = server.store.map("presence").remove("103");
        // Starts fetching presence again so the changed map is read.
        presence.PresenceManager.getInstance().startFetching();
        until("available again", () -> presence(row(list, "Blake Moreno")) == R.drawable.ic_presence_available_white_border);
        // Restores the entry removed above.
        server.store.map("presence").put("103", onCall);
    }

    @Test
    public void messageAndCallOnAColleaguesDetailsOpenTheChatAndTheCall() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // The test grants the microphone permission and supplies media info, which the call relies
        // on to play its tones.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the call tones play through the device's media player
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        syncDirectory();
        // signed in with the calls service started, as the main screen starts it
        InfrastructureManager.getInstance().setAccountData(account.AccountManager.getInstance().getSession());
        // Registration is awaited before the call button is tapped.
        app.calls.dispatch.CallsDispatcher.startCallsService("test");
        until("registered", () -> com.solvidor.calls.CallsManager.getInstance().isRegistered());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opens details for the directory contact with hash cab-3003, read from the local store
        // that the sync filled.
        ContactDetailsActivity.startWithContact(host, new Reader(application).getContactByContactHash("cab-3003"));
        ContactDetailsActivity details = launch(ContactDetailsActivity.class, shadowOf(host).getNextStartedActivity());

        details.findViewById(R.id.message_button).performClick();
        // The conversation screen is started through the application context, so its intent is
        // read from the application's shadow.
        Intent chat = shadowOf(application).getNextStartedActivity();
        assertEquals(com.solvidor.timetocall.messaging.inconversation.InConversationActivity.class.getName(), chat.getComponent().getClassName());

        details.findViewById(R.id.call_button).performClick();
        // Idles so the call is placed before the started intent and the engine's call list are
        // read.
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(application).getNextStartedActivity();
        assertEquals(com.solvidor.timetocall.calls.in_call.InCallActivity.class.getName(), call.getComponent().getClassName());
        // The engine's first call dials 103, the number of contact cab-3003.
        assertEquals("103", torsarix.TorsaRixEngine.calls().get(0).number);
        // Hangs the call up from the far end so that no call outlives the test.
        torsarix.TorsaRixEngine.remoteHangup(torsarix.TorsaRixEngine.calls().get(0).id);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void favoriteFromDetailsReachesTheServerAndIsRemovedAgain() throws Exception {
        syncDirectory();
        Reader reader = new Reader(RuntimeEnvironment.getApplication());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContactDetailsActivity.startWithContact(host, reader.getContactByContactHash("cab-3003"));
        // The details activity is built directly from the intent that startWithContact queued on
        // the host.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // The first tap must show up in three places: the server's favorites map for account 2001,
        // the local store, and the full star.
        details.findViewById(R.id.contact_details_favorite_icn).performClick();
        // the screen shows the full star once it has reloaded the contact (the next tap toggles that state)
        until("marked a favorite", () -> Boolean.TRUE.equals(server.store.map("contacts.fav.2001").get("cab-3003"))
                && reader.getContactByContactHash("cab-3003").isFavorite() && star(details) == R.drawable.ic_rate_star_full);

        // The second tap clears the server flag, the local favorite and the star.
        details.findViewById(R.id.contact_details_favorite_icn).performClick();
        until("unmarked", () -> !Boolean.TRUE.equals(server.store.map("contacts.fav.2001").get("cab-3003"))
                && !reader.getContactByContactHash("cab-3003").isFavorite() && star(details) == R.drawable.ic_rate_star_empty);
    }

    private static int star(ContactDetailsActivity details) {
        // Returns the resource id the star's current drawable was created from, as recorded by its
        // shadow.
        return shadowOf(((android.widget.ImageView) details.findViewById(R.id.contact_details_favorite_icn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void contactAddedAndEditedInTheEditorIsStoredOnTheServerAndReturned() throws Exception {
        syncDirectory();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Add mode with the number prefilled and request code 7.
        ContactEditorActivity.startForResultAtAddMode(host, "+12025550147", 7);
        ContactEditorActivity editor = editor(host);
        ((EditText) editor.findViewById(R.id.add_contact_first_name_edit_box)).setText("Dana");
        ((EditText) editor.findViewById(R.id.add_contact_last_name_edit_box)).setText("Reyes");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        until("added", editor::isFinishing);
        // Adding finishes with result code 2 and returns the new contact under resultContact.
        assertEquals(2, shadowOf(editor).getResultCode());
        Contact added = (Contact) shadowOf(editor).getResultIntent().getSerializableExtra("resultContact");
        assertEquals("Dana Reyes", added.getDisplayName());
        // The server keeps the contact under its hash, with the prefilled number as the first
        // address value.
        JsonObject stored = (JsonObject) server.store.map("contacts.book.2001").get(added.getContactHash());
        assertEquals("+12025550147", stored.getAsJsonArray("addresses").get(0).getAsJsonObject().get("value").getAsString());

        // Edit mode on the same contact with request code 8. The company is the only field
        // changed.
        ContactEditorActivity.startForResultAtEditMode(host, null, added, 8);
        editor = editor(host);
        ((EditText) editor.findViewById(R.id.add_contact_company_edit_box)).setText("Acme");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        until("edited", editor::isFinishing);
        // Editing returns result code 3, where adding returned 2.
        assertEquals(3, shadowOf(editor).getResultCode());
        assertEquals("Acme", ((Contact) shadowOf(editor).getResultIntent().getSerializableExtra("resultContact")).getCompany());
        stored = (JsonObject) server.store.map("contacts.book.2001").get(added.getContactHash());
        // The company is stored on the server as organization.
        assertEquals("Acme", stored.get("organization").getAsString());
    }

    @Test
    public void phoneContactsAreListedAndFoundByNumber() throws Exception {
        // the phone's address book (the device's contacts provider)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContactsProvider.install();
        // The number contains spaces and a dash. The search text is its last seven digits with no
        // dash, so matching must ignore formatting.
        DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "pat", "Pat Phone", "+1 555-555-0123");
        syncDirectory();
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        RecyclerView list = list(search.findViewById(R.id.fragment_container));
        ((EditText) search.findViewById(R.id.search_toolbar_edit_text)).setText("5550123");
        // Directory contacts without that number drop out of the results.
        until("found by number", () -> row(list, "Pat Phone") != null && row(list, "Avery Stone") == null);
    }

    @Test
    public void phoneContactImportedOnTheSyncContactsScreenIsStoredOnTheServer() throws Exception {
        SyncContactsActivity sync = syncScreenWithLeeChosen().get();
        // The sync button imports the ticked phone contacts and finishes the screen.
        shadowOf(sync).clickMenuItem(R.id.sync_button);
        until("imported", sync::isFinishing);
        // The imported contact is found on the server by displayName among all entries for account
        // 2001.
        assertTrue(server.store.map("contacts.book.2001").values().stream()
                .anyMatch(c -> "Lee Mobile".equals(((JsonObject) c).get("displayName").getAsString())));
    }

    /** The sync contacts screen with the phone's contact Lee Mobile ticked. */
    private static ActivityController<SyncContactsActivity> syncScreenWithLeeChosen() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContactsProvider.install();
        DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "lee", "Lee Mobile", "+15555550188");
        syncDirectory();
        ActivityController<SyncContactsActivity> sync = Robolectric.buildActivity(SyncContactsActivity.class).setup();
        RecyclerView list = list(sync.get().findViewById(R.id.sync_contacts_frag_container));
        until("phone contact listed", () -> row(list, "Lee Mobile") != null);
        // Ticks the contact's row. The returned controller is still resumed, so callers can run it
        // further.
        row(list, "Lee Mobile").performClick();
        return sync;
    }

    /** Holds the app's sync queue (it runs one sync at a time) busy until the latch opens. */
    private static CountDownLatch queueHeld() {
        CountDownLatch open = new CountDownLatch(1);
        // Enqueues an adapter whose sync blocks on the latch for up to 20 seconds, holding back
        // anything queued after it. If interrupted, it restores the interrupt flag and returns.
        SyncContactsManager.getInstance().syncOneSyncAdapter(new contacts.sync.SyncAdapter() {
            @Override public void reset(Writer writer) { }
            @Override public void sync(Writer writer) {
                try { open.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        });
        return open;
    }

    @Test
    public void anImportThatFailsAfterTheUserLeftTheScreenShowsItsFailure() throws Exception {
        ActivityController<SyncContactsActivity> sync = syncScreenWithLeeChosen();
        CountDownLatch open = queueHeld();
        // Pointing the base URL at /offline/ makes the held-back upload's request fail.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/offline/");
        shadowOf(sync.get()).clickMenuItem(R.id.sync_button);
        // The screen is paused and stopped before the latch opens. The failure therefore arrives
        // while it is stopped, yet the upload_failed_dialog must still be added.
        sync.pause().stop();
        open.countDown();
        until("failure shown", () -> sync.get().getSupportFragmentManager().findFragmentByTag("upload_failed_dialog") != null);
    }

    /** A personal contact with one number, uploaded as the app uploads one, and synced back into the store. */
    private static Contact personalContact(String hash) throws InterruptedException {
        syncDirectory();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The single Mobile number is wrapped in a new ArrayList, which is the type ContactData
        // lists have here.
        ArrayList<ContactData> number = new ArrayList<>(java.util.Collections.singletonList(new ContactData("+16175550123", ContactData.DataType.Number, "Mobile", "")));
        UploadContactsSyncAdapter upload = new UploadContactsSyncAdapter("u1", app);
        upload.addContactToAdd(new Contact("", "Sam", "Hill", "Sam Hill", "", SyncState.NOT_SYNCED, Availability.AVAILABLE, "",
                hash, ContactType.BUSINESS_CONTACT, number, "", ""));
        // Uploads directly through the upload adapter with a fresh writer. The following sync
        // pulls the contact back into the local store.
        upload.sync(new Writer(app));
        syncDirectory();
        // Returns whatever the local store holds for the hash, which is null if it never arrived.
        return new Reader(app).getContactByContactHash(hash);
    }

    @Test
    public void callersNumberAddedToAnExistingContactIsStoredOnTheServer() throws Exception {
        personalContact("hash-sam2");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Starts the add-to-existing flow for number 5551234 with request code 9.
        AddToExistingContactActivity.startForResult(host, "5551234", 9);
        AddToExistingContactActivity add = Robolectric.buildActivity(AddToExistingContactActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // it asks for the contact to add the number to: choosing Sam Hill hands him back
        Intent choose = shadowOf(add).getNextStartedActivity();
        ActivityController<ChooseContactActivity> chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose);
        // The calling activity is set before setup so the chooser's result is recorded for the add
        // screen.
        shadowOf(chooser.get()).setCallingActivity(add.getComponentName());
        RecyclerView list = list(chooser.setup().get().findViewById(R.id.fragment_container));
        until("personal contacts listed", () -> row(list, "Sam Hill") != null);
        row(list, "Sam Hill").performClick();
        // The chooser's result code and intent are handed back to the add screen by hand.
        shadowOf(add).receiveResult(choose, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());

        // Choosing the contact opens the editor, which then saves the contact with the caller's
        // number added.
        ContactEditorActivity editor = editor(add);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        until("saved", editor::isFinishing);
        JsonObject stored = (JsonObject) server.store.map("contacts.book.2001").get("hash-sam2");
        // The existing number stays at address index 0 and the added one follows at index 1.
        assertEquals("5551234", stored.getAsJsonArray("addresses").get(1).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void personalContactDeletedOnItsConfirmationLeavesTheServerAndTheStore() throws Exception {
        Contact sam = personalContact("hash-sam");
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeleteContactTransparentActivity.start(host, sam);
        DeleteContactTransparentActivity delete = launch(DeleteContactTransparentActivity.class, shadowOf(host).getNextStartedActivity());

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation removes the contact from the server first. The screen finishes and the
        // local store drops it after that.
        until("deleted on the server", () -> server.store.map("contacts.book.2001").get("hash-sam") == null);
        until("finished", delete::isFinishing);
        until("deleted from the store", () -> new Reader(app).getContactByContactHash("hash-sam") == null);
    }

    @Test
    public void aDeletionThatFailsWhileTheScreenIsStoppedShowsItsFailureOnReturn() throws Exception {
        Contact sam = personalContact("hash-sam3");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeleteContactTransparentActivity.start(host, sam);
        ActivityController<DeleteContactTransparentActivity> delete = Robolectric.buildActivity(DeleteContactTransparentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The sync queue is held so the deletion is queued, and then fails against /offline/, only
        // after the screen has stopped.
        CountDownLatch open = queueHeld();
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/offline/");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is stopped while the deletion is still waiting in the queue.
        delete.pause().stop();
        open.countDown();
        // The deletion has run and failed once no sync is in progress.
        until("failed", () -> !SyncContactsManager.getInstance().isSyncInProgress());
        ShadowLooper.idleMainLooper();
        // Coming back to the foreground shows contact_sync_failed_dialog_tag. The contact is still
        // on the server.
        delete.start().resume();
        until("failure shown", () -> delete.get().getSupportFragmentManager().findFragmentByTag("contact_sync_failed_dialog_tag") != null);
        assertNotNull(server.store.map("contacts.book.2001").get("hash-sam3"));
    }

    @Test
    public void favoriteActionScreenMarksTheContactAndReturnsOk() throws Exception {
        syncDirectory();
        // Asks the action screen to mark contact cab-3004, which starts out as not a favorite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentFavoriteActionActivity.class)
                .putExtra("contactHash", "cab-3004").putExtra("isFavorite", false);
        TransparentFavoriteActionActivity action = Robolectric.buildActivity(TransparentFavoriteActionActivity.class, intent).setup().get();
        until("favorite uploaded and directory synced", action::isFinishing);
        // The screen finishes with result code 101 after the server records the favorite.
        assertEquals(101, shadowOf(action).getResultCode());
        assertEquals(Boolean.TRUE, server.store.map("contacts.fav.2001").get("cab-3004"));
    }

    /** The editor the host started for a result, as the system starts it (its caller known). */
    private static ContactEditorActivity editor(android.app.Activity host) {
        // The calling activity is set before setup, so the editor starts with a known caller and
        // its result is recorded for that host.
        ActivityController<ContactEditorActivity> controller = Robolectric.buildActivity(ContactEditorActivity.class, shadowOf(host).getNextStartedActivity());
        shadowOf(controller.get()).setCallingActivity(host.getComponentName());
        return controller.setup().get();
    }
}
