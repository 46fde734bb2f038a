/*
 * Base for cancellable transfers, holding a settable status; the cancel implementations shown
 * leave status unchanged.
 */
package app.transfer;

public abstract class TransferTask {
    protected TransactionState status;
    public TransferTask(TransactionState status) {
        this.status = status;
    }
    public TransactionState getStatus() {
        return status;
    }
    public void setStatus(TransactionState status) {
        this.status = status;
    }
    abstract public void cancel();
}
