package com.solvidor.contacts.syncContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.solvidor.api.account.IAccountData;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.Writer;
import com.solvidor.timetocall.JobTestBase;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.InfrastructureManager;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import contacts.sync.UploadFavoritesSyncAdapter;
import contacts2.Availability;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import contacts2.SyncState;
import stubserver.ContactsHandlers;

/**
 * The contacts sync as the app joins it at start (SolvidorMobile adds the adapters to
 * SyncContactsManager): the company directory and the personal address book come from the
 * stand-in server into the local store, and contacts and favorites made here go up to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncJobTest extends JobTestBase {

    public static class SyncDone {
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onFinish(SyncContactsManager.ContactSyncFinish event) {
            latch.countDown();
        }
    }

    @BeforeClass
    public static void seedServer() {
        // the directory's sync cursor is kept once per process (by the first app's adapter): this server is new
        CompanyDirectorySyncAdapter.syncManager = null;
        ContactsHandlers.addColleague(server, "Dana", "Lee", "201", "u201");
    }

    private static IAccountData account() {
        return (IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(), new Class<?>[]{IAccountData.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isLoggedIn": return true;
                        case "getAccessToken": return "token-1";
                        case "getAccountId": return "42";
                        case "getLocaleString": return "US";
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    private Reader syncAll() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        InfrastructureManager.getInstance().setAccountData(account());
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        SyncDone done = new SyncDone();
        AppSingleton.getInstance().getBus().register(done);
        SyncContactsManager.getInstance().sync();
        assertTrue("sync finished", done.latch.await(20, TimeUnit.SECONDS));
        AppSingleton.getInstance().getBus().unregister(done);
        // the finish heard may be an earlier sync's: this one is done once none runs or waits
        until("syncs done", () -> !SyncContactsManager.getInstance().isSyncInProgress());
        return new Reader(app);
    }

    @Test
    public void directoryAndPersonalContactsSyncBothWays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Reader reader = syncAll();
        Contact dana = reader.getContactByContactHash("cab-u201");
        assertNotNull("colleague from the company directory", dana);
        assertEquals(ContactType.COMPANY_DIRECTORY_CONTACT, dana.getContactType());

        // create a personal contact: it is uploaded, then comes back with the next sync
        ArrayList<ContactData> data = new ArrayList<>(Arrays.asList(new ContactData("+16175550123", ContactData.DataType.Number, "Mobile", "")));
        Contact sam = new Contact("", "Sam", "Hill", "Sam Hill", "", SyncState.NOT_SYNCED, Availability.AVAILABLE, "",
                "hash-sam", ContactType.BUSINESS_CONTACT, data, "Acme", "CTO");
        UploadContactsSyncAdapter upload = new UploadContactsSyncAdapter("u1", app);
        upload.addContactToAdd(sam);
        upload.sync(new Writer(app));
        JsonObject stored = (JsonObject) server.store.map("contacts.book.42").get("hash-sam");
        assertEquals("Sam Hill", stored.get("displayName").getAsString());

        // mark the colleague a favorite: the label reaches the server and comes back
        UploadFavoritesSyncAdapter favorites = new UploadFavoritesSyncAdapter("f1");
        favorites.switchFavoriteStatusByContactHash("cab-u201", false);
        favorites.sync(new Writer(app));
        assertEquals(Boolean.TRUE, server.store.map("contacts.fav.42").get("cab-u201"));

        reader = syncAll();
        assertEquals("Sam Hill", reader.getContactByContactHash("hash-sam").getDisplayName());
        assertTrue(reader.getContactByContactHash("cab-u201").isFavorite());
    }
}
