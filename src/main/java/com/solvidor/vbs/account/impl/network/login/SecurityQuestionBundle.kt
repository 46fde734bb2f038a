/*
 * Pairs a security question's text with its integer id, both immutable.
 */
package com.solvidor.vbs.account.impl.network.login

data class SecurityQuestionBundle(
    val securityQuestion: String,
    val id: Int
)
