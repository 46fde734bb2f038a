package app.network.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import account.AccountManager;
import app.account2.UserAccount;

/**
 * Never miss a call, forward all calls: the session loads the settings, refuses the user's own number, takes another
 * in E.164 and saves it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NMACSessionTest extends JobTestBase
{
    private static Object await(AtomicReference<Object> result)
    {
        until(() -> result.get() != null);
        return result.get();
    }

    private static String messageOf(Object result)
    {
        return result instanceof ErrorDialog ? ((ErrorDialog) result).getMessage() : String.valueOf(result);
    }

    @Test
    public void forwardAllCallsRefusesTheUsersOwnNumberAndSavesAnotherInE164()
    {
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn());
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
