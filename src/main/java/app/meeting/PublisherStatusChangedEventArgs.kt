/*
 * Event payload pairing a possibly null publisher stream id with its ConnectionState.
 */
package app.meeting

data class PublisherStatusChangedEventArgs(val streamId: String?, val state: ConnectionState)
