package app.voicemail2;

import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;

/**
 * Implemented by the activity hosting RecordingUploadErrorDialogFragment. Each call carries the
 * greeting and file that failed to upload.
 */
public interface RecordingUploadErrorListener {
  void onUploadRetry(GreetingType greeting, String recordingFileName);
  void onUploadCancelled(GreetingType greeting, String recordingFileName);
}
