// Stand-in for the OpenTok video SDK (com.opentok.android): a session that connects through the stand-in server
// named in its token, publishes and subscribes streams, and reports other participants' streams arriving and
// leaving, audio/video changes, forced mutes, archives and the end of the session to the app's listeners, on
// the main thread. Requests run on one worker thread; the server's events are polled every 200 ms.
package com.opentok.android;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String archiveId, String name);

        void onArchiveStopped(Session session, String archiveId);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
    }

    public static class Builder {
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(apiKey, sessionId);
        }
    }

    private final String apiKey;
    private final String sessionId;
    private volatile String server;
    private volatile Connection connection;
    private SessionListener sessionListener;
    private ReconnectionListener reconnectionListener;
    private ArchiveListener archiveListener;
    private StreamPropertiesListener streamPropertiesListener;
    private final Map<String, Stream> streams = new LinkedHashMap<>();
    private final List<PublisherKit> publishers = new ArrayList<>();
    private final List<SubscriberKit> subscribers = new ArrayList<>();
    private ScheduledFuture<?> polling;
    private boolean reconnecting;
    private boolean paused;

    Session(String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    public void setArchiveListener(ArchiveListener listener) {
        archiveListener = listener;
    }

    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
        streamPropertiesListener = listener;
    }

    private String base() {
        return server + "/sessions/" + sessionId;
    }

    private void error(OpentokError.ErrorCode code, String message, Exception e) {
        StandInLink.main().post(() -> {
            if (sessionListener != null) {
                sessionListener.onError(this, new OpentokError(code, message, e));
            }
        });
    }

    /**
     * Unlike the OpenTok SDK, this stub takes the server address from inside the token. If the
     * token names no server, it reports SessionNullOrInvalidParameter and sends no request.
     */
    public void connect(String token) {
        server = StandInLink.serverOf(token);
        if (server == null || sessionId == null) {
            error(OpentokError.ErrorCode.SessionNullOrInvalidParameter, "Invalid session id or token", null);
            return;
        }
        StandInLink.IO.execute(() -> {
            try {
                JSONObject body = new JSONObject().put("token", token).put("apiKey", apiKey);
                JSONObject reply = (JSONObject) StandInLink.call("POST", base() + "/connections", body);
                connection = new Connection(reply.getString("connectionId"), reply.optString("data", null));
                polling = StandInLink.IO.scheduleWithFixedDelay(this::poll, 200, 200, TimeUnit.MILLISECONDS);
                StandInLink.main().post(() -> {
                    if (sessionListener != null) {
                        sessionListener.onConnected(this);
                    }
                });
            } catch (IOException | JSONException e) {
                error(OpentokError.ErrorCode.ConnectionRefused, "Could not connect: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Publishing in this stub registers the stream with the server only and sends no media. Any
     * failure, including not being connected yet, reaches the publisher listener with the code
     * SessionDisconnected.
     */
    public void publish(PublisherKit publisher) {
        StandInLink.IO.execute(() -> {
            Connection c = connection;
            if (c == null) {
                publisherError(publisher, "Not connected");
                return;
            }
            try {
                JSONObject body = new JSONObject().put("connectionId", c.getConnectionId())
                        .put("hasAudio", publisher.getPublishAudio()).put("hasVideo", publisher.getPublishVideo())
                        .put("videoType", publisher.getPublisherVideoType() == PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen ? "screen" : "camera");
                Stream stream = Stream.fromJson((JSONObject) StandInLink.call("POST", base() + "/streams", body));
                publisher.stream = stream;
                publisher.session = this;
                StandInLink.main().post(() -> {
                    publishers.add(publisher);
                    if (publisher.publisherListener != null) {
                        publisher.publisherListener.onStreamCreated(publisher, stream);
                    }
                });
            } catch (IOException | JSONException e) {
                publisherError(publisher, e.getMessage());
            }
        });
    }

    private void publisherError(PublisherKit publisher, String message) {
        StandInLink.main().post(() -> {
            if (publisher.publisherListener != null) {
                publisher.publisherListener.onError(publisher, new OpentokError(OpentokError.ErrorCode.SessionDisconnected, message, null));
            }
        });
    }

    public void unpublish(PublisherKit publisher) {
        StandInLink.IO.execute(() -> {
            Stream stream = publisher.stream;
            if (stream == null) {
                return;
            }
            publisher.stream = null;
            publisher.session = null;
            try {
                StandInLink.call("DELETE", base() + "/streams/" + stream.getStreamId(), null);
            } catch (IOException e) {
                // The stream ends on this side whatever the server answers.
            }
            StandInLink.main().post(() -> {
                publishers.remove(publisher);
                if (publisher.publisherListener != null) {
                    publisher.publisherListener.onStreamDestroyed(publisher, stream);
                }
            });
        });
    }

    /**
     * This stub only records the subscriber. No request is sent and no media is received, unlike
     * the OpenTok SDK, which starts receiving the stream.
     */
    public void subscribe(SubscriberKit subscriber) {
        subscriber.session = this;
        subscribers.add(subscriber);
    }

    void updateStream(Stream stream, String property, boolean value) {
        if ("hasAudio".equals(property)) {
            stream.hasAudio = value;
        } else {
            stream.hasVideo = value;
        }
        StandInLink.IO.execute(() -> {
            try {
                StandInLink.call("PUT", base() + "/streams/" + stream.getStreamId(), new JSONObject().put(property, value));
            } catch (IOException | JSONException e) {
                // A lost update shows as the old state on the other side.
            }
        });
    }

    /**
     * This stub only sets a flag. Polling, publishing and subscribing carry on unchanged while
     * paused.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void disconnect() {
        StandInLink.IO.execute(() -> {
            Connection c = connection;
            if (c == null) {
                return;
            }
            stopPolling();
            try {
                StandInLink.call("DELETE", base() + "/connections/" + c.getConnectionId(), null);
            } catch (IOException e) {
                // Leaving needs no answer.
            }
            StandInLink.main().post(this::closed);
        });
    }

    private void stopPolling() {
        connection = null;
        if (polling != null) {
            polling.cancel(false);
        }
    }

    /** Runs on the main thread once the session has ended: own streams end, then the session reports it. */
    private void closed() {
        for (PublisherKit p : new ArrayList<>(publishers)) {
            Stream s = p.stream;
            p.stream = null;
            p.session = null;
            if (p.publisherListener != null) {
                p.publisherListener.onStreamDestroyed(p, s);
            }
        }
        publishers.clear();
        streams.clear();
        subscribers.clear();
        if (sessionListener != null) {
            sessionListener.onDisconnected(this);
        }
    }

    /**
     * Events arrive by polling in this stub, not by a pushed connection. An HTTP 404 ends the
     * session as dropped. Any other failure reports reconnecting once, and the next successful
     * poll reports reconnected.
     */
    private void poll() {
        Connection c = connection;
        if (c == null) {
            return;
        }
        try {
            JSONArray events = (JSONArray) StandInLink.call("GET", base() + "/connections/" + c.getConnectionId() + "/events", null);
            boolean back = reconnecting;
            reconnecting = false;
            StandInLink.main().post(() -> {
                if (back && reconnectionListener != null) {
                    reconnectionListener.onReconnected(this);
                }
                for (int i = 0; i < events.length(); i++) {
                    dispatch(events.optJSONObject(i));
                }
            });
        } catch (IOException e) {
            if (String.valueOf(e.getMessage()).startsWith("HTTP 404")) {
                stopPolling();
                error(OpentokError.ErrorCode.ConnectionDropped, "Connection dropped", e);
                StandInLink.main().post(this::closed);
            } else if (!reconnecting) {
                reconnecting = true;
                StandInLink.main().post(() -> {
                    if (reconnectionListener != null) {
                        reconnectionListener.onReconnecting(this);
                    }
                });
            }
        }
    }

    private Stream find(String streamId) {
        Stream s = streams.get(streamId);
        if (s != null) {
            return s;
        }
        for (PublisherKit p : publishers) {
            if (p.stream != null && p.stream.getStreamId().equals(streamId)) {
                return p.stream;
            }
        }
        return null;
    }

    private void dispatch(JSONObject e) {
        String type = e.optString("type");
        if ("disconnected".equals(type)) {
            StandInLink.IO.execute(this::stopPolling);
            closed();
            return;
        }
        if ("streamCreated".equals(type)) {
            Stream s = Stream.fromJson(e.optJSONObject("stream"));
            streams.put(s.getStreamId(), s);
            if (sessionListener != null) {
                sessionListener.onStreamReceived(this, s);
            }
        } else if ("streamDestroyed".equals(type)) {
            Stream s = streams.remove(e.optString("streamId"));
            if (s != null) {
                for (SubscriberKit sub : new ArrayList<>(subscribers)) {
                    if (sub.getStream() == s) {
                        subscribers.remove(sub);
                    }
                }
                if (sessionListener != null) {
                    sessionListener.onStreamDropped(this, s);
                }
            }
        } else if ("streamPropertyChanged".equals(type)) {
            Stream s = find(e.optString("streamId"));
            if (s != null && streamPropertiesListener != null) {
                changed(s, e.optString("property"), e);
            }
        } else if ("muteForced".equals(type)) {
            // A forced mute turns off audio on each own publisher that has it on, always with
            // MuteForcedInfo(true).
            for (PublisherKit p : publishers) {
                if (p.getPublishAudio()) {
                    p.setPublishAudio(false);
                    if (p.muteListener != null) {
                        p.muteListener.onMuteForced(p, new MuteForcedInfo(true));
                    }
                }
            }
        } else if ("archiveStarted".equals(type) && archiveListener != null) {
            archiveListener.onArchiveStarted(this, e.optString("archiveId"), e.optString("name", null));
        } else if ("archiveStopped".equals(type) && archiveListener != null) {
            archiveListener.onArchiveStopped(this, e.optString("archiveId"));
        }
    }

    private void changed(Stream s, String property, JSONObject e) {
        switch (property) {
            case "hasAudio":
                s.hasAudio = e.optBoolean("value");
                streamPropertiesListener.onStreamHasAudioChanged(this, s, s.hasAudio);
                break;
            case "hasVideo":
                s.hasVideo = e.optBoolean("value");
                streamPropertiesListener.onStreamHasVideoChanged(this, s, s.hasVideo);
                break;
            case "videoType":
                s.videoType = "screen".equals(e.optString("value")) ? Stream.StreamVideoType.StreamVideoTypeScreen : Stream.StreamVideoType.StreamVideoTypeCamera;
                streamPropertiesListener.onStreamVideoTypeChanged(this, s, s.videoType);
                break;
            case "videoDimensions":
                s.videoWidth = e.optInt("width");
                s.videoHeight = e.optInt("height");
                streamPropertiesListener.onStreamVideoDimensionsChanged(this, s, s.videoWidth, s.videoHeight);
                break;
            default:
                break;
        }
    }
}
