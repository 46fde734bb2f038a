/*
 * Runs UserSecurity.updatePassword for a given username on a background thread and publishes the
 * resulting error code through LiveData to observers. At most one task is tracked: validate
 * cancels the previous task before starting a new one, and onCleared cancels any running task.
 * isRunning is true from validate until the task's onPostExecute clears it. clearResult pushes
 * null so observers can drop a shown result.
 */
package sounds;

import android.os.AsyncTask;

import androidx.annotation.UiThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import account.AccountManager;

import com.solvidor.vbs.account.AccountErrorsEnum;

public class SoundsViewModel extends ViewModel {

    private final MutableLiveData<AccountErrorsEnum> result = new MutableLiveData<>();

    private AsyncTask<Void, Void, AccountErrorsEnum> task;

    private void cancelTask() {

        if ( task != null ) {

            task.cancel( true );
            task = null;
        }
    }

    public void clearResult() {

        result.setValue( null );
    }

    @UiThread
    public void validate( String username ) {

        cancelTask();

        // THREAD_POOL_EXECUTOR lets this run in parallel rather than queue behind other
        // AsyncTasks.
        task = new AccountCheckTask( this, username ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    public boolean isRunning() {

        return task != null;
    }

    public void observe( LifecycleOwner owner, Observer<AccountErrorsEnum> observer ) {

        result.observe( owner, observer );
    }

    @Override
    protected void onCleared() {

        cancelTask();
        super.onCleared();
    }

    private static class AccountCheckTask extends AsyncTask<Void, Void, AccountErrorsEnum> {

        /**
         * A strong reference, so the view model stays reachable until the task ends or is
         * cancelled.
         */
        private final SoundsViewModel viewModel;
        private final String         userId;

        public AccountCheckTask( SoundsViewModel viewModel, String userId ) {

            super();

            this.viewModel      = viewModel;
            this.userId         = userId;
        }

        @Override
        protected AccountErrorsEnum doInBackground(Void... voids) {

            return AccountManager.getInstance().getUserSecurity().updatePassword( this.userId );
        }

        @Override
        protected void onPostExecute(AccountErrorsEnum result) {

            // This runs on the main thread, so setValue is allowed; AsyncTask skips it for a
            // cancelled task, so an old task never clears the field of its replacement.
            viewModel.result.setValue(result);
            viewModel.task = null;
        }
    }
}
