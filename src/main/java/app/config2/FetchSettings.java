/*
 * Immutable pair of fetch settings, a cache expiration and a fetch timeout; instances come only
 * from SettingsBuilder.build(), which copies the builder's values through the private constructor.
 */
package app.config2;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public class FetchSettings {

  private final long cacheExpiration;
  private final long fetchTimeout;

  public long getCacheExpiration() {
    return cacheExpiration
  ;
  }

  public long getFetchTimeout() {
    return fetchTimeout;
  }

  private FetchSettings(SettingsBuilder builder) {
    this.cacheExpiration = builder.cacheExpiration;
    this.fetchTimeout = builder.fetchTimeout;
  }

  public static class SettingsBuilder {

    private long cacheExpiration = 60;
    /**
     * The default timeout is Remote Config's own default fetch timeout, in seconds.
     */
    private long fetchTimeout = ConfigFetchHandler.DEFAULT_FETCH_TIMEOUT_IN_SECONDS;

    @NonNull
    public FetchSettings build() {
      return new FetchSettings(this);
    }
  }

};
