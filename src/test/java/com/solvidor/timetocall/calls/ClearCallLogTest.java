package com.solvidor.timetocall.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.account2.UserAccount;
import app.calllog.RecentCallsManager;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.CallsHandlers;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** Recents "clear all": the signed-in user's synced call log is cleared on the server and on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ClearCallLogTest
{
    private static StubServer server;

    private final List<UserAccount.LoginResultEvent> logins = new ArrayList<>();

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
        logins.add(event);
    }

    private static void await(BooleanSupplier done)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertTrue("timed out; server got " + server.requests(), done.getAsBoolean());
    }

    private UserAccount signIn()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        await(() -> !logins.isEmpty());
        AppSingleton.getInstance().getConfig().unregister(this);
        return AccountManager.getInstance().getSession();
    }

    private static int recentsCount()
    {
        try (Cursor cursor = RecentCallsManager.getInstance().getGroupedRecents3())
        {
            return cursor.getCount();
        }
    }

    @Test
    public void clearAllEmptiesTheSyncedCallLogOnServerAndPhone()
    {
        UserAccount session = signIn();
        long now = System.currentTimeMillis();
        JsonObject answered = CallsHandlers.logCall(server, session.getUserId(), "inbound", "answered", "5551230001", "Ann", now - 120000, 30);
        JsonObject missed = CallsHandlers.logCall(server, session.getUserId(), "inbound", "missed", "5551230002", "Bob", now - 60000, 0);

        RecentCallsManager recents = RecentCallsManager.getInstance();
        recents.syncCallLog2();
        await(() -> recentsCount() == 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearCallLogTransparentActivity.class)
                .putExtra("delete_all_functionality", ClearCallLogTransparentActivity.DeleteAllFunctionality.START_CLEAR_CALL_LOG);
        ActivityController<ClearCallLogTransparentActivity> controller =
                Robolectric.buildActivity(ClearCallLogTransparentActivity.class, intent).setup();
        ClearCallLogTransparentActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_delete_all_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(activity::isFinishing);
        assertEquals("DELETED", answered.get("status").getAsString());
        assertEquals("DELETED", missed.get("status").getAsString());
        assertEquals(0, recentsCount());
    }
}
