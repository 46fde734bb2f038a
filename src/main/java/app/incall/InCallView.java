/*
 * Operations an in-call screen exposes to the code driving it, such as hold state, status text,
 * ringtone, recording, mute, keypad, speaker volume and parking.
 */
package app.incall;

import android.content.Context;

/**
 * Interface to the in-call view.
 */
@SuppressWarnings("unused")
public interface InCallView {

    Context getContext();

    void setHoldState( int holdState);

    void showCallerInfo();

    void dismissDialog();

    void showEndCall();

    void showDialpad();

    void setStatusText( String statusText);

    void showRingtone();

    void hideRingtone();

    void showRecording();

    void hideMute();

    void setSpeakerVolume(final int volume );

    boolean isSpeakerOn();

    void showKeypad();

    void hideKeypad();

    void parkCall();
}
