/*
 * Abstraction over an installation identity source; both calls return asynchronous tasks rather
 * than blocking values.
 */
package app.firebase.installations;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationIdProvider {
    @NonNull
    Task<String> getId();

    /**
     * Passing true for forceRefresh requests a new token instead of accepting a cached one.
     */
    @NonNull
    Task<InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
