package com.solvidor.timetocall.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.vocalocity.Administration.R;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** The password change the profile screen opens, for a signed-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    private static StubServer server;
    private AccountErrorsEnum login;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event) {
        login = event.getStatus();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
    }

    private UpdatePasswordActivity signedInScreen() {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        waitFor(() -> login != null);
        AppSingleton.getInstance().getConfig().unregister(this);
        assertEquals(AccountErrorsEnum.NO_ERROR, login);
        return Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
    }

    private static void enter(UpdatePasswordActivity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.update_password_et_password1)).setText(first);
        ((EditText) screen.findViewById(R.id.update_password_et_password2)).setText(second);
        screen.findViewById(R.id.update_password_save).performClick();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void matchingPasswordsAreSentAndTheNewOneSignsIn() {
        UpdatePasswordActivity screen = signedInScreen();
        enter(screen, "Harbor#2027", "Harbor#2026");
        assertEquals(screen.getString(R.string.update_password_password_mismatch_error),
                ((TextView) screen.findViewById(R.id.update_password_error)).getText().toString());
        assertFalse(screen.isFinishing());

        enter(screen, "Harbor#2027", "Harbor#2027");
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        Map<String, Object> account = (Map<String, Object>) server.store.map("accounts").get(ShellHandlers.LOGIN);
        assertEquals("Harbor#2027", account.get("password"));
    }
}
