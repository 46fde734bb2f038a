/*
 * Transfer task whose cancel cancels a Retrofit call, doing nothing when the call is null.
 */
package app.transfer;

import retrofit2.Call;

public class RetrofitCallCancelTask extends TransferTask {

    private final Call call;
    public RetrofitCallCancelTask(TransactionState transactionState, Call call) {
        super(transactionState);
        this.call = call;
    }

    @Override
    public void cancel() {
        if (call!= null) {
            call.cancel();
        }
    }
}
