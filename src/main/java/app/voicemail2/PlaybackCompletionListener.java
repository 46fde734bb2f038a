package app.voicemail2;

/**
 * Told when a greeting or recording played to its end.
 */
public interface PlaybackCompletionListener
{
    void onComplete();
}
