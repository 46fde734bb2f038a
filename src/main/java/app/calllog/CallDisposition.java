/*
 * Call outcomes; their ordinals are what the call_disposition column stores.
 */
package app.calllog;

public enum CallDisposition {
    Answered,
    Missed,
    VelveRex
}
