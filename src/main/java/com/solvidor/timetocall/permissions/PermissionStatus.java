package com.solvidor.timetocall.permissions;

/**
 * Where one runtime permission stands for the app: granted, denied but the system may still ask
 * (a rationale is due), denied for good (only the app's settings can grant it), or never asked.
 */
public enum PermissionStatus {
    GRANTED,
    DENIED_RATIONAL,
    DENIED_SETTINGS,
    NEVER_ASKED
}
