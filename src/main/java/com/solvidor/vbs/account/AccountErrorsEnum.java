/*
 * Lists the outcomes of account operations. getAnalyticsString returns readable text for
 * NO_EXTENSIONS and VIRTUAL_EXTENSION, and the constant's own name for the rest, so BAD_TOKEN
 * reports "BAD_TOKEN".
 */
package com.solvidor.vbs.account;

public enum AccountErrorsEnum {
    NO_ERROR, GENERAL_ERROR, NETWORK_ERROR, INVALID_CREDENTIALS, NO_EXTENSIONS, VIRTUAL_EXTENSION,
    MULTIPLE_EXTENSIONS, SUPER_USER, BAD_TOKEN, VERIFICATION_FAILED, SIP_VERIFICATION_FAILED,
    ACCOUNT_LOCKED;

    public String getAnalyticsString() {
        switch (this) {
            case NO_EXTENSIONS:
                return "No extension";
            case VIRTUAL_EXTENSION:
                return "Virtual extension";
            default:
                return name();
        }
    }
}
