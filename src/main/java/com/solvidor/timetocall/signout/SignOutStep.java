package com.solvidor.timetocall.signout;

/**
 * Signout flows that should be checked by the signout service.
 * <p/>
 * To complete this list:
 * <ul>
 * <li> Signout steps should be reflected here.
 * <li> The listener of the action finish should call callback for that particular step.
 * <li> The callback is {@link SignOutService#onCallbackReceived(SignOutStep)}
 * </ul>
 */
public enum SignOutStep {
    /**
     * SignOutService seeds every constant as false. One that nothing reports leaves that service
     * to end only by its timeout.
     */
    CLEAR_RECENTS_DB,
    CLEAR_VOICEMAILS_DB,
    CLEAR_MESSAGING,
    CLEAR_CALL_NOTES,
    CLEAR_MEETINGS,
    UNREGISTER_PUSHME,
    TORSARIX_SERVICE
}
