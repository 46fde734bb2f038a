/*
 * Response body of the extension association lookup, listing pairs of account service ids.
 */
package com.solvidor.callRecording.impl.network

data class IcrExtensionAssociationResponse(
    val icrMapping: List<Mapping> = emptyList()
)
