/*
 * Merges two collections into an insertion-ordered set and strips null and empty scopes.
 */
package collections

import scopes.Scope
import utils.ScopeSet

/**
 * When one is a LinkedHashSet it is changed in place, so the caller sees the added items;
 * otherwise it is copied, so list [a,b,a] plus [c] gives {a,b,c}.
 */
fun <T> union(one: Collection<T>?, other: Collection<T>): Collection<T>? {
    if (other.isEmpty()) return one
    if (one == null) return other

    // Attempt to re-use collection types if they allow mutation to save allocations.
    return when (one) {
        is LinkedHashSet<T> -> one.apply { addAll(other) }
        else -> {
            LinkedHashSet(one).apply { addAll(other) }
        }
    }
}

fun filterScopes(scopes: Iterable<Scope?>): ScopeSet<Scope> {
    val result = ScopeSet<Scope>()

    scopes.forEach {
        // Empty is matched by identity.
        if (it != null && it !== Scope.Empty) {
            result.add(it)
        }
    }

    return result
}
