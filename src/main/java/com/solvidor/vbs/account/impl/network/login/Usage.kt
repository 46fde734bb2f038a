/*
 * Mutable holder for a total minutes value, a used minutes value and display text, all as non-null
 * strings.
 */
package com.solvidor.vbs.account.impl.network.login

data class Usage(
    var totalMinutes: String,
    var displayText: String,
    var usedMinutes: String,
)
