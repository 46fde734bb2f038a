/*
 * Saves voicemail settings from a RecordingInfo to the server. It reads the account's current kit
 * status JSON, changes fields in it and sends the whole object back. loadInBackground does the
 * fetch, then fillKitStatus, then the update, and returns TRUE only when both calls succeed;
 * either way it records a reason in failureReasons. deliverResult caches the Boolean and
 * onStartLoading redelivers it, and getErrorDialog exposes an error dialog.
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
import com.solvidor.timetocall.settings.voicemailsettings.RecordingInfo;

import account.AccountManager;
import app.account2.UserAccount;

import java.io.IOException;
import java.util.Map;

import retrofit2.Response;

public class VoicemailSettingsUploadLoader extends AsyncTaskLoader<Boolean> {
  /**
   * Source of the values that fillKitStatus copies. The field is final, so every reload sends the
   * same settings.
   */
  private final RecordingInfo settings;
  private final Map<String, String> failureReasons;
  private NetworkErrorHandler errorReporter;
  private ErrorDialog errorDialog;
  private Boolean uploadResult;

  public VoicemailSettingsUploadLoader(Context context, RecordingInfo settings) {
    super(context);
    this.settings = settings;
    this.failureReasons = new ArrayMap<>();
    this.errorReporter = new NetworkErrorHandler(context);
    this.errorDialog = new ErrorDialog(context.getString(R.string.voicemail_settings_general_error_dialog_title),
      context.getString(R.string.voicemail_settings_general_error_dialog_message));
  }

  @Override
  public void deliverResult(Boolean data) {
    this.uploadResult = data;
    super.deliverResult(data);
  }

  public Map getFailureReasons() {
    return failureReasons;
  }

  public ErrorDialog getErrorDialog() {
    return errorDialog;
  }

  /**
   * Changes kitStatus in place, writing into its nested "extkitAnsweringMachine" and
   * "extkitConfig" objects, while all other properties keep the values the server returned. If
   * either nested object is absent, getAsJsonObject returns null and the resulting
   * NullPointerException escapes loadInBackground, which catches only IOException.
   */
  void fillKitStatus(JsonObject kitStatus, RecordingInfo settings) {
    JsonObject extkitAnsweringMachine = kitStatus.getAsJsonObject("extkitAnsweringMachine");

    extkitAnsweringMachine.addProperty("pin", settings.getFilePath());
    extkitAnsweringMachine.addProperty("useVacationGreeting", settings.isRecorded());

    JsonObject extkitConfig = kitStatus.getAsJsonObject("extkitConfig");
    extkitConfig.addProperty("emailAddress", settings.getPlaybackFilePath());
    extkitConfig.addProperty("forwardToEmail", settings.isPlaying());
    extkitConfig.addProperty("deleteOnEmail", settings.getDuration());
  }

  @Override
  public Boolean loadInBackground() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:loadInBackground() invoked.");
    UserAccount userAccount = AccountManager.getInstance().getSession();
    try {
      // Retrieve existing kitStatus object:
      Response<JsonObject> getKitStatusResponse = AppNetworkServices.getUCassServices()
        .kitStatus(AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken(), userAccount.getAccountId()).execute();
      if (!getKitStatusResponse.isSuccessful()) {
        LoggerProvider.getLogger().logFormattedError(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:loadInBackground() error response, code = %s", getKitStatusResponse.code());
        failureReasons.put("Failure Reason", "Error "+getKitStatusResponse.code());

        // Returns before any update is sent; e.g. a 401 reply records "Error 401".
        return Boolean.FALSE;
      }

      JsonObject kitStatus = getKitStatusResponse.body();

      // A successful reply may still carry no body, and that case also stops before the update.
      if (kitStatus == null) {
        LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:loadInBackground() null response JsonObject");
        failureReasons.put("Failure Reason", "Null JsonObject");
        return Boolean.FALSE;
      }

      // Must run after the null check and before the update, because the update sends this same
      // modified object.
      fillKitStatus(kitStatus, settings);

      // Update kitStatus object:
      Response<?> updateResponse = AppNetworkServices.getUCassServices(true)
          .updateKitStatus(AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken(), userAccount.getAccountId(), kitStatus).execute();
      if (!updateResponse.isSuccessful()) {
        LoggerProvider.getLogger().logFormattedError(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:loadInBackground() update error response, code = %s", updateResponse.code());
        failureReasons.put("Failure Reason", "Error "+updateResponse.code());
        return Boolean.FALSE;
      }
      failureReasons.put("Failure Reason", "Success");
      return Boolean.TRUE;
    } catch (IOException e) {
      LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:loadInBackground() network failure ", e);
      // Replaces the generic dialog with one describing the network failure; the method then falls
      // through to return FALSE.
      errorDialog = errorReporter.buildErrorDialog(e);
      errorReporter.addFailureReason(e, failureReasons);
    }

    return Boolean.FALSE;
  }

  @Override
  protected void onStartLoading() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:onStartLoading() invoked.");
    // FALSE is non-null, so a failed upload is cached as well and redelivered on the next start
    // rather than retried.
    if (uploadResult != null) {
      deliverResult(uploadResult);
    } else {
      forceLoad();
    }
  }
}
