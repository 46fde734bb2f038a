/*
 * Holds a phone number and email, both defaulting to empty strings.
 */
package com.solvidor.vbs.account.impl.network.login

data class ContactInfo(
    var phoneNumber: String = "",
    var email: String = "",
)
