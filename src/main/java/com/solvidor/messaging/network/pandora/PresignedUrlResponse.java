/*
 * Server reply giving a URL, its expiration_time and a headers map; Lombok adds accessors,
 * equality, toString and an all-field constructor.
 */
package com.solvidor.messaging.network.pandora;

import serialization.JsonKey;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class PresignedUrlResponse {
    private String url;
    @JsonKey("expiration_time")
    private long expirationTime;
    @JsonKey("headers")
    private HashMap<String, String> headersִ;
}
