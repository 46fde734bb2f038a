package app.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Loader that starts one background load the first time it is started and afterwards only
 * redelivers the last result it delivered.
 */
public abstract class SingleTaskAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T data;
    private boolean pendingLoad = true;

    public SingleTaskAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SingleTaskAsyncTaskLoader:deliverResult() Data: " + data + ", ID: " + getId() + ", Self: " + this);
        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SingleTaskAsyncTaskLoader:onStartLoading() " + getId() + ", Self: " + this);
        // pendingLoad is never set back to true, so this path forces at most one load per loader
        // instance.
        if(pendingLoad){
            pendingLoad = false;
            forceLoad();
        }
        // On the first start data is still null, so nothing is delivered until the forced load
        // finishes.
        if (data != null) {
            deliverResult(data);
        }
    }

}
