package messages;

/**
 * A message dialog's target: the message (by row id) was deleted or read.
 */
public interface MessageActionListener {
    void onMessageDeleted(long rowId);

    void onMessageRead(long rowId);
}
