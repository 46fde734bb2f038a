/*
 * Value for one meeting invite: session id, room name and inviter.
 */
package app.meetings.incoming

data class IncomingMeetingDetails(val sessionId: String , val name : String?, val inviterExternalId: String?, val inviterDisplayName: String?)
