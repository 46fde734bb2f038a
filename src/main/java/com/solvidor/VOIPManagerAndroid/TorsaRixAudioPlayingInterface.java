/*
 * Declares the audio operations the library expects from a player: playing files, ringing and
 * incoming alert sounds, busy, end-call and hold tones, call waiting tones, audio mode switches,
 * and routing between earpiece, speaker and Bluetooth.
 */
package com.solvidor.VOIPManagerAndroid;

public interface TorsaRixAudioPlayingInterface {

    /**
     * Route codes taken by setAudioRoute and returned by getAudioRoute; -1 marks an unknown route.
     */
    static final int AUDIO_ROUTE_UNKNOWN = -1;
    static final int AUDIO_ROUTE_EARPIECE = 0;
    static final int AUDIO_ROUTE_SPEAKER = 1;
    static final int AUDIO_ROUTE_BLUETOOTH = 2;

    void PlayFile(String filePath, boolean remote, boolean isEarlyMedia);

    void StartIncomingAlertSound();

    void StartIncomingAlertSound(int headsetState);

    void StopIncomingAlertSound();
    
    boolean isIncomingAlertSoundPlaying();

    void StopRinging();

    void stopHoldTone();

    void StartRinging();

    void stopPlaying();

    void PauseMediaPlayer();

    void RestartMediaPlayer();

    void playBusyTone();

    void playAlertTone();

    void playEndCallTone(boolean busy);

    void playBeginHoldTone();

    void playEndHoldTone();

    void setAudioRoute(int route);

    void StartCallWaitingDialTone();

    void stopInCallWaitingTone();

    void playInCallWaitingTone();

    void playIncomingCallWaitingTone();

    void stopIncomingCallWaitingTone();

    void setAudioInNormalMode();

    void setAudioInRingtoneMode();

    void setSpeakerphoneOn(boolean on);

    int getAudioRoute();

    boolean isSpeakerphoneOn();

    void setAudioInCallMode();

    void stopBlueTooth();

}
