/*
 * Keeps the given iterable of resolvers after first calling b on the storage manager during
 * construction.
 */
package evrelor

import `in`.n_2

internal class SamResolverList internal constructor(storageManager: n_2, samWithReceiverResolvers: Iterable<Any?>) : SamWithReceiverResolver {
    private val elements: Iterable<Any?>

    init {
        storageManager.b()
        elements = samWithReceiverResolvers
    }
}
