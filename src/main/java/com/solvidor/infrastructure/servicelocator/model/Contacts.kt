/*
 * Holds one uri string, which Services uses as its contacts entry.
 */
package com.solvidor.infrastructure.servicelocator.model

data class Contacts(
    val uri: String
)
