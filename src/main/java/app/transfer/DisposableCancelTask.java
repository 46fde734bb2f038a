/*
 * Transfer task whose cancel disposes an RxJava subscription; a null disposable makes cancel do
 * nothing.
 */
package app.transfer;

import io.reactivex.rxjava3.disposables.Disposable;

public class DisposableCancelTask extends TransferTask {

    private final Disposable disposable;

    public DisposableCancelTask(TransactionState status, Disposable disposable) {
        super(status);
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
