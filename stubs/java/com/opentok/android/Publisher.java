// Stand-in for the OpenTok video SDK (com.opentok.android): the camera or screen publisher and its builder.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    Publisher(Context context, boolean audioTrack, boolean videoTrack, BaseVideoCapturer capturer) {
        super(context, audioTrack, videoTrack, capturer);
    }

    public static class Builder {
        private final Context context;
        private boolean audioTrack = true;
        private boolean videoTrack = true;
        private BaseVideoCapturer capturer;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder capturer(BaseVideoCapturer capturer) {
            this.capturer = capturer;
            return this;
        }

        public Builder audioTrack(boolean audioTrack) {
            this.audioTrack = audioTrack;
            return this;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        /**
         * This stub's builder opens no camera or microphone and captures nothing, unlike the
         * OpenTok SDK's publisher.
         */
        public Publisher build() {
            if (capturer != null) {
                capturer.init();
            }
            return new Publisher(context, audioTrack, videoTrack, capturer);
        }
    }
}
