package com.solvidor.messaging.netwotk;

import serialization.EnumValue;

import androidx.annotation.Nullable;

public enum eTextFormat {
    @EnumValue("HTML")
    HTML,
    @EnumValue("PLAIN")
    PLAIN;

    /**
     * Only an exact "HTML" gives HTML. Null, "html" or any other value gives PLAIN.
     */
    public static eTextFormat getTypeFromString(@Nullable String format) {
        if (eTextFormat.HTML.toString().equals(format)) {
            return eTextFormat.HTML;
        }
        return eTextFormat.PLAIN;
    }
}
