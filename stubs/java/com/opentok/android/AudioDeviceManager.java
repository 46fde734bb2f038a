// Stand-in for the OpenTok video SDK (com.opentok.android): holds the one audio device.
package com.opentok.android;

public class AudioDeviceManager {
    private static BaseAudioDevice device = new BaseAudioDevice() { };

    public static BaseAudioDevice getAudioDevice() {
        return device;
    }
}
