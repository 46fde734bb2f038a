package models

import extensions.CallerIdEntry

/** The never-miss-a-call settings merged with the account's phone numbers and extensions. */
data class ExtensionListState(
    val nmacSettings: NmacSettings,
    val phoneNumbers: List<AccountPhoneNumber>,
    val extensions: List<CallerIdEntry>
)
