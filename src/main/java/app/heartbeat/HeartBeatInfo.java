/*
 * Decides which heartbeat a producer should send now; codes run from NONE, 0, to COMBINED, 3,
 * meaning both SDK and GLOBAL.
 */
package app.heartbeat;

import androidx.annotation.NonNull;

public interface HeartBeatInfo {
    @NonNull
    HeartBeatResult getHeartBeatResult(@NonNull String heartBeatProducerId);

    enum HeartBeatResult {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        private HeartBeatResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
