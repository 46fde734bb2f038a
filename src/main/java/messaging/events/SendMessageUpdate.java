package messaging.events;

/**
 * Event on the app's bus: the state of a message being sent changed (screens showing the
 * conversation reload).
 */
public class SendMessageUpdate {
}
