/*
 * Serializable value holding a URL, its expiration time and a last-modified string, with
 * Lombok-generated accessors and constructor.
 */
package com.solvidor.messaging.netwotk.pandora;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PresignedUrl implements Serializable {
    private String url;
    private long expirationTime;
    private String lastModifiedTime;
}
