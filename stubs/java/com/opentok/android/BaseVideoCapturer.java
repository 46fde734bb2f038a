// Stand-in for the OpenTok video SDK (com.opentok.android): a custom capturer; frames are counted, not sent.
package com.opentok.android;

public abstract class BaseVideoCapturer {
    public static class CaptureSettings {
        public int format;
        public int width;
        public int height;
        public int fps;
    }

    private int framesProvided;

    public abstract void init();

    public abstract int startCapture();

    public abstract int stopCapture();

    public abstract void destroy();

    public abstract boolean isCaptureStarted();

    public abstract CaptureSettings getCaptureSettings();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Every argument is ignored here, where the real SDK hands the pixels on to its publisher.
     */
    public void provideIntArrayFrame(int[] data, int format, int width, int height, int rotation, boolean mirrorX) {
        framesProvided++;
    }

    public int getFramesProvided() {
        return framesProvided;
    }
}
