/*
 * Immutable outcome of one greeting upload: whether the server answered successfully, which
 * greeting it was for, and the recording path the loader passes in, which is the temp file path.
 */
package app.voicemail2;

import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;

public class VoicemailRecordingUploadResult {

    private final GreetingType greeting;
    private final String filename;
    private final boolean success;
    
    /**
     * Values are stored as given; filename is the path the loader passes in.
     */
    public VoicemailRecordingUploadResult(boolean success, GreetingType greeting, String filename)
    {
        this.success = success;
        this.greeting = greeting;
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public GreetingType getGreeting() {
        return greeting;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString()
    {
        return "VoicemailRecordingUploadResult{" + "success=" + success + ", greeting=" + greeting + ", filename='" + filename + '\'' + '}';
    }
}
