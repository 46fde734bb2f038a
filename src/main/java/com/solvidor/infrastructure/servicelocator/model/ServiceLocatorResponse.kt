/*
 * Pairs the nested Services uri holders with a plain geo string.
 */
package com.solvidor.infrastructure.servicelocator.model

data class ServiceLocatorResponse(
    val services: Services,
    val geo: String
)
