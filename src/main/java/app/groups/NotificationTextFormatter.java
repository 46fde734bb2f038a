/*
 * Formats a notification's text from its direction, social sender name and message body.
 */
package app.groups;

public interface NotificationTextFormatter {
    String format(boolean isIncoming, String socialSenderName, String messageBody);
}
