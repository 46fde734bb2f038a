/*
 * Response body of the telemetry attributes request: upload URL, expiry, source IP.
 */
package com.solvidor.calls.telemetry;

public class S3TelemetryAttributes {
    String putUrl;
    int expire;
    String sourceIp;
}
