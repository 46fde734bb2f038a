/*
 * Groups caller-id text and four call-routing sections, each property reassignable and non-null.
 */
package com.solvidor.vbs.account.impl.network.login

data class Settings(
    var callerIdOnForwardedCallId: String,
    var sendToVoicemail: SendToVoicemail,
    var forwardAllCalls: ForwardAllCalls,
    var simultaneousRing: SimultaneousRing,
    var followMe: FollowMe
)
