/*
 * Fetches bus web socket registration data for a logged-in account and hands it to a single
 * listener. register serves details stored in shared preferences when present, otherwise sends the
 * request, while renewRegistrationData requests anew. Retrofit reports back to onResponse or
 * onFailure on this object: success saves the response as JSON and notifies the listener once, and
 * failure posts callBusRegisterRequest through a RetryHandler and marks a retry pending. The
 * backoff handler and the retryPending flag are changed under synchronized (this).
 */
package soldavo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.solvidor.infrastructure.bus.network.BusV3RegistrationType;
import com.solvidor.infrastructure.bus.network.BusV3RegistrationTypeResponse;
import com.solvidor.infrastructure.bus.network.BusV3WebSocketRegistrationType;
import com.solvidor.infrastructure.bus.network.IBusNetworkApi;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import bus.RetryHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers the client for the bus web socket and retries failed registration attempts with a backoff.
 * Each call to {@link #renewRegistrationData(RegistrationListener)} requests new registration data
 * for the given listener
 */
public class BusRegistrar implements Callback<BusV3RegistrationTypeResponse>
{
  /**
   * Serializes responses to the preferences string and parses them back in register.
   */
  private Gson gson = new Gson();
  /**
   * Stays null until the first failure, which is why every other use checks for null.
   */
  private RetryHandler backoff;
  /**
   * Weak, and set to null after one notification, so later responses notify nobody until register
   * or renewRegistrationData sets a listener again.
   */
  private WeakReference<RegistrationListener> listener;
  /**
   * Set on failure, cleared on success or clearRegistrationData; cancelRetry leaves it as is, so
   * retryIfNeeded can still resend.
   */
  private boolean retryPending = false;
  /**
   * A single instance, so the task posted on failure is the one the handler stops.
   */
  private Runnable retryRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      callBusRegisterRequest();
    }
  };

  private SharedPreferences getPreferences()
  {
    return InfrastructureManager.getInstance().getContext().getSharedPreferences(
      "infrastructure_web_socket_registrar", Context.MODE_PRIVATE);
  }

  private void notifyRegistration(BusV3RegistrationTypeResponse registrationData)
  {
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.BUS, "BusRegistrar:notifyRegistration registrationData = " + registrationData);
    // A collected listener is skipped and the data is simply dropped.
    if (listener != null && listener.get() != null)
    {
      listener.get().onRegistered(registrationData);
      listener = null;
    }
  }


  private void handleRegisterFailure()
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:onRegisterRequestFailed");
    // After logout no retry is posted, which ends the failure-retry loop.
    if (!InfrastructureManager.getInstance().getAccountData().isLoggedIn())
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:onRegisterRequestFailed - not registered: " );
      return;
    }

    synchronized (this)
    {
      if (backoff == null)
      {
        // Bound is 120000 ms; the handler gets 5000, 15000 (bound / 8) and 120000.
        int bound = 2 * 60 * 1000;// 2min
        backoff = new RetryHandler(5 * 1000, bound / 8, bound);
      }

      backoff.stop();

      // The retried request fails back into this method, so retries repeat until success, logout,
      // or a stop.
      backoff.postTask(retryRunnable);

      retryPending = true;
    }
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:onRegisterRequestFailed end");
  }


  private void handleRegisterSuccess(BusV3RegistrationTypeResponse registrationData)
  {
    try
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:onRegisterRequestSuccess - BusV3RegistrationTypeResponse" + registrationData);

      if (!InfrastructureManager.getInstance().getAccountData().isLoggedIn())
      {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:onRegisterRequestSuccess - not registered: " );
        return;
      }

      synchronized (this)
      {
        // Backoff exists only after a failure, and only then can retryPending be true.
        if (backoff != null)
        {
          backoff.stop();
          retryPending = false;
        }
      }

      // Stored so a later register can notify from preferences without a network call.
      String regDetails = gson.toJson(registrationData);
      getPreferences()
        .edit()
        .putString("infrastructure_web_socket_registrar_registration_details_v3", regDetails)
        .apply();
      notifyRegistration(registrationData);
    } catch (Exception ex)
    {
      // A failure while saving or notifying is only printed; the listener is not called.
      ex.printStackTrace();
    }
  }


  @VisibleForTesting
  public void callBusRegisterRequest()
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:callBusRegisterRequest");
    // Returns without any callback, so the listener is not notified.
    if (!InfrastructureManager.getInstance().getAccountData().isLoggedIn())
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:callBusRegisterRequest - not registered: " );
      return;
    }
    String customerId = InfrastructureManager.getInstance().getAccountData().getAccountId();
    // Header value is "bearer " followed by the access token.
    String authorization = String.format("bearer %s", InfrastructureManager.getInstance().getAccountData().getAccessToken());

    IBusNetworkApi service = getBusNetworkApi();


    Call<BusV3RegistrationTypeResponse> webSocketResponse =
      service.busWebSocketRegister(authorization, customerId, new BusV3RegistrationType[]{new BusV3WebSocketRegistrationType()});
    // Asynchronous; the result arrives in onResponse or onFailure.
    webSocketResponse.enqueue(this);
  }


  @Override
  public void onFailure(Call<BusV3RegistrationTypeResponse> call, Throwable t)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:network failure error - " + t);
    handleRegisterFailure();
  }

  @Override
  public void onResponse(Call<BusV3RegistrationTypeResponse> call, Response<BusV3RegistrationTypeResponse> response)
  {
    // A non-2xx status takes the same retry path as a network failure; the error body is read only
    // for the log.
    if (!response.isSuccessful())
    {
      String errorMessageText = "";
      if (response.errorBody() != null)
      {
        try
        {
          errorMessageText = " response " + response.errorBody().string();
        } catch (IOException e)
        {
          // Do nothing
        }
      }
      LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:failure error - " + errorMessageText);
      handleRegisterFailure();
      return;
    }

    BusV3RegistrationTypeResponse registrationData = response.body();
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:success - BusV3RegistrationTypeResponse: " + registrationData);
    handleRegisterSuccess(registrationData);
  }


  public void clearRegistrationData()
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:clearRegistrationData");
    // Removes the stored details, so the next register call goes to the network.
    getPreferences().edit().clear().apply();

    synchronized (this)
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:clearRegistrationData - in sync");
      if (backoff != null)
        backoff.stop();

      retryPending = false;
    }
  }

  @VisibleForTesting
  public IBusNetworkApi getBusNetworkApi()
  {
    return RetrofitFactory.getClientWithAuth(RetrofitFactory.Environment2.UCaaS, true)
      .createService(IBusNetworkApi.class);
  }

  public void register(RegistrationListener listener)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:register");

    // Replaces any earlier listener, which will then not be notified.
    this.listener = new WeakReference<>(listener);

    String existingRegDetails = getPreferences().getString("infrastructure_web_socket_registrar_registration_details_v3", null);
    if (existingRegDetails == null)
    {
      callBusRegisterRequest();
    }
    else
    {
      BusV3RegistrationTypeResponse regDetails = gson.fromJson(existingRegDetails, BusV3RegistrationTypeResponse.class);
      notifyRegistration(regDetails);
    }
  }

  /**
   * Ignores stored details and resets the backoff delay before requesting.
   */
  public void renewRegistrationData(RegistrationListener listener)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:renewRegistrationData");
    this.listener = new WeakReference<>(listener);

    synchronized (this)
    {
      if (backoff != null)
        backoff.resetDelay();
    }

    callBusRegisterRequest();
  }

  public void retryIfNeeded()
  {
    synchronized (this)
    {
      // Sends immediately while the lock is held; the flag stays set until a success clears it.
      if (retryPending)
      {
        callBusRegisterRequest();

        if (backoff != null)
          backoff.resetDelay();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.BUS, "BusRegistrar:retryIfNeeded - callBusRegisterRequest");
      }
    }
  }

  public void cancelRetry()
  {
    synchronized (this)
    {
      if (backoff != null)
        backoff.stop();
    }
  }
}
