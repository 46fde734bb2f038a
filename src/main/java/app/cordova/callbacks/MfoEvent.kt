/*
 * Closed set of events for an external app's life cycle; only MessageEvent carries data, an event
 * name.
 */
package app.cordova.callbacks

sealed class MfoEvent {
    object ClosedEvent : MfoEvent()
    object ReadyEvent : MfoEvent()
    class MessageEvent(val eventName: String) : MfoEvent()
    object LoadingEvent : MfoEvent()
    object PausedEvent : MfoEvent()
    object ResumedEvent : MfoEvent()
    object ErrorEvent : MfoEvent()
    object StoppedEvent : MfoEvent()
}
