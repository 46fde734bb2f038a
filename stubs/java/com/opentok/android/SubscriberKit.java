// Stand-in for the OpenTok video SDK (com.opentok.android): a subscription to another participant's stream.
// It keeps what to receive and shows a plain View in place of the remote picture.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SubscriberKit {
    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    private final Context context;
    private final Stream stream;
    private View view;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    private final Map<String, String> styles = new HashMap<>();
    AudioLevelListener audioLevelListener;
    Session session;

    SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscribeToAudio(boolean subscribe) {
        subscribeToAudio = subscribe;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToVideo(boolean subscribe) {
        subscribeToVideo = subscribe;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    /** A plain View stands for the remote picture (no video is rendered). */
    public View getView() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.GRAY);
        }
        return view;
    }
}
