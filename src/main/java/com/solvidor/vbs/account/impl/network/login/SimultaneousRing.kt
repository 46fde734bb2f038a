/*
 * A voicemail delay string plus a mutable list of numbers to ring.
 */
package com.solvidor.vbs.account.impl.network.login

data class SimultaneousRing(
    var sendToVoicemailAfterSeconds: String,
    var numbersToRing: MutableList<NumbersToRing>
)
