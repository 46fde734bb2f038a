/*
 * Downloads one voicemail greeting file for the signed-in account on a background thread and saves
 * it locally, reporting the outcome as a VoicemailGreetingDownloadResult. loadInBackground fetches
 * the greeting with a bearer token and creates the playback directory. It then copies the response
 * stream into the target file through small factory objects and FileStreamHelper, and records a
 * reason in failureReasons. deliverResult keeps the result and onStartLoading hands it back, so a
 * restarted loader does not download again.
 */
package app.voicemail2;

import android.content.AsyncTaskLoader;
import android.content.Context;

import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;

import account.AccountManager;
import app.account2.UserAccount;
import app.chat.OverridableReader;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.storage.FileStreamHelper;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.NetworkErrorHandler;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;
import factories.FileFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class VoicemailGreetingDownloadLoader extends AsyncTaskLoader<VoicemailGreetingDownloadResult> {
  private final OverridableReader<File> fileFactory = new FileFactory();
  /**
   * Logs and returns null instead of throwing when the file cannot be opened for writing.
   */
  private final OverridableReader<FileOutputStream> outputStreamFactory = new OverridableReader<FileOutputStream>() {
    @Override
    public FileOutputStream readFile(File file) {
      try {
        return new FileOutputStream(file);
      } catch (FileNotFoundException e) {
        LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL, "VoicemailGreetingDownloadLoader:create() fos creator", e);
      }

      return null;
    }
  };
  private final OverridableReader<InputStream> inputStreamFactory = new OverridableReader<InputStream>() {
    @Override
    public InputStream readBody(ResponseBody responseBody) {
      return responseBody.byteStream();
    }
  };
  private final FileStreamHelper fileStreamHelper = new FileStreamHelper();

  /**
   * Holds a single "Failure Reason" entry, overwritten by each run; the host reads it through
   * getFailureReasons.
   */
  private final Map<String, String> failureReasons;
  private NetworkErrorHandler errorReporter;
  @VisibleForTesting
  protected final GreetingType greeting;
  @VisibleForTesting
  protected final String playbackDirName;
  @VisibleForTesting
  protected final String filename;

  /**
   * The last delivered result. Once it is set, onStartLoading hands it back instead of forcing a
   * new load.
   */
  private VoicemailGreetingDownloadResult result = null;

  /**
   * Both strings are turned into File objects by fileFactory: playbackDirName is the directory
   * created first, and filename is the file written and echoed back in the result.
   */
  public VoicemailGreetingDownloadLoader(Context context, GreetingType greeting, String filename, String playbackDirName) {
    super(context);
    this.greeting = greeting;
    this.playbackDirName = playbackDirName;
    this.filename = filename;
    this.failureReasons = new ArrayMap<>();
    this.errorReporter = new NetworkErrorHandler(context);
    new ErrorDialog(context.getString(R.string.voicemail_settings_general_error_dialog_title),
      context.getString(R.string.voicemail_settings_general_error_dialog_message));
  }

  @Override
  public void deliverResult(VoicemailGreetingDownloadResult data) {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:deliverResult() invoked. Data: " + data);
    result = data;
    super.deliverResult(data);
  }

  public Map<String, String> getFailureReasons() {
    return failureReasons;
  }

  @Override
  public VoicemailGreetingDownloadResult loadInBackground() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:loadInBackground() " + this);
    UserAccount userAccount = AccountManager.getInstance().getSession();
    String authentication = AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken();
    String accountId = userAccount.getAccountId();
    // Starts at 500, so an exception before the reply arrives reports failure. A 404 reply stores
    // 404, and any other error code, e.g. 503, stores 500. Only a successful copy sets 200, the
    // single value isSuccess accepts.
    int statusCode = 500;

    try {
      Response<ResponseBody> response = AppNetworkServices.getUCassServices(true)
        .downloadVoicemailGreeting(authentication, accountId, greeting.getBackendGreetingType())
        .execute();
      boolean dirCreationSuccess;
      boolean fileCreationSuccess;

      if (!response.isSuccessful()) {
        LoggerProvider.getLogger().logFormattedError(LogCategory.GENERAL, "VoicemailGreetingDownloadLoader:loadInBackground() http error %s", response.code());
        statusCode = response.code() == 404 ? 404 : 500;
      }

      // The directory is created before the file is opened. Its success flag is only logged,
      // alongside the copy result.
      File dir = fileFactory.readString(playbackDirName);
      dirCreationSuccess = fileStreamHelper.createDirectory(dir);

      File file = fileFactory.readString(filename);

      InputStream is = inputStreamFactory.readBody(response.body());
      OutputStream os = outputStreamFactory.readFile(file);

      fileCreationSuccess = fileStreamHelper.copyStream(is, os);

      LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:loadInBackground() dir creation: " + dirCreationSuccess + ", file creation success: " + fileCreationSuccess);

      if (fileCreationSuccess) {
        statusCode = 200;
        failureReasons.put("Failure Reason", "Success");
      }
    } catch (IOException e) {
      // IOExceptions go to NetworkErrorHandler, which writes their reason into failureReasons. Any
      // other exception stores its own message under the same key.
      LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL, "VoicemailGreetingDownloadLoader:loadInBackground() network failure. ", e);
      errorReporter.buildErrorDialog(e);
      errorReporter.addFailureReason(e, failureReasons);
    } catch (Exception e) {
      LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:loadInBackground() ", e);
      failureReasons.put("Failure Reason", e.getMessage());
    }

    // The result is never null, so deliverResult always caches it and later starts redeliver it
    // without reloading.
    return new VoicemailGreetingDownloadResult(greeting, filename, statusCode);
  }

  @Override
  protected void onStartLoading() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:onStartLoading() ");
    if (result != null) {
      deliverResult(result);
    } else {
      forceLoad();
    }
  }

  @Override
  public String toString() {
    return "VoicemailGreetingDownloadLoader{" +
      "greeting=" + greeting +
      ", filename='" + filename + '\'' +
      ", playbackDirName='" + playbackDirName + '\'' +
      '}';
  }
}
