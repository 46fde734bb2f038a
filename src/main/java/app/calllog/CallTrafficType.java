package app.calllog;

/**
 * Stored by ordinal; upgrades default old rows to Audio (0).
 */
public enum CallTrafficType {
    Audio,
    Video,
    // Meeting related traffic type
    Meeting
}
