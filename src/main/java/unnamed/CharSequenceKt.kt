/*
 * Returns the character at index, or null when index is negative or above VP.x of this sequence.
 */
package unnamed

public fun CharSequence.getOrNull(index: Int): Char? {
    return if (index >= 0 && index <= VP.x(this)) get(index) else null
}
