package unnamed

import java.util.LinkedHashSet

/**
 * Returns an empty read-only set.
 */
public fun <T> emptySet(): Set<T> = EmptyReadOnlySet

/**
 * Returns a new set of the given elements, keeping their order.
 */
public fun <T> setOf(vararg elements: T): Set<T> {
    // Capacity comes from the element count; duplicates collapse and keep the position of their
    // first occurrence.
    return elements.toCollection(LinkedHashSet<T>(mapCapacity(elements.size)))
}

/**
 * Returns the shared empty set, a single-element set or this set itself, depending on its size.
 */
public fun <T> Set<T>.optimizeReadOnlySet(): Set<T> = when (size) {
    0 -> emptySet()
    1 -> singletonSetOf(iterator().next())
    else -> this
}
