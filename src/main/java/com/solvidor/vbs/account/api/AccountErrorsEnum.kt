package com.solvidor.vbs.account.api

enum class AccountErrorsEnum {
    NO_ERROR,
    GENERAL_ERROR,
    NETWORK_ERROR,
    INVALID_CREDENTIALS, //login attempt failed with credentials error
    NO_EXTENSIONS, //account authentication succeeded, but the user does not have any extensions associated to them
    VIRTUAL_EXTENSION, //account authentication succeeded, the user's only extension is a virtual extension
    MULTIPLE_EXTENSIONS,
    SUPER_USER,
    BAD_TOKEN,
    VERIFICATION_FAILED,
    SIP_VERIFICATION_FAILED,
    ACCOUNT_LOCKED, //account retry failed so it is locked
    NEW_PASSWORD_IS_SAME_AS_PREVIOUS_FIVE,
    CURRENT_PASSWORD_VERIFICATION_FAILED;

    /**
     * Only the two extension cases get readable labels. Other values report the enum name, so
     * renaming a constant changes its analytics value.
     */
    fun getAnalyticsString() : String {
        return when (this) {
            NO_EXTENSIONS -> "No extension"
            VIRTUAL_EXTENSION -> "Virtual extension"
            else -> this.name
        }
    }
}
