package torsarix;

import android.os.Handler;
import android.os.Looper;

import com.solvidor.VOIPManagerAndroid.TorsaRixBridge;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native VoIP engine "TorsaRix" that TorsaRixBridge loads. The bridge's native
 * methods land in stubs/native/TorsaRix.c, which forwards each one here as call(name, args).
 * A plain engine: it registers with the SIP data it is given, places calls that ring and are
 * answered by the far end after ANSWER_DELAY_MS, answers, rejects, holds, mutes, transfers and
 * ends calls as the app asks, runs the network quality tests, and reports every change back
 * through the bridge's JNITorsaRixCallBack on the main looper, the way the bridge expects.
 * incomingCall(...) makes a call arrive; remoteHangup(...) ends one from the far end.
 * A call to PARK_CODE reaches the server's park service: once it answers, it tells the call the
 * lowest free park lot (a SIP INFO with ParkLot), and a call transferred to it waits in that lot.
 */
public final class TorsaRixEngine {

    /** The bridge accepts only an engine of its own build number (the text in brackets). */
    public static final String VERSION = "TorsaRix stand-in 1.0 (730)";
    /** How long an outgoing call rings before the far end answers. */
    public static final long ANSWER_DELAY_MS = 3000;
    /** How long the SIP server takes to answer a request (to refuse a call, to release parked legs). */
    public static final long REFUSE_DELAY_MS = 500;
    /** Fewer digits than this is no destination the server can route. */
    static final int MIN_DIGITS = 3;
    /** The feature code of the server's park service. */
    public static final String PARK_CODE = "*103";

    /** One call the engine holds. */
    public static final class Call {
        public final String id;
        public final String number;
        public final String displayName;
        public final boolean incoming;
        /** The trace id the SIP server gives the call (its X-HDAP-TraceId header). */
        public final String traceId = java.util.UUID.randomUUID().toString();
        public boolean connected;
        public boolean held;
        public boolean muted;
        public boolean merged;
        public String dtmf = "";
        /** Where the app last transferred the call (blind or to voicemail). */
        public String transferredTo;
        /** The lot the park service offered on this call (0: none). */
        long parkLot;

        Call(String id, String number, String displayName, boolean incoming) {
            this.id = id;
            this.number = number;
            this.displayName = displayName;
            this.incoming = incoming;
        }
    }

    private static final Map<String, Call> calls = new LinkedHashMap<>();
    private static final Map<String, Object> settings = new HashMap<>();
    private static final Map<Long, Call> parked = new java.util.TreeMap<>();
    private static TorsaRixBridge.JNITorsaRixCallBack callback;
    private static boolean started;
    private static boolean registered;
    private static String runningNqtTest;
    private static int incomingCount;

    private TorsaRixEngine() {
    }

