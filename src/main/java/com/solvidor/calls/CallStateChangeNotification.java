package com.solvidor.calls;

/**
 * Pairs a participant with the reason its call ended, or none while the call is still active.
 */
public class CallStateChangeNotification {

    CallEndedParam callEndedParam;
    private final Participant participant;

    /**
     * Uses none to mean the call has not ended.
     */
    public CallStateChangeNotification(Participant participant) {
        this.participant = participant;
        callEndedParam = CallEndedParam.none;
    }

    public CallStateChangeNotification(Participant participant, CallEndedParam callEndedParam) {
        this.participant = participant;
        this.callEndedParam = callEndedParam;
    }

    /**
     * Reason for call ended
     */
    public CallEndedParam getCallEndParam() {
        return callEndedParam;
    }

    /**
     * {@link Participant}
     */
    public Participant getParticipant() {
        return participant;
    }

    @Override
    public String toString() {
        // Multi-line layout, with the participant printed through its own toString.
        return "\n" +
                "{\n" +
                "\tcallEndedParam = " + callEndedParam + ",\n" +
                "\tparticipant = " + participant + "\n" +
                "}\n";
    }

    /**
     * toString returns the stored name, not the constant name. These differ for answeredElsewhere,
     * whose value is "AnsweredElsewhere", so use name() when the identifier is needed.
     */
    public enum CallEndedParam {
        /**
         * The call ended due to general error
         */
        generalError("generalError"),
        /**
         * failed due to invalid number
         */
        invalidNumber("invalidNumber"),
        /**
         * the transfer was accepted
         */
        transferAccepted("transferAccepted"),
        /**
         * failed due to GSM
         */
        inGSM("inGSM"),
        /**
         * The call ended locally
         */
        endedLocaly("endedLocaly"),
        /**
         * The call started but didn't end yet
         */
        none("none"),
        /**
         * failed due to busy
         */
        busy("busy"),
        /**
         * failed due to answered elsewhere
         */
        answeredElsewhere("AnsweredElsewhere"),
        /**
         * failed due to transfer failure
         */
        transferFailed("transferFailed"),
        /**
         * ended due to transfer success
         */
        transferSuccess("transferSuccess");

        /**
         * Changing these strings changes what toString, and so the log output, shows.
         */
        String name;

        CallEndedParam(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
