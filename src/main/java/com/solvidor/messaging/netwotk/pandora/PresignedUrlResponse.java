/*
 * Gson target for a URL reply: expiration_time maps to a long, and the headers object maps to a
 * map of string keys to string values.
 */
package com.solvidor.messaging.netwotk.pandora;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PresignedUrlResponse {
    private String url;
    @SerializedName("expiration_time")
    private long expirationTime;
    @SerializedName("headers")
    private HashMap<String, String> headersִ;
}
