/*
 * HTML or PLAIN text format, with Gson names equal to the constant names.
 */
package com.solvidor.messaging.netwotk;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public enum eTextFormat {
    @SerializedName("HTML")
    HTML,
    @SerializedName("PLAIN")
    PLAIN;

    /**
     * Only the exact string "HTML" gives HTML; null, "html" or any other value falls back to
     * PLAIN.
     */
    public static eTextFormat getTypeFromString(@Nullable String format) {
        if (eTextFormat.HTML.toString().equals(format)) {
            return eTextFormat.HTML;
        }
        return eTextFormat.PLAIN;
    }
}
