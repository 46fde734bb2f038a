/*
 * Event payload holding the MeetingOptimization given as the reason for a forced mute.
 */
package app.meeting

data class PublisherMuteForcedEventArgs(val reason: MeetingOptimization)
