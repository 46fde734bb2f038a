/*
 * Pairs a choice string with its Settings; both are required and immutable.
 */
package com.solvidor.vbs.account.impl.network.login

data class Nmac (

  val choice : String,
  val settings : Settings

)
