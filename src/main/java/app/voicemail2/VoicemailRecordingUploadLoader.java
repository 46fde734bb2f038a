/*
 * Runs in the background to convert the recorded greeting into the upload file and send it as a
 * multipart request to the voicemail greeting endpoint. It then deletes the converted file and
 * returns the success flag, the greeting and the recorder's temp path. Outcome details go into
 * failureReasons under one key, and an IOException replaces errorInfo with one built by
 * NetworkErrorHandler; both are read through getters. deliverResult caches the result so
 * onStartLoading can hand it back without uploading again.
 */
package app.voicemail2;

import android.content.AsyncTaskLoader;
import android.content.Context;

import androidx.collection.ArrayMap;

import app.chat.OverridableReader;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import account.AccountManager;
import factories.FileFactory;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.NetworkErrorHandler;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;
import com.solvidor.timetocall.settings.voicemailsettings.VoicemailRecording;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class VoicemailRecordingUploadLoader
    extends AsyncTaskLoader<VoicemailRecordingUploadResult>
{

    /**
     * Maps a path string to a File; used both to read the converted file for the upload body and
     * to delete it afterwards.
     */
    private final OverridableReader<File> fileFactory = new FileFactory();
    
    private final GreetingType greeting;

    private final VoicemailRecording recorder;
    
    /**
     * Set by deliverResult; while it is non-null, onStartLoading redelivers it instead of starting
     * a new upload.
     */
    private VoicemailRecordingUploadResult loadedResult;

    /**
     * Every outcome writes the same key, "Failure Reason", so the map holds only the latest
     * outcome.
     */
    private Map<String, String> failureReasons;

    /**
     * Starts as the general error dialog text and is replaced only when an IOException is caught.
     */
    private ErrorDialog errorInfo;

    private NetworkErrorHandler infoMapper;

    public VoicemailRecordingUploadLoader(Context context,
                                          GreetingType greeting,
                                          VoicemailRecording recording)
    {
        super(context);
        this.greeting = greeting;
        this.recorder = recording;
        this.infoMapper = new NetworkErrorHandler(context);
        this.failureReasons = new ArrayMap<>();
        this.errorInfo = new ErrorDialog(context.getString(R.string.voicemail_settings_general_error_dialog_title),
                context.getString(R.string.voicemail_settings_general_error_dialog_message));
    }

    @Override
    public void deliverResult(VoicemailRecordingUploadResult result)
    {
        this.loadedResult = result;
        super.deliverResult(result);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getFailureReasons() {
        return this.failureReasons;
    }

    public ErrorDialog getErrorInfo() {
        return errorInfo;
    }

    @Override
    public VoicemailRecordingUploadResult loadInBackground()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoader:loadInBackground() invoked. Self: " + this.toString());
        // The session is read once at the start; the account id is used as a request argument and
        // as the value of both form parts.
        String accountIdentifier = AccountManager.getInstance().getSession().getAccountId();
        String authorization = AppNetworkServices.BEARER_PREFIX + AccountManager.getInstance().getSession().getAccessToken();
        boolean success = false;

        try
        {
            // First, we need to convert the recording to a playable audio file.
            this.recorder.convertToWav(this.recorder.getTempFilePath(), this.recorder.getFilePath(), 8000);

            // Now we send the request off to the network services.
            // Request structure:
            // the greeting file of type "multipart/form-data" as "uploadFile" with the original filename, plus two form data parts.

            RequestBody fileSpec = RequestBody.create(fileFactory.readString(this.recorder.getFilePath()), MediaType.get( "multipart/form-data" ) );

            // The part is named "uploadFile" and its filename is the full converted file path.
            MultipartBody.Part file = MultipartBody.Part.createFormData("uploadFile", this.recorder.getFilePath(), fileSpec );

            RequestBody accountIdRequestBody = RequestBody.create( accountIdentifier, MultipartBody.FORM );
            RequestBody userIdRequestBody = RequestBody.create( accountIdentifier, MultipartBody.FORM );

            // execute() blocks until the response arrives, which is acceptable here because
            // loadInBackground runs off the main thread.
            Call<?> responseCall = AppNetworkServices.getUCassServices(true).updateVoicemailGreeting( authorization, accountIdentifier, greeting.getBackendGreetingType(), file, accountIdRequestBody, userIdRequestBody );
            Response<?> response = responseCall.execute();
            // Retrofit reports success for HTTP status codes 200 to 299; anything else is recorded
            // as a failure.
            success = response.isSuccessful();
            if( success )
            {
                this.failureReasons.put("Failure Reason","Success");
            }
            else
            {
                LoggerProvider.getLogger().logFormattedError( LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoader:loadInBackground() error response, code = %d", response.code() );
                // Example: a 404 response stores "Error 404".
                this.failureReasons.put("Failure Reason","Error " +  response.code());
            }
        }
        catch(IOException fileException)
        {
            // Reached by any IOException in the try block, including a failed network call from
            // execute(); the dialog text and the failure reason both come from infoMapper.
            LoggerProvider.getLogger().logErrorWithException( LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoader:loadInBackground() network failure", fileException );
            errorInfo = infoMapper.buildErrorDialog(fileException);
            infoMapper.addFailureReason(fileException, this.failureReasons);
        }
        catch( Exception e )
        {
            // Any other exception stores its message, which may be null, and leaves errorInfo at
            // its default.
            LoggerProvider.getLogger().logErrorWithException( LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoader:loadInBackground() ", e );
            this.failureReasons.put("Failure Reason",e.getMessage());
        }
        // Delete the old file.
        File oldFile = this.fileFactory.readString(this.recorder.getFilePath());
        // Runs after every outcome, so the converted file is removed whether the upload succeeded
        // or not; the temp recording is kept and its path goes into the result.
        if( oldFile.exists() )
        {
            boolean isDeleted = oldFile.delete();
            LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoader:loadInBackground() " + recorder.getFilePath() + " deleted: " + isDeleted );
        }
        // success stays false unless a response came back successful.
        return new VoicemailRecordingUploadResult(success, this.greeting, this.recorder.getTempFilePath());
    }

    @Override
    protected void onStartLoading()
    {
        // A cached result is handed back directly; otherwise forceLoad starts loadInBackground.
        if (null != this.loadedResult)
        {
            deliverResult(this.loadedResult);
        }
        else
        {
            forceLoad();
        }
    }

    @Override
    public String toString()
    {
        return "VoicemailRecordingUploadLoader{" + "greeting=" + greeting + '}';
    }
}
