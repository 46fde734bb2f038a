/*
 * Event payload for a departed participant; its participant id may be null.
 */
package meeting.session

data class ParticipantLeftEventArgs(val streamId: String, val participantId: String?)
