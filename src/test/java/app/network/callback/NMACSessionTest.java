package app.network.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import account.AccountManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * Never miss a call, forward all calls: the session loads the settings, refuses the user's own number, takes another
 * in E.164 and saves it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NMACSessionTest
{
    private static StubServer server;

    private final AtomicReference<Object> login = new AtomicReference<>();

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
        login.set(event.getStatus());
    }

    private static Object await(AtomicReference<Object> result)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        return result.get();
    }

    private static String messageOf(Object result)
    {
        return result instanceof ErrorDialog ? ((ErrorDialog) result).getMessage() : String.valueOf(result);
    }

    @Test
    public void forwardAllCallsRefusesTheUsersOwnNumberAndSavesAnotherInE164()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        assertEquals(AccountErrorsEnum.NO_ERROR, await(login));
        AppSingleton.getInstance().getConfig().unregister(this);
        // the user's never-miss-a-call settings as the server holds them (send to voicemail)
        UserAccount user = AccountManager.getInstance().getSession();
        server.store.map("nmac").put(user.getUserId() + "/" + user.getExtension(), JsonParser.parseString("{\"choice\":\"sendToVoiceMail\"}"));

        AtomicReference<Object> started = new AtomicReference<>();
        NMACSession.start(new NMACSession.StartListener()
        {
            @Override
            public void onSuccess(NMACSession session)
            {
                started.set(session);
            }

            @Override
            public void onError(ErrorDialog error)
            {
                started.set(error);
            }
        });
        Object result = await(started);
        assertTrue(messageOf(result) + " " + server.requests(), result instanceof NMACSession);
        NMACSession session = (NMACSession) result;
        session.getSettings3().setChoice("forwardAllCalls");
        UCaaSNMACSettings.NmacSettings.ForwardAllCallsSetting forward = session.getSettings3().getSettings().getForwardAllCalls();

        forward.setPhoneNumber(AccountManager.getInstance().getSession().getPhoneNumber());
        assertNotNull(session.validateChoice());

        forward.setPhoneNumber("(201) 555-0123");
        assertNull(session.validateChoice());
        assertEquals("+12015550123", forward.getPhoneNumber());

        AtomicReference<Object> saved = new AtomicReference<>();
        session.save(new NMACSession.SaveListener()
        {
            @Override
            public void onSuccess()
            {
                saved.set(Boolean.TRUE);
            }

            @Override
            public void onError(ErrorDialog error)
            {
                saved.set(error);
            }
        });
        assertEquals(messageOf(await(saved)), Boolean.TRUE, saved.get());
        assertTrue(server.store.map("nmac").toString().contains("+12015550123"));
    }
}
