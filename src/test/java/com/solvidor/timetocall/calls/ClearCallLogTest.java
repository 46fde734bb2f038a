/*
 * Tests the Recents clear-all flow end to end and one local call-log lookup. The first test logs
 * two calls on the stub server for the signed-in user and syncs them into local recents. It then
 * opens the transparent activity in its clear mode and confirms the dialog. Finally it checks that
 * both server records read DELETED and that no local rows remain. The second test works directly
 * on a local call database.
 */
package com.solvidor.timetocall.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import app.account2.UserAccount;
import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.calllog.RecentCallsDbImpl;
import app.calllog.RecentCallsManager;
import stubserver.CallsHandlers;

/** Recents "clear all": the signed-in user's synced call log is cleared on the server and on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ClearCallLogTest extends JobTestBase
{
    /**
     * Counts rows in the grouped recents cursor. Try-with-resources closes each cursor, since this
     * runs on every poll inside until.
     */
    private static int recentsCount()
    {
        try (Cursor cursor = RecentCallsManager.getInstance().getGroupedRecents())
        {
            return cursor.getCount();
        }
    }

    @Test
    public void clearAllEmptiesTheSyncedCallLogOnServerAndPhone()
    {
        // Signing in first gives the session a user id, and both server calls are logged under
        // that id.
        signIn();
        UserAccount session = AccountManager.getInstance().getSession();
        long now = System.currentTimeMillis();
        // The two calls are placed two minutes and one minute before now, on different numbers.
        // Later assertions read the status field of these same objects.
        JsonObject answered = CallsHandlers.logCall(server, session.getUserId(), "inbound", "answered", "5551230001", "Ann", now - 120000, 30);
        JsonObject missed = CallsHandlers.logCall(server, session.getUserId(), "inbound", "missed", "5551230002", "Bob", now - 60000, 0);

        RecentCallsManager recents = RecentCallsManager.getInstance();
        recents.syncCallLog();
        // Waiting for both synced rows keeps a zero count after the clear from passing just
        // because the sync had not finished.
        until(() -> recentsCount() == 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearCallLogTransparentActivity.class)
                .putExtra("delete_all_functionality", ClearCallLogTransparentActivity.DeleteAllFunctionality.START_CLEAR_CALL_LOG);
        ActivityController<ClearCallLogTransparentActivity> controller =
                Robolectric.buildActivity(ClearCallLogTransparentActivity.class, intent).setup();
        ClearCallLogTransparentActivity activity = controller.get();
        // Idling the main looper lets the dialog fragment commit, so the lookup by tag can find
        // it.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_delete_all_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Finishing marks the end of the clear flow, so the assertions below run only after it.
        until(activity::isFinishing);
        assertEquals("DELETED", answered.get("status").getAsString());
        assertEquals("DELETED", missed.get("status").getAsString());
        assertEquals(0, recentsCount());
    }

    @Test
    public void askingWhetherACallIsLoggedKeepsTheCall()
    {
        RecentCallsDbImpl calls = new RecentCallsDbImpl(RuntimeEnvironment.getApplication());
        calls.insertCall("call-1", CallDirection.Incoming, CallDisposition.Answered, "5551230003", "Cy", System.currentTimeMillis(), null, true, CallTrafficType.Audio);
        assertTrue(calls.hasCall("call-1"));
        // still logged after the question (deleting it also leaves the table as the other tests find it)
        assertTrue(calls.deleteCallLog("call-1"));
    }
}
