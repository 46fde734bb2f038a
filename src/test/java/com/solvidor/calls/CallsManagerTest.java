package com.solvidor.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;

import java.lang.reflect.Proxy;
import app.account.InfrastructureManager;
import torsarix.TorsaRixEngine;

/** Calls placed and answered through the app's CallsManager, down to the VoIP engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallsManagerTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Participant.CallState state()
    {
        return CallsManager.getInstance().getActiveCall().getParticipants().get(0).getCallState();
    }

    /** The account as sign-in leaves it: logged in, with SIP credentials for the engine. */
    private static IAccountData signedInAccount()
    {
        SIPData sip = new SIPData("1001", "secret", "127.0.0.1", "10000", "");
        return (IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(), new Class<?>[]{IAccountData.class},
                (proxy, method, args) -> {
                    switch (method.getName())
                    {
                        case "getSipData": return sip;
                        case "isLoggedIn": return true;
                        case "getExtension": return "101";
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    @Before
    public void signInAndStartTheEngine()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // call tones play through MediaPlayer; Robolectric's needs to be told each file's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        InfrastructureManager.getInstance().setAccountData(signedInAccount());
        CallsManager.getInstance().startTorsarix("", "60", null, false);
        idle();
        assertTrue(CallsManager.getInstance().isRegistered());
    }

    @Test
    public void aDialledCallRingsConnectsAndEnds()
    {
        CallsManager.getInstance().makeCall3("2025550100", "2025550100", "");
        idle();
        assertEquals(Participant.CallState.Ringing, state());
        assertFalse(CallsManager.getInstance().hasSingleIncomingRinging());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Participant.CallState.InProgress, state());

        CallsManager.getInstance().getActiveCall().hangup(false);
        idle();
        assertNull(CallsManager.getInstance().getActiveCall());
    }

    @Test
    public void anIncomingCallRingsAndIsAnswered()
    {
        TorsaRixEngine.incomingCall("2025550111", "Ada");
        idle();
        assertTrue(CallsManager.getInstance().hasSingleIncomingRinging());
        assertEquals("2025550111", CallsManager.getInstance().getActiveCall().getParticipants().get(0).getFarEndCallerID());

        CallsManager.getInstance().getActiveCall().answer();
        idle();
        assertEquals(Participant.CallState.InProgress, state());
        CallsManager.getInstance().getActiveCall().hangup(false);
        idle();
    }
}
