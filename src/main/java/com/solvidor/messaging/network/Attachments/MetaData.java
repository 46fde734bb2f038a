/*
 * Wraps an Info together with an integer attachment type code, and is the object AttachmentBody
 * turns into JSON and parses back.
 */
package com.solvidor.messaging.network.Attachments;

import com.google.gson.annotations.SerializedName;
import serialization.JsonName;

public class MetaData {
    private final Info info;
    /**
     * Gson writes this field under "attachmentType" but also accepts "type" when reading, so JSON
     * using either key fills it.
     */
    @JsonName("attachmentType")
    @SerializedName(value = "attachmentType", alternate = {"type"})
    private final int type;

    public MetaData(Info info, int type) {
        this.info = info;
        this.type = type;
    }

    public Info getInfo() {
        return this.info;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "MetaData(info=" + this.getInfo() + ", type=" + this.getType() + ")";
    }
}
