/*
 * Event payload holding the previous and new publisher stream ids, either possibly null.
 */
package app.meeting

data class PublisherStreamIdChangedEventArgs(val oldStreamId: String?, val newStreamId: String?)
