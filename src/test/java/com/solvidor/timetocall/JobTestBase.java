package com.solvidor.timetocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * What the job tests share: the stand-in server, started once per test class, the app's own server
 * settings pointed at it, the known account signed in as the app signs in (or its session found in
 * the account settings), a screen launched, and waiting while the app's threads and the server work.
 * The app's network probe reaches the stand-in server.
 */
public abstract class JobTestBase
{
    protected static StubServer server;

    @BeforeClass
    public static void startServer()
    {
        server = StubServer.start();
        System.setProperty("network.probe", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    protected static void pointAppAtServer()
    {
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
    }

    /** The session the app finds in its account settings (as after an earlier sign-in), with those further settings. */
    protected static void storedSession(String... keysAndValues)
    {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        SharedPreferences.Editor settings = app.getSharedPreferences("vbs_account", 0).edit()
                .putString("ACCESS_TOKEN_KEY", "token").putString("EXTENSION_KIT_ID", "100");
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            settings.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        settings.commit();
        AccountManager.getInstance().init(app);
        InfrastructureManager.getInstance().setAccountData(new UserAccount());
    }

    /** Signs the known account in through the app's session; the result the app announces. */
    protected static AccountErrorsEnum signIn()
    {
        pointAppAtServer();
        return signInBy(() -> AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD));
    }

    /** Signed in, with the account handed to the app's infrastructure and messaging started, as the app's start does. */
    protected static void signInToMessaging()
    {
        signIn();
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        MessagingManager.getInstance().init(RuntimeEnvironment.getApplication(), 0);
    }

    /** A signed-in user's account (Dana, id and external id ext-1, token user-token) handed to the app's infrastructure. */
    protected static void accountExt1()
    {
        InfrastructureManager.getInstance().setAccountData((IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(),
                new Class<?>[]{IAccountData.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isLoggedIn": return true;
                        case "getAccessToken": return "user-token";
                        case "getExternalId":
                        case "getUserId": return "ext-1";
                        case "getUsername": return "Dana";
                        case "getDidList": return Collections.emptyList();
                        case "getLocaleString": return "US";
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
    }

    /** Another user's client on the server (as Start's http step). */
    protected static void otherClient(String method, String path, String json) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer another-client");
        if (json != null)
        {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Runs what starts a sign-in and waits for the result the app announces on its bus. */
    protected static AccountErrorsEnum signInBy(Runnable start)
    {
        LoginResult result = new LoginResult();
        AppSingleton.getInstance().getBus().register(result);
        start.run();
        until(() -> result.event != null);
        AppSingleton.getInstance().getBus().unregister(result);
        return result.event.getStatus();
    }

    /** The screen as the system starts it for that intent (null: its plain start), after the main looper has run. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent)
    {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The app's next start of that service, past others' (Firebase's token delivery comes when it comes). */
    protected static Intent startedService(Class<?> service)
    {
        Intent started;
        do
        {
            started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(service.getName())));
        assertTrue(service.getSimpleName() + " started", started != null);
        return started;
    }

    /**
     * Fetches the remote settings the server holds and runs until the given one has come (settings fetched by another
     * test of this JVM are as old as the fetch interval, as an hour later).
     */
    protected static void fetchRemoteSettings(BooleanSupplier arrived) throws Exception
    {
        System.setProperty("remoteconfig.url", server.baseUrl() + "/remoteconfig");
        java.lang.reflect.Field fetched = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField("lastFetchMillis");
        fetched.setAccessible(true);
        try
        {
            fetched.set(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance(), 0L);
            remoteconfig.RemoteConfigManager.getInstance().fetch();
            until(arrived);
        }
        finally
        {
            System.clearProperty("remoteconfig.url");
            fetched.set(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance(), 0L);
        }
    }

    public static void until(BooleanSupplier condition)
    {
        until("timed out", condition);
    }

    /** Runs the main looper until the condition holds (the server answers on other threads); fails after 20 s. */
    public static void until(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(5_000_000L);
        }
        assertTrue(what + "; server got " + (server == null ? "-" : server.requests()), condition.getAsBoolean());
    }

    public static final class LoginResult
    {
        private UserAccount.LoginResultEvent event;

        @Subscribe
        public void onLoginResult(UserAccount.LoginResultEvent event)
        {
            this.event = event;
        }
    }
}
