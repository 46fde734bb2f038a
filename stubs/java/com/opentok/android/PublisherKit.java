// Stand-in for the OpenTok video SDK (com.opentok.android): the local publisher. It keeps the publish flags,
// reports them to the session's server, and shows a plain View in place of the camera picture.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PublisherKit {
    public enum PublisherKitVideoType { PublisherKitVideoTypeCamera, PublisherKitVideoTypeScreen }

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    public interface MuteListener {
        void onMuteForced(PublisherKit publisher, MuteForcedInfo info);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(PublisherKit publisher, float audioLevel);
    }

    private final Context context;
    final boolean audioTrack;
    final boolean videoTrack;
    final BaseVideoCapturer capturer;
    private View view;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private PublisherKitVideoType videoType = PublisherKitVideoType.PublisherKitVideoTypeCamera;
    private boolean frontCamera = true;
    private boolean audioFallbackEnabled = true;
    private final Map<String, String> styles = new HashMap<>();
    PublisherListener publisherListener;
    MuteListener muteListener;
    AudioLevelListener audioLevelListener;
    volatile Stream stream;
    volatile Session session;
    boolean destroyed;

    PublisherKit(Context context, boolean audioTrack, boolean videoTrack, BaseVideoCapturer capturer) {
        this.context = context;
        this.audioTrack = audioTrack;
        this.videoTrack = videoTrack;
        this.capturer = capturer;
        publishAudio = audioTrack;
        publishVideo = videoTrack || capturer != null;
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setMuteListener(MuteListener listener) {
        muteListener = listener;
    }

    /**
     * No audio levels are measured in this stub, so this listener is stored but never called.
     */
    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio && audioTrack;
        report("hasAudio", this.publishAudio);
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo && (videoTrack || capturer != null);
        report("hasVideo", this.publishVideo);
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    private void report(String property, boolean value) {
        Session s = session;
        Stream st = stream;
        if (s != null && st != null) {
            s.updateStream(st, property, value);
        }
    }

    public void setPublisherVideoType(PublisherKitVideoType type) {
        videoType = type;
    }

    public PublisherKitVideoType getPublisherVideoType() {
        return videoType;
    }

    /**
     * The flag is kept, but in this stub it changes nothing about what the stream carries.
     */
    public void setAudioFallbackEnabled(boolean enabled) {
        audioFallbackEnabled = enabled;
    }

    /**
     * This stub only flips a flag. The OpenTok SDK switches the camera that is capturing.
     */
    public void cycleCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Styles are only stored for getStyle in this stub. They never change the plain View.
     */
    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public String getStyle(String key) {
        return styles.get(key);
    }

    public Stream getStream() {
        return stream;
    }

    /** A plain View stands for the camera picture (no video is rendered). */
    public View getView() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.DKGRAY);
        }
        return view;
    }

    public void destroy() {
        destroyed = true;
        if (capturer != null) {
            capturer.stopCapture();
            capturer.destroy();
        }
    }
}
