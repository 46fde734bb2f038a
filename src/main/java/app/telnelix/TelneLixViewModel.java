/*
 * Runs the mute-state fetch and the mute-state update on background AsyncTasks and delivers each
 * Boolean result through its own LiveData, which the owner observes. Each start method first
 * cancels its previous task of the same kind, so at most one load and one update are referenced at
 * a time. hasPendingTasks reports whether either reference is still set. Without a network
 * connection, neither method starts work; each posts FALSE at once. onCleared cancels both tasks.
 */
package app.telnelix;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.annotation.UiThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solvidor.messaging.MessagingManager;

import app.chat.NetworkUtils;

public class TelneLixViewModel extends ViewModel {
    /**
     * A non-null value means the task has not finished; onPostExecute or a cancel sets it back to
     * null.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;
    private AsyncTask<Boolean, Void, Boolean> updateTask;
    private final MutableLiveData<Boolean> muteLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> updateResultLiveData = new MutableLiveData<>();

    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void cancelUpdateTask() {
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
    }

    /**
     * Cancels any earlier load and fetches on the thread pool. The result is posted to
     * muteLiveData, and the reference is cleared after posting.
     */
    @SuppressLint("StaticFieldLeak")
    @UiThread
    public void loadMuteState() {
        cancelLoadTask();
        if (NetworkUtils.isNetworkConnected()) {
            loadTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return MessagingManager.getInstance().fetchMuteStatus(false);
                }

                @Override
                protected void onPostExecute(Boolean loaded) {
                    muteLiveData.postValue(loaded);
                    // postValue delivers on the main thread later, so by the time the observer
                    // runs, hasPendingTasks no longer counts this load.
                    loadTask = null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            muteLiveData.postValue(Boolean.FALSE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @UiThread
    public void setMuteState(boolean enabled) {
        // A second toggle before the first update finishes cancels the first request, so only the
        // latest value's result is posted.
        cancelUpdateTask();
        if (NetworkUtils.isNetworkConnected()) {
            updateTask = new AsyncTask<Boolean, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Boolean... booleans) {
                    return MessagingManager.getInstance().setMessagingEnabled(booleans[0]);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // The reference is cleared before posting, so hasPendingTasks is already false
                    // when the observer handles the result.
                    updateTask = null;
                    updateResultLiveData.postValue(success);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, enabled);
        } else {
            updateResultLiveData.postValue(Boolean.FALSE);
        }
    }

    /**
     * True while either task reference is set. The fragment uses it to restore its spinner and its
     * awaiting flag.
     */
    public boolean hasPendingTasks() {
        return loadTask != null || updateTask != null;
    }

    public void observeMuteState(LifecycleOwner owner, Observer<Boolean> observer) {
        muteLiveData.observe(owner, observer);
    }

    public void observeUpdateResult(LifecycleOwner owner, Observer<Boolean> observer) {
        updateResultLiveData.observe(owner, observer);
    }

    /**
     * cancel(true) means a cleared ViewModel never gets onPostExecute from either task, so nothing
     * is posted after teardown.
     */
    @Override
    protected void onCleared() {
        cancelLoadTask();
        cancelUpdateTask();
        super.onCleared();
    }
}
