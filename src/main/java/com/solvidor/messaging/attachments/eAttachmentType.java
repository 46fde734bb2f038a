/*
 * Attachment kinds, each with a numeric code and a MIME type; document, gif and video share code
 * 2.
 */
package com.solvidor.messaging.attachments;

import app.util.NumberUtils;
import app.util.StringUtils;

public enum eAttachmentType
{
    image(0, "image/jpg"),
    unknown(1, "unknown"),
    document(2,"*/*"),
    gif(2,"image/gif"),
    video(2,"video/*");

    private final int type;
    private final String mimeType;

    eAttachmentType(int type,String mimeType)
    {
        this.type = type;
        this.mimeType = mimeType;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public int getType()
    {
        return type;
    }

    public String getTypeAsString()
    {
        return String.valueOf(type);
    }

    /**
     * Maps text to a constant by declaration position, not by code: "0" gives image, "2" gives
     * document and "4" gives video. Empty, non-numeric or out-of-range text gives unknown. Because
     * codes repeat, gif or video written with getTypeAsString read back as document.
     */
    public static eAttachmentType getType(String value)
    {

        if (StringUtils.isEmpty(value))
        {
            return unknown;
        }

        int index = NumberUtils.tryParseInt(value.trim(), -1);
        final eAttachmentType[] values = values();
        if (index > -1 && index < values.length)
        {
            return values[index];
        }

        return unknown;
    }
}
