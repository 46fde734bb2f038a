// Stand-in for the OpenTok video SDK (com.opentok.android): a published stream as the session reports it.
package com.opentok.android;

import org.json.JSONObject;

public class Stream {
    public enum StreamVideoType { StreamVideoTypeCamera, StreamVideoTypeScreen }

    private final String streamId;
    private final Connection connection;
    boolean hasAudio;
    boolean hasVideo;
    StreamVideoType videoType;
    int videoWidth;
    int videoHeight;

    Stream(String streamId, Connection connection, boolean hasAudio, boolean hasVideo, StreamVideoType videoType) {
        this.streamId = streamId;
        this.connection = connection;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.videoType = videoType;
    }

    static Stream fromJson(JSONObject o) {
        Stream s = new Stream(o.optString("streamId"),
                new Connection(o.optString("connectionId"), o.optString("data", null)),
                o.optBoolean("hasAudio"), o.optBoolean("hasVideo"),
                "screen".equals(o.optString("videoType")) ? StreamVideoType.StreamVideoTypeScreen : StreamVideoType.StreamVideoTypeCamera);
        // Width and height default to 640 by 480 when the server reply leaves them out, since this
        // stub measures no video.
        s.videoWidth = o.optInt("width", 640);
        s.videoHeight = o.optInt("height", 480);
        return s;
    }

    public String getStreamId() {
        return streamId;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public StreamVideoType getStreamVideoType() {
        return videoType;
    }
}
