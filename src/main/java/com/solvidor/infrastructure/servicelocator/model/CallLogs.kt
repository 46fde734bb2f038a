/*
 * Holds one uri string, which Services uses as its calllogs entry.
 */
package com.solvidor.infrastructure.servicelocator.model

data class CallLogs(
    val uri: String
)
