/*
 * Builds an immutable one-element Set via java.util.Collections.singleton.
 */
package unnamed

object SetHelpers {
    inline fun <T> singletonSet(element: T): Set<T> = java.util.Collections.singleton(element)
}
