/*
 * One entry of the URL reply, pairing an attachment type with the presigned URL read from
 * presigned_url.
 */
package com.solvidor.messaging.mms;

import com.google.gson.annotations.SerializedName;

import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;

import lombok.Data;

@Data
public class UrlDetails {
    AttachmentUrlType type;
    @SerializedName("presigned_url")
    PresignedUrlResponse presignedUrlResponse;

}
