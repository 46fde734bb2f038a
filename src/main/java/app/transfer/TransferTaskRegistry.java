/*
 * Transfer tasks looked up by string ID, for status queries or fetching one to cancel.
 */
package app.transfer;

public interface TransferTaskRegistry {
    void register(String mId, TransferTask transferTask);
    TransactionState getStatus(String id);
    void unregister(String id);

    TransferTask get(String id);
}
