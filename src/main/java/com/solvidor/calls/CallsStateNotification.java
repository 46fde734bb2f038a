package com.solvidor.calls;

/**
 * Posted by CallsManager when the audio route of the calls changed: a device state change.
 */
public class CallsStateNotification extends DeviceStateChangeNotification {
}
