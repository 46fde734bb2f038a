/*
 * Routes the set's contains and remove calls to two abstract entry hooks, so a subclass only has
 * to supply hasEntry and removeEntry.
 */
package app.collections

import collections.MutableSetBase

internal abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : MutableSetBase<E>() {
    final override fun contains(element: E): Boolean {
        return containsEntry(element)
    }

    abstract fun hasEntry(element: Map.Entry<K, V>): Boolean

    fun containsEntry(element: E): Boolean {
        return hasEntry(element)
    }

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }

    /**
     * Takes a star-projected entry, so any map entry can be passed in for removal.
     */
    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean
}
