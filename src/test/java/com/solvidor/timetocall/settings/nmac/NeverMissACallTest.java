package com.solvidor.timetocall.settings.nmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import account.ValnoRiaPermissionManager;
import app.account.InfrastructureManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * Never miss a call as the settings screen reaches it (Settings > Call settings > Never miss a call):
 * the extension's choice comes from the server, and a changed one is stored there.
 */
@RunWith(RobolectricTestRunner.class)
public class NeverMissACallTest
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

    private static void until(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L); // the server's answers arrive on other threads
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void signedIn()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        until(() -> !logins.isEmpty());
        AppSingleton.getInstance().getConfig().unregister(this);
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        ValnoRiaPermissionManager.syncValnoRiaPermissions();
        until(() -> ValnoRiaPermissionManager.getAppPermission("neverMissACall"));
        server.store.map("nmac").clear();
    }

    /** Opens Settings > Call settings > Never miss a call and waits for the types list. */
    private static RecyclerView openNeverMissACall(SettingsActivity activity)
    {
        activity.findViewById(R.id.call_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.call_settings_never_miss_a_call).performClick();
        until(() -> activity.findViewById(R.id.nmac_types_list) != null
                && ((RecyclerView) activity.findViewById(R.id.nmac_types_list)).getChildCount() == 4);
        return activity.findViewById(R.id.nmac_types_list);
    }

    private static JsonObject stored()
    {
        return (JsonObject) server.store.map("nmac").get("3001/101");
    }

    @Test
    public void forwardAllCallsToANumberIsStoredOnTheServerAndChosenWhenTheScreenReopens()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        types.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(1).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.forward_number_input)).setText("(202) 555-0199");
        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> stored() != null);
        assertEquals("forwardAllCalls", stored().get("choice").getAsString());
        assertEquals("12025550199", stored().getAsJsonObject("settings").getAsJsonObject("forwardAllCalls")
                .get("phoneNumber").getAsString());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView reopened = openNeverMissACall(again);
        until(() -> ((RadioButton) reopened.getChildAt(1).findViewById(R.id.nmac_radio_btn)).isChecked());
    }

    @Test
    public void forwardingToANumberThatIsNoNumberIsRefusedAndNothingIsSent()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        types.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(1).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.forward_number_input)).setText("12");
        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_helper_error") != null);
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("PUT") && r.contains("/nmac")));
        assertTrue(activity.findViewById(R.id.forward_number_input).getVisibility() == View.VISIBLE);
    }
}
