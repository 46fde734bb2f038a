package app.torsarix;

import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.Participant;

/**
 * A listener to notify when a Participant has been updated
 */
public interface ParticipantListener {

    /**
     * Fires whenever a participant has been updated.
     *
     * @param participant The changing participant
     */
    void onParticipantChanged(Participant participant);

    /**
     * Fires whenever a participant ends.
     *
     * @param participant The participant that is ending
     * @param callEndedParam Details about the ending of the call
     */
    void onCallEnded (Participant participant, CallStateChangeNotification.CallEndedParam callEndedParam);
}
