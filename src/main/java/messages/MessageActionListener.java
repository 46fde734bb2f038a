package messages;

/**
 * A message dialog's target: the message (by row id) was deleted, for me or for everyone.
 */
public interface MessageActionListener {
    void onMessageDeleted(long rowId);

    void onMessageDeletedForAll(long rowId);
}
