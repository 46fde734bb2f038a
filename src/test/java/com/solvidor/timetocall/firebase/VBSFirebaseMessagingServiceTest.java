package com.solvidor.timetocall.firebase;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** A push message reaches the app's messaging service and is handled: a voicemail push syncs the voicemails. */
@RunWith(RobolectricTestRunner.class)
public class VBSFirebaseMessagingServiceTest
{
    private static StubServer server;
    private boolean signedIn;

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

    @Before
    public void pointAppAtServer()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.VBS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
    }

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event)
    {
        signedIn = true;
    }

    private void signIn()
    {
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        until(() -> signedIn);
        AppSingleton.getInstance().getConfig().unregister(this);
        assertTrue(AccountManager.getInstance().getSession().isLoggedIn());
    }

    private static void until(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
    }

    private static long voicemailRequests()
    {
        return server.requests().stream().filter(r -> r.toString().contains("/voicemails?")).count();
    }

    private static void push(String message)
    {
        VBSFirebaseMessagingService service = Robolectric.buildService(VBSFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("test@fcm.googleapis.com").addData("message", message).build());
    }

    @Test
    public void aVoicemailPushSyncsTheVoicemails()
    {
        signIn();
        long before = voicemailRequests();
        push("{\"type\":\"voicemail\"}");
        until(() -> voicemailRequests() > before);
        assertTrue(voicemailRequests() > before);
    }
}
