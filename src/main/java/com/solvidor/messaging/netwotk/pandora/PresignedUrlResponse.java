package com.solvidor.messaging.netwotk.pandora;

import annotations.EnumValue;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PresignedUrlResponse {
    private String url;
    @EnumValue("expiration_time")
    private long expirationTime;
    /**
     * Headers to send along with the presigned upload, as uploadAvatar expects.
     */
    @EnumValue("headers")
    private HashMap<String, String> headersִ;
}
