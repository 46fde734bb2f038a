/*
 * Attachment variants, which Gson writes and reads as "thumbnail" and "original".
 */
package com.solvidor.messaging.mms;

import com.google.gson.annotations.SerializedName;

public enum AttachmentUrlType {
    @SerializedName("thumbnail")
    thumbnail,
    @SerializedName("original")
    original
}
