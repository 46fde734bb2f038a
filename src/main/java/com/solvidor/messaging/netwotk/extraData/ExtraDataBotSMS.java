/*
 * Holds two option arrays, quick and persistent, set through a generated builder, and counts as
 * having data when either array has at least one entry.
 */
package com.solvidor.messaging.netwotk.extraData;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@ToString
public class ExtraDataBotSMS implements ExtraData {

    @Getter
    private final  ExtraDataOption[] quickOptions;
    @Getter
    private final ExtraDataOption[] persistentOptions;

    @Builder
    ExtraDataBotSMS(ExtraDataOption[] quickOptions, ExtraDataOption[] persistentOptions) {
        this.quickOptions = quickOptions;
        this.persistentOptions = persistentOptions;
    }

    @Override
    public boolean hasData() {
        // Null and zero-length arrays both count as empty, so two nulls give false.
        return (quickOptions != null && quickOptions.length > 0)
                || (persistentOptions != null && persistentOptions.length > 0);
    }

}
