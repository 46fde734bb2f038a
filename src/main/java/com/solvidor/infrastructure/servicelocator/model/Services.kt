/*
 * Groups three uri holders, one each for crec, contacts and calllogs.
 */
package com.solvidor.infrastructure.servicelocator.model

data class Services(
    val crec: Crec,
    val contacts: Contacts,
    val calllogs: CallLogs
)
