/*
 * Holds one uri string, which Services uses as its crec entry.
 */
package com.solvidor.infrastructure.servicelocator.model

data class Crec(
    val uri: String
)
