/*
 * Wraps a single required phone number in an immutable data class.
 */
package com.solvidor.vbs.account.impl.network.login

data class ForwardAllCalls (

  val phoneNumber : String

)
