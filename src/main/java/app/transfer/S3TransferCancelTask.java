/*
 * Transfer task that cancels an S3 transfer through TransferUtility, using the transfer ID its
 * observer reports.
 */
package app.transfer;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

public class S3TransferCancelTask extends TransferTask {

    private final TransferObserver observer;
    private final TransferUtility transferUtility;

    public S3TransferCancelTask(TransferObserver observer, TransferUtility transferUtility, TransactionState transactionState) {
        super(transactionState);
        this.observer = observer;
        this.transferUtility = transferUtility;
    }

    @Override
    public void cancel() {
        // Without an observer there is no transfer ID to cancel, so nothing happens.
        if (observer != null) {
            int id = observer.getId();
            transferUtility.cancel(id);
        }
    }
}
