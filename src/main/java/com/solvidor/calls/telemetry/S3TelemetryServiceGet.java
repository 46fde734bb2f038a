/*
 * Retrofit interface that GETs the telemetry upload URL and source IP.
 */
package com.solvidor.calls.telemetry;

import retrofit2.Call;
import retrofit2.http.GET;

public interface S3TelemetryServiceGet {
    @GET("/torsarix/vbc-telemerty-request")
    Call<S3TelemetryAttributes> getTelemetryAttributes();
}
