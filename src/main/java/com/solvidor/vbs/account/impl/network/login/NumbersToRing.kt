/*
 * Pairs a phone number with its ring duration, both as strings.
 */
package com.solvidor.vbs.account.impl.network.login

data class NumbersToRing(
    val ringForSeconds: String,
    val phoneNumber: String
)
