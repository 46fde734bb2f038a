/*
 * Thread-safe registry backed by a ConcurrentHashMap; registering an ID again replaces the earlier
 * task.
 */
package app.transfer;

import java.util.concurrent.ConcurrentHashMap;

public class TransferTaskRegistryImpl implements TransferTaskRegistry {

    private final ConcurrentHashMap<String, TransferTask> tasks = new ConcurrentHashMap<>();
    @Override
    public void register(String  id, TransferTask task) {
        // ConcurrentHashMap rejects null keys and values, so a null ID or task throws
        // NullPointerException.
        tasks.put(id, task);
    }

    @Override
    public TransactionState getStatus(String id) {
        TransferTask task = tasks.get(id);
        if (task != null) {
            return task.getStatus();
        }
        // Null means no task is registered under this ID, not a transfer state.
        return null;
    }
    @Override
    public void unregister(String id) {
        tasks.remove(id);
    }

    @Override
    public TransferTask get(String id) {
        return tasks.get(id);
    }
}
