// Stand-in for the OpenTok video SDK (com.opentok.android): the audio device; it keeps its state and plays nothing.
package com.opentok.android;

public abstract class BaseAudioDevice {
    public enum OutputMode { SpeakerPhone, Handset }

    private OutputMode outputMode = OutputMode.SpeakerPhone;
    private boolean capturing;
    private boolean rendering;

    public boolean startCapturer() {
        capturing = true;
        return true;
    }

    public boolean startRenderer() {
        rendering = true;
        return true;
    }

    public void onResume() {
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isRendering() {
        return rendering;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public boolean setOutputMode(OutputMode mode) {
        outputMode = mode;
        return true;
    }
}
