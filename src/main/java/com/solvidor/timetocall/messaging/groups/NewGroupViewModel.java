/*
 * Loads a group's name on a background thread and publishes it to observers as a
 * ConversationDestination through LiveData. fetchGroup cancels any running fetch and then starts a
 * new FetchGroupTask on the thread-pool executor. The task holds the view model only weakly and
 * passes its result back on the main thread through deliverResult. clearResult sets the value to
 * null, which observers receive like any other value. onCleared cancels any fetch still running.
 */
package com.solvidor.timetocall.messaging.groups;

import android.os.AsyncTask;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging.ConversationDestination;

import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.MessagingManager;

import java.lang.ref.WeakReference;

public class NewGroupViewModel extends ViewModel {
    private final MutableLiveData<ConversationDestination> result = new MutableLiveData<>();
    private FetchGroupTask fetchTask = null;

    private void cancelFetch() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread; it is reached from
     * onPostExecute, which runs there.
     */
    private void postResult(ConversationDestination destination) {
        result.setValue(destination);
    }

    void clearResult() {
        result.setValue(null);
    }

    void fetchGroup(String groupChatId) {
        // Cancelling with true makes the earlier task skip onPostExecute, so only the latest
        // request delivers a result.
        cancelFetch();
        fetchTask = new FetchGroupTask(groupChatId, this);
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void observeResult(LifecycleOwner owner, Observer<ConversationDestination> observer) {
        result.observe(owner, observer);
    }

    @Override
    protected void onCleared() {
        cancelFetch();
        super.onCleared();
    }

    static void deliverResult(NewGroupViewModel viewModel, ConversationDestination destination) {
        viewModel.postResult(destination);
    }

    static class FetchGroupTask extends AsyncTask<String, Void, ConversationDestination> {
        private String groupId;
        /**
         * Held weakly so that a pending task does not keep a cleared view model in memory.
         */
        private WeakReference<NewGroupViewModel> viewModel;

        FetchGroupTask(String groupId, NewGroupViewModel viewModel) {
            this.groupId = groupId;
            this.viewModel = new WeakReference<>(viewModel);
        }

        @Override
        protected ConversationDestination doInBackground(String... strings) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewGroupViewModel:fetchNewGroup:doInBackground()");
            // Runs on a worker thread, so the group lookup does not block the UI.
            GroupData group = MessagingManager.getMessagingApi().getGroup(groupId);
            // Builds the destination from the id given at construction and the fetched group's
            // name.
            return new ConversationDestination(groupId, group.getName());
        }

        @Override
        protected void onPostExecute(ConversationDestination destination) {
            NewGroupViewModel.deliverResult(viewModel.get(), destination);
        }
    }
}
