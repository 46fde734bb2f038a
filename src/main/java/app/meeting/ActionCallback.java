/*
 * Callback with one no-argument method, onComplete, to signal completion.
 */
package app.meeting;

public interface ActionCallback {
  void onComplete();
}
