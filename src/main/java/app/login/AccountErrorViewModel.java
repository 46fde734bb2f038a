package app.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solvidor.vbs.account.AccountErrorsEnum;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import account.AccountManager;

/**
 * Runs the password-reset check of a login name off the main thread and hands its result to the
 * screen that observes it. The result stays until the screen clears it.
 */
public class AccountErrorViewModel extends ViewModel
{
    private final MutableLiveData<AccountErrorsEnum> result = new MutableLiveData<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile boolean running = false;

    public void checkAccount(@NonNull final String loginName)
    {
        running = true;
        executor.execute(() -> {
            AccountErrorsEnum error = AccountManager.getInstance().getUserSecurity().resetPassword(loginName);
            running = false;
            result.postValue(error);
        });
    }

    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<AccountErrorsEnum> observer)
    {
        result.observe(owner, observer);
    }

    public void clearError()
    {
        result.setValue(null);
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onCleared()
    {
        executor.shutdown();
    }
}
