/*
 * Read-only option text, action type and info, plus a settable quick-option flag.
 */
package com.solvidor.messaging.netwotk.extraData;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ExtraDataOption {

    @Getter
    private String text;
    @Getter
    private eExtraDataType type;
    @Getter
    private String info;
    /**
     * Transient, so it is skipped when serialized.
     */
    @Getter
    @Setter
    private transient Boolean isQuickOption;
}
