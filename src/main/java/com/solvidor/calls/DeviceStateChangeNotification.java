package com.solvidor.calls;

/**
 * Posted on the app bus when the audio route of the calls changed; the in-call screen refreshes
 * on it.
 */
public class DeviceStateChangeNotification {
}
