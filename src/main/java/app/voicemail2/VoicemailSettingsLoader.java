/*
 * Fetches the account's voicemail settings as a JSON object on a background thread and delivers it
 * to the host. Afterwards the host can read a failure reason and an error dialog. loadInBackground
 * calls the kit status service with a bearer token and returns the response body. deliverResult
 * caches that body, and onStartLoading either redelivers the cache or starts a new load.
 */
package app.voicemail2;

import android.content.AsyncTaskLoader;
import android.content.Context;

import androidx.collection.ArrayMap;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import com.google.gson.JsonObject;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.NetworkErrorHandler;
import com.solvidor.timetocall.network.AppNetworkServices;

import account.AccountManager;
import app.account2.UserAccount;

import java.io.IOException;
import java.util.Map;

import retrofit2.Response;

public class VoicemailSettingsLoader extends AsyncTaskLoader<JsonObject>
{
  private final Map<String, String> failureReasons = new ArrayMap<>();
  private NetworkErrorHandler errorReporter;
  /**
   * Starts as a generic dialog built from string resources. It is replaced by
   * NetworkErrorHandler's dialog after a network IOException.
   */
  private ErrorDialog errorDialog;
  private JsonObject cachedResult;

  public VoicemailSettingsLoader(Context context)
  {
    super(context);
    errorReporter = new NetworkErrorHandler(context);
    errorDialog = new ErrorDialog(context.getString(R.string.voicemail_settings_general_error_dialog_title),
      context.getString(R.string.voicemail_settings_general_error_dialog_message));
  }

  @Override
  public void deliverResult(JsonObject data)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoader:deliverResult() Data: " + data);
    this.cachedResult = data;
    super.deliverResult(data);
  }

  /**
   * Raw Map type holding one "Failure Reason" entry: "Success", "Error <code>" or the reason the
   * handler adds.
   */
  public Map getFailureReasons()
  {
    return failureReasons;
  }

  public ErrorDialog getErrorDialog() {
    return errorDialog;
  }

  @Override
  public JsonObject loadInBackground()
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoader:loadInBackground() invoked.");
    // Stays null on IOException. An unsuccessful reply still returns response.body(), which
    // Retrofit leaves null for error codes.
    JsonObject result = null;
    UserAccount userAccount = AccountManager.getInstance().getSession();
    try {
      Response<JsonObject> response = AppNetworkServices.getUCassServices()
        .kitStatus(AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken(), userAccount.getAccountId())
        .execute();

      if (!response.isSuccessful()) {
        LoggerProvider.getLogger().logFormattedError(LogCategory.ACTIVITIES, "VoicemailSettingsLoader:loadInBackground() get kitStatus error response, code %d ", response.code());
        // For example, a 503 reply records "Error 503".
        failureReasons.put("Failure Reason", "Error "+response.code());
      } else {
        failureReasons.put("Failure Reason", "Success");
      }

      result = response.body();
    } catch (IOException e) {
      LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsLoader:loadInBackground() network failure ", e);
      errorDialog = errorReporter.buildErrorDialog(e);
      errorReporter.addFailureReason(e, failureReasons);
    }

    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoader:loadInBackground() Result: " + result);
    return result;
  }

  @Override
  protected void onStartLoading() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoader:onStartLoading() Cached result: " + cachedResult);
    // A null result never counts as cached, so after a failed load the next start fetches again.
    if (cachedResult != null) {
      deliverResult(cachedResult);
    } else {
      forceLoad();
    }
  }
}
