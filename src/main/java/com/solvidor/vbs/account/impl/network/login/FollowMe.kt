/*
 * Holds the numbers to ring and a voicemail extension, both required and immutable.
 */
package com.solvidor.vbs.account.impl.network.login

data class FollowMe (

  val numbersToRing : List<NumbersToRing>,
  val voicemailExtension : String

)
