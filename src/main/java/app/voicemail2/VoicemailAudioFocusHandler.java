/*
 * Keeps an AudioManager and a weakly held focus-change listener so a dialog can request transient
 * music-stream focus and later give it up with the same listener. init() must set both fields
 * before requestFocus() or abandonFocus() is called. Both methods stop early when the listener has
 * been garbage collected: requestFocus() then returns false and abandonFocus() does nothing.
 */
package app.voicemail2;

import android.media.AudioManager;

import androidx.annotation.NonNull;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Serializable so it can travel in a fragment's arguments Bundle. The manager and listener are
 * transient, so init() must run after every restore, before focus is requested or abandoned.
 */
public class VoicemailAudioFocusHandler
    implements Serializable
{
    
    
    private transient AudioManager audioManager;
    
    /**
     * Held weakly so this handler, which can outlive its listener inside a Bundle, does not keep
     * the listener alive by itself.
     */
    private transient WeakReference<AudioManager.OnAudioFocusChangeListener> listenerWeakRef;

    public void abandonFocus()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsAudioFocusHandler:abandon() " + this.toString());
        // Requires init() first; listenerWeakRef is null until then.
        AudioManager.OnAudioFocusChangeListener listener = listenerWeakRef.get();
        // A collected listener means there is no registration left to release, so the AudioManager
        // is not called.
        if( null == listener )
        {
            return;
        }
        
        // Must be the same listener object that was passed to requestAudioFocus, or the system
        // will not match the request being abandoned.
        this.audioManager.abandonAudioFocus(listener);
    }

    /**
     * Each call replaces both fields, so a later init() rebinds the handler to a new manager and
     * listener.
     */
    public void init(@NonNull final AudioManager am, @NonNull AudioManager.OnAudioFocusChangeListener focusChangeListener)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsAudioFocusHandler:init() AM: " + am + ", Listener: " + focusChangeListener );
        this.audioManager = am;
        this.listenerWeakRef = new WeakReference<>(focusChangeListener);
    }

    /**
     * @return "True" if the request was granted, false otherwise.
     */
    public boolean requestFocus()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsAudioFocusHandler:request() " + this.toString());

        boolean isAbleToRequest21 = false;
        AudioManager.OnAudioFocusChangeListener listener = listenerWeakRef.get();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsAudioFocusHandler:request() Listener: " + listener );
        if( null == listener )
        {
            // Returns false without asking the AudioManager once the listener is gone.
            return false;
        }

        // requestAudioFocus returns 1 (AUDIOFOCUS_REQUEST_GRANTED) on success, so a failed result
        // of 0 or any other code yields false.
        isAbleToRequest21 = 1 == audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return isAbleToRequest21;
    }

    @Override
    public String toString()
    {
        return "VoicemailSettingsAudioFocusHandler{" +
                "audioManager=" + audioManager +
                ", listenerWeakRef=" + listenerWeakRef +
                '}';
    }
}
