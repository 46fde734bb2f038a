/*
 * One pair from the association lookup, linking an icrAccountServiceId to an
 * extensionAccountServiceId.
 */
package com.solvidor.callRecording.impl.network

data class Mapping(
    val icrAccountServiceId: String,
    val extensionAccountServiceId: String
)
