/*
 * Base type for integrations; hash() joins name() and instanceHashCode() with an underscore, for
 * example "mixpanel_42" for hash 42.
 */
package com.cyvazo.sdk.smartlook.integrations.model

abstract class Integration {

    companion object {
        const val STATIC_INSTANCE_HASH = 1
    }

    abstract fun instanceHashCode(): Int

    abstract fun name(): String

    abstract fun printName(): String

    fun hash(): String {
        return "${name()}_${instanceHashCode()}"
    }

}
