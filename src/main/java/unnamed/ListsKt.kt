/*
 * Adds an in-place reverse for mutable lists using Collections.reverse.
 */
package unnamed

fun <T> MutableList<T>.reverse() {
    java.util.Collections.reverse(this)
}
