package app.voicemail;

import voicemail2.VoicemailCursor;

/**
 * Storage contract for voicemail entries, keyed by mailbox id plus voicemail id.
 */
public interface VoicemailDatabase {

    /**
     * Inserts one voicemail entry to the database
     * @return true if the new voicemail was added successfully, false otherwise
     */
    boolean insertVoicemail(long mailboxId, long id, String callerId, String cnam, long createTime, long duration, String transcription, String folder);

    /**
     * Returns a cursor that the caller must close.
     */
    VoicemailCursor getVoicemailWithId(long mailboxId, long id);

    void clearAll();
}
