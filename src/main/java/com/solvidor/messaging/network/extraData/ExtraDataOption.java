/*
 * Describes one bot option: display text, type and payload. Only isQuickOption has a setter, so
 * the other three fields keep whatever value they were given when the object was created.
 */
package com.solvidor.messaging.network.extraData;

import lombok.Setter;

public class ExtraDataOption {
    /**
     * text to display
     */
    private String text;
    /**
     * option type
     */
    private eExtraDataType type;

    /**
     * option payload
     */
    private String info;

    /**
     * controls if option is quick option or persistent menu
     */
    @Setter
    private transient Boolean isQuickOption;

    public String getInfo() {
        return this.info;
    }

    /**
     * The Boolean is boxed and has no initial value, so it stays null until the setter runs.
     * Callers that unbox it must handle that null.
     */
    public Boolean getIsQuickOption() {
        return this.isQuickOption;
    }

    public String getText() {
        return this.text;
    }

    public eExtraDataType getType() {
        return this.type;
    }

    /**
     * Reads through the getters, so a quick flag that was never set prints as null.
     */
    public String toString() {
        return "ExtraDataOption(text=" + this.getText() + ", type=" + this.getType() + ", info=" + this.getInfo() + ", isQuickOption=" + this.getIsQuickOption() + ")";
    }
}
