/*
 * Common contract for rejecting a call with a text reply; RejectStrategyFactory picks the
 * implementation.
 */
package app.callreject;

import androidx.annotation.NonNull;

public interface RejectStrategy {
    public void rejectWithMessage(
        @NonNull String myNum, @NonNull String remoteUri, boolean isOnnet, @NonNull String message);
}
