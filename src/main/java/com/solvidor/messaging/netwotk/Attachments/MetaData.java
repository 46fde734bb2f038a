/*
 * Becomes the metadata JSON of an attachment body, holding the nested Info and the numeric
 * attachment type.
 */
package com.solvidor.messaging.netwotk.Attachments;

import com.google.gson.annotations.SerializedName;

@lombok.ToString
@lombok.Getter
public class MetaData {
    
    private final Info info;

    /**
     * The JSON key is attachmentType, not type.
     */
    @SerializedName("attachmentType")
    private final int type;

    public MetaData(Info info, int type) {
        this.info = info;
        this.type = type;
    }
}
