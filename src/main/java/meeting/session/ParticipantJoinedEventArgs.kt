/*
 * Event payload naming the stream of a participant who joined.
 */
package meeting.session

data class ParticipantJoinedEventArgs(val streamId: String)
