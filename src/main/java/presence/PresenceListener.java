/*
 * Callback that presence polling calls on the main thread after each status poll attempt.
 */
package presence;

public interface PresenceListener {
    public void onStatusChanged();
}
