/*
 * Holds one string giving the seconds before sending to voicemail.
 */
package com.solvidor.vbs.account.impl.network.login

data class SendToVoicemail(
    val afterSeconds: String
)
