/*
 * Event payload naming the possibly null stream id of an updated publisher.
 */
package app.meeting

data class PublisherUpdatedEventArgs(val streamId: String?)
