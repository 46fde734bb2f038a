/*
 * Five connection states: connecting, connected, optimized, failed and disconnected.
 */
package app.meeting;

public enum ConnectionState {
  
  CONNECTING,
  CONNECTED,
  OPTIMIZED,
  CONNECTION_FAILED,
  DISCONNECTED

}
