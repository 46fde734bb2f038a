package com.solvidor.VOIPManagerAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import torsarix.TorsaRixEngine;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TorsaRixBridgeTest
{
    private final List<eVoipState> events = new ArrayList<>();

    private TorsaRixBridge registeredBridge()
    {
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                events.add(eVoipState.getState(intent.getIntExtra("msg", -1)));
            }
        }, new IntentFilter(TorsaRixDefaults.getIntentFilter()));

        TorsaRixBridge bridge = new TorsaRixBridge(context, false);
        assertTrue(bridge.CheckTorsarixLibrary());
        bridge.InitTorsarix(new TorsaRixStartInfo());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(eVoipState.RegState_ReadyToRegister));
        bridge.Register("127.0.0.1", "5060", "1001", "secret");
        return bridge;
    }

    @Test
    public void aPlacedCallRingsConnectsHoldsAndEndsThroughTheLoadedEngine()
    {
        TorsaRixBridge bridge = registeredBridge();
        String id = bridge.MakeCall("2025550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eVoipState.CallState_Ringing, events.get(events.size() - 1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(eVoipState.CallState_Connected, events.get(events.size() - 1));

        bridge.Hold(id, true);
        bridge.Hangup(id, "2025550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(eVoipState.CallState_OnHold, eVoipState.CallState_Idle, eVoipState.CallState_No_Calls),
                events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void anIncomingCallIsAnsweredAndANumberTooShortIsRefused()
    {
        TorsaRixBridge bridge = registeredBridge();
        String id = TorsaRixEngine.incomingCall("2025550111", "Ada");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eVoipState.CallState_AlertIncoming, events.get(events.size() - 1));

        bridge.Answer(id, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eVoipState.CallState_Connected, events.get(events.size() - 1));
        bridge.Hangup(id, "");

        bridge.MakeCall("12");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(eVoipState.CallState_Idle_WrongDest));
    }
}