    /** Entry point of every native method of TorsaRixBridge. */
    public static synchronized Object call(String name, Object[] a) {
        switch (name) {
            case "GetTorsarixVersionNative":
                return VERSION;
            case "GetNqtTestsDescriptionsNative":
                return nqtDescriptions().toString();
            case "SetCallbackNative":
                callback = (TorsaRixBridge.JNITorsaRixCallBack) a[0];
                break;
            case "StartTorsaRixNative":
                started = true;
                break;
            case "initVOIPServicesNative":
                settings.put(name, a);
                send(eVoipState.TorsaRixState_Initialized, new JSONObject());
                send(eVoipState.RegState_ReadyToRegister, new JSONObject());
                break;
            case "RegisterNative":
                register((String) a[0], (String) a[2]);
                break;
            case "UpdateSipServerNative":
                settings.put(name, a);
                if (registered) {
                    register((String) a[0], (String) a[2]);
                }
                break;
            case "UnRegisterNative":
                registered = false;
                send(eVoipState.RegState_UnRegistered, new JSONObject());
                break;
            case "DestroyNative":
            case "UninitTorsaRixNative":
                for (String id : new ArrayList<>(calls.keySet())) {
                    end(id, eVoipState.CallState_Idle, null);
                }
                started = false;
                registered = false;
                break;
            case "MakeCallNative":
                makeCall((String) a[0], (String) a[1]);
                break;
            case "AnswerNative":
                answer((String) a[0]);
                break;
            case "AnswerAndHoldNative":
                for (Call other : calls.values()) {
                    if (!other.id.equals(a[0]) && other.connected && !other.held) {
                        hold(other.id, true);
                    }
                }
                answer((String) a[0]);
                break;
            case "HoldNative":
                hold((String) a[0], (Boolean) a[1]);
                break;
            case "SetMuteNative":
                mute((String) a[0]);
                break;
            case "HangupNative":
                end((String) a[0], eVoipState.CallState_Idle, null);
                break;
            case "RejectNative":
                end((String) a[0], eVoipState.CallState_Idle, a[2]);
                break;
            case "TransferCallNative":
                transfer((String) a[0], (String) a[1]);
                break;
            case "WarmTransferCallNative":
                warmTransfer((String) a[0], (String) a[1]);
                break;
            case "SetMergedCallEnabledNative": {
                Call c = calls.get(a[0]);
                if (c != null) {
                    c.merged = (Boolean) a[1];
                }
                break;
            }
            case "SendDTMFNative": {
                Call c = calls.get(a[3]);
                if (c != null && c.connected) {
                    c.dtmf += a[0];
                }
                break;
            }
            case "SetMediaNative":
                settings.put(name, a[0]);
                int route = (Integer) a[0];
                send(route == 1 ? eVoipState.CallState_SpeakerOn
                        : route == 2 ? eVoipState.CallState_BluetoothOn : eVoipState.CallState_EarpieceOn, new JSONObject());
                break;
            case "GetCurrentStateNative":
                send(registered ? eVoipState.RegState_Registered : eVoipState.RegState_UnRegistered, new JSONObject());
                break;
            case "StartNqtTestNative":
                startNqt(a);
                break;
            case "CancelNqtTestNative":
                if (a[0] != null && a[0].equals(runningNqtTest)) {
                    runningNqtTest = null;
                    send(eVoipState.NQTState_Final_Result, nqtFinal((String) a[0], nqtReason((Integer) a[1]), new JSONObject()));
                }
                break;
            default:
                // Settings (codecs, timers, folders, keys...): kept as the app sets them.
                settings.put(name, a.length == 1 ? a[0] : a);
                break;
        }
        return null;
    }

    /** Makes a call arrive from number; returns its call id, or null when not registered. */
    public static synchronized String incomingCall(String number, String displayName) {
        if (!registered) {
            return null;
        }
        String id = "incoming-" + (++incomingCount);
        Call c = add(new Call(id, number, displayName, true));
        send(eVoipState.CallState_AlertIncoming, json("CID", id, "VID", number, "DisplayName", displayName));
        return id;
    }

    /** The far end hangs up. */
    public static synchronized void remoteHangup(String id) {
        end(id, eVoipState.CallState_Idle, null);
        parked.values().removeIf(c -> c.id.equals(id));
    }

    /** The calls waiting in the park service's lots, by lot. */
    public static synchronized Map<Long, Call> parked() {
        return new java.util.TreeMap<>(parked);
    }

