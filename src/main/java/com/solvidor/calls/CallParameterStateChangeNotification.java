package com.solvidor.calls;

/**
 * Posted on the app bus when a parameter of a call changed (mute, hold, GSM); the in-call screens
 * refresh on it.
 */
public class CallParameterStateChangeNotification {
}
