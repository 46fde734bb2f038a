/*
 * Holds the two sets of bot options for an SMS message, quick replies and persistent options, set
 * through the Lombok builder and read back through the getters.
 */
package com.solvidor.messaging.network.extraData;

import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class ExtraDataBotSMS implements ExtraData {

    /** ExtraDataOption array. quick replies
     */
    private final ExtraDataOption[] quickOptions;

    /** ExtraDataOption array. persistent options
     */
    private final ExtraDataOption[] persistentOptions;

    public ExtraDataOption[] getPersistentOptions() {
        return this.persistentOptions;
    }

    public ExtraDataOption[] getQuickOptions() {
        return this.quickOptions;
    }

    /**
     * Returns false only when both arrays are null or empty; for example, an empty quickOptions
     * with one persistent option gives true.
     */
    @Override
    public boolean hasData() {
        return !((quickOptions == null || quickOptions.length == 0) && (persistentOptions == null || persistentOptions.length == 0));
    }
}
