package meeting.session

/**
 * Unlike the joined and left events, streamId may be null here.
 */
data class ParticipantUpdatedEventArgs(val streamId: String?)
