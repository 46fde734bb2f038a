package com.solvidor.timetocall.presence.response;

import java.util.Map;

/**
 * The call dashboard's presence answer: each extension of the account with its do-not-disturb
 * flag and its active calls, keyed by call id.
 */
public class PresenceResponse {

    public Map<String, Extension> extensions;

    public static class Extension {
        public boolean dnd;
        public Map<String, Call> calls;

        @Override
        public String toString() {
            return "Extension{dnd=" + dnd + ", calls=" + calls + '}';
        }
    }

    public static class Call {
        public String onCallWith;

        @Override
        public String toString() {
            return "Call{onCallWith='" + onCallWith + "'}";
        }
    }
}
