/*
 * Serializable URL with its expiry and last-modified time; Lombok adds accessors, equality,
 * toString and an all-field constructor.
 */
package com.solvidor.messaging.network.pandora;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class PresignedUrl implements Serializable {
    private String url;
    private long expirationTime;
    private String lastModifiedTime;
}