    /**
     * The SIP server drops this device's registration without telling it (as when a registration
     * lapses unseen): the engine's next call is refused as not registered.
     */
    public static synchronized void dropRegistration() {
        registered = false;
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls.values());
    }

    public static synchronized Object setting(String nativeName) {
        return settings.get(nativeName);
    }

    public static synchronized boolean isRegistered() {
        return registered;
    }

    private static void register(String server, String username) {
        send(eVoipState.RegState_Registering, new JSONObject());
        registered = started && notEmpty(server) && notEmpty(username);
        send(registered ? eVoipState.RegState_Registered : eVoipState.RegState_UnRegisteredErr, new JSONObject());
    }

    private static void makeCall(String id, String number) {
        eVoipState refused = !registered ? eVoipState.CallState_Idle_NotReg
                : digits(number) < MIN_DIGITS ? eVoipState.CallState_Idle_WrongDest
                : calls.size() >= maxCalls() ? eVoipState.CallState_Idle_Busy : null;
        if (refused != null) {
            // the SIP server's answer to the call's INVITE comes back after a round trip
            new Handler(Looper.getMainLooper()).postDelayed(() -> send(refused, json("CID", id)), REFUSE_DELAY_MS);
            return;
        }
        Call c = add(new Call(id, number, number, false));
        send(eVoipState.CallState_Calling, data(c));
        send(eVoipState.CallState_Ringing, data(c));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (TorsaRixEngine.class) {
                if (calls.get(id) == c && !c.connected) {
                    connect(c);
                }
            }
        }, ANSWER_DELAY_MS);
    }

    private static void answer(String id) {
        Call c = calls.get(id);
        if (c != null && c.incoming && !c.connected) {
            connect(c);
        }
    }

    private static void connect(Call c) {
        c.connected = true;
        send(eVoipState.CallState_NewCallBegan, data(c));
        send(eVoipState.CallState_Connected, connectedData(c));
        if (PARK_CODE.equals(c.number)) {
            long lot = 1;
            while (parked.containsKey(lot)) {
                lot++;
            }
            c.parkLot = lot;
            send(eVoipState.CallState_Sip_Info, json("CID", c.id, "ParkLot", lot));
        }
    }

    private static void hold(String id, boolean hold) {
        Call c = calls.get(id);
        if (c != null && c.connected && c.held != hold) {
            c.held = hold;
            send(hold ? eVoipState.CallState_OnHold : eVoipState.CallState_Connected, hold ? data(c) : connectedData(c));
        }
    }

    private static void mute(String id) {
        Call c = calls.get(id);
        if (c != null) {
            c.muted = !c.muted;
            send(c.muted ? eVoipState.CallState_MuteOn : eVoipState.CallState_MuteOff, data(c));
        }
    }

    private static void transfer(String id, String target) {
        Call c = calls.get(id);
        if (c == null) {
            return;
        }
        c.transferredTo = target;
        send(c.connected && digits(target) >= MIN_DIGITS ? eVoipState.CallState_TransferAccepted
                : eVoipState.CallState_TransferFail, data(c));
    }

    /** Joins the far ends of both calls and leaves them: each call then ends here. */
    private static void warmTransfer(String id, String targetId) {
        Call c = calls.get(id);
        Call target = calls.get(targetId);
        if (c == null || target == null || !c.connected || !target.connected) {
            send(eVoipState.CallState_TransferFail, json("CID", id));
            return;
        }
        send(eVoipState.CallState_TransferAccepted, data(c));
        send(eVoipState.CallState_TransferSuccess, data(c));
        if (target.parkLot > 0) {
            // the park service takes the far end into the lot, then releases both legs after a round trip
            parked.put(target.parkLot, c);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (TorsaRixEngine.class) {
                    end(id, eVoipState.CallState_Idle, null);
                    end(targetId, eVoipState.CallState_Idle, null);
                }
            }, REFUSE_DELAY_MS);
            return;
        }
        end(id, eVoipState.CallState_Idle, null);
        end(targetId, eVoipState.CallState_Idle, null);
    }

    private static void end(String id, eVoipState state, Object rejectReason) {
        Call c = calls.remove(id);
        if (c == null) {
            return;
        }
        send(state, rejectReason != null ? json("CID", id, "RejectReason", rejectReason) : data(c));
        if (calls.isEmpty()) {
            send(eVoipState.CallState_No_Calls, new JSONObject());
        }
    }

    private static Call add(Call c) {
        calls.put(c.id, c);
        if (calls.size() == 1) {
            send(eVoipState.CallState_First_Active_Calls, new JSONObject());
        }
        return c;
    }

    private static int maxCalls() {
        Object max = settings.get("SetMaxActiveCallsNative");
        return max instanceof Integer && (Integer) max > 0 ? (Integer) max : 2;
    }

    // Network quality tests: registration, reaching the speed test server, and a routable test
    // number. Each is reported as started and stopped, then all results together.
    private static final String[][] NQT_TESTS = {
            {"Registration", "SIP registration"},
            {"Connectivity", "Server connection"},
            {"TestCall", "Test call"},
    };

    private static JSONArray nqtDescriptions() {
        JSONArray tests = new JSONArray();
        for (int i = 0; i < NQT_TESTS.length; i++) {
            tests.put(json("Index", String.valueOf(i), "Name", NQT_TESTS[i][0], "ReadableName", NQT_TESTS[i][1],
                    "EstimatedLength", "2", "visible", true));
        }
        return tests;
    }

    private static void startNqt(Object[] a) {
        String testId = (String) a[0];
        if (runningNqtTest != null) {
            send(eVoipState.NQTState_Final_Result, nqtFinal(testId, "AlreadyRunning", new JSONObject()));
            return;
        }
        runningNqtTest = testId;
        boolean wasRegistered = registered;
        String number = (String) a[4];
        String host = (String) a[5];
        int port = (Integer) a[6];
        new Thread(() -> {
            JSONObject results = new JSONObject();
            for (int i = 0; i < NQT_TESTS.length; i++) {
                synchronized (TorsaRixEngine.class) {
                    if (!testId.equals(runningNqtTest)) {
                        return;
                    }
                    send(eVoipState.NQTState_Test_Start, json("TestID", testId, "index", i));
                }
                String main;
                boolean ok;
                if (i == 0) {
                    ok = wasRegistered;
                    main = ok ? "Registered to the SIP server" : "Not registered to the SIP server";
                } else if (i == 1) {
                    long begin = System.currentTimeMillis();
                    ok = reachable(host, port);
                    main = ok ? "Reached " + host + ":" + port + " in " + (System.currentTimeMillis() - begin) + " ms"
                            : "Could not reach " + host + ":" + port;
                } else {
                    ok = wasRegistered && digits(number) >= MIN_DIGITS;
                    main = ok ? "Test call to " + number + " placed" : "Test call could not be placed";
                }
                synchronized (TorsaRixEngine.class) {
                    if (!testId.equals(runningNqtTest)) {
                        return;
                    }
                    String result = ok ? "Success" : "Fail";
                    send(eVoipState.NQTState_Test_Stop, json("TestID", testId, "index", i, "Result", result));
                    put(results, NQT_TESTS[i][0], json("Index", i, "Result", result,
                            "extraInfo", json("main", main, "bullets", new JSONArray())));
                }
            }
            synchronized (TorsaRixEngine.class) {
                if (testId.equals(runningNqtTest)) {
                    runningNqtTest = null;
                    send(eVoipState.NQTState_Final_Result, nqtFinal(testId, "Finished", results));
                }
            }
        }, "nqt-" + testId).start();
    }

    /**
     * The device's network: the system property torsarix.hosts ("name:port=host:port,...") points a
     * server the app names at this machine; any other address is tried as given.
     */
    private static boolean reachable(String host, int port) {
        if (!notEmpty(host) || port <= 0) {
            return false;
        }
        for (String route : System.getProperty("torsarix.hosts", "").split(",")) {
            int eq = route.indexOf('=');
            int colon = route.lastIndexOf(':');
            if (eq > 0 && route.substring(0, eq).trim().equals(host + ":" + port) && colon > eq) {
                host = route.substring(eq + 1, colon).trim();
                port = Integer.parseInt(route.substring(colon + 1).trim());
            }
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The reasons in the order of eTorsaRixVersion.eNQTFinishedReasons. */
    private static String nqtReason(int ordinal) {
        String[] reasons = {"Finished", "CancelledByUser", "Timeout", "AlreadyRunning", "CancelledByGSM",
                "CancelledByNetworkChange", "CancelledByUITimer"};
        return ordinal >= 0 && ordinal < reasons.length ? reasons[ordinal] : "Other";
    }

    private static JSONObject nqtFinal(String testId, String reason, JSONObject results) {
        put(results, "TestID", testId);
        return put(results, "Reason", reason);
    }

    private static JSONObject data(Call c) {
        return json("CID", c.id);
    }

    /** A connected call's event carries the headers the SIP server gives the call. */
    private static JSONObject connectedData(Call c) {
        return put(data(c), "headers", json("X-HDAP-TraceId", c.traceId));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static int digits(String number) {
        int n = 0;
        for (int i = 0; number != null && i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                n++;
            }
        }
        return n;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /** Hands an event to the bridge's callback on the main looper, as the engine's thread would. */
    private static void send(eVoipState state, JSONObject data) {
        TorsaRixBridge.JNITorsaRixCallBack cb = callback;
        if (cb == null) {
            return;
        }
        String text = data.toString();
        new Handler(Looper.getMainLooper()).post(() -> cb.SendMessage(state.getCode(), text));
    }
}
