/*
 * Returns null when LP.a.c rejects the string or toFloat throws NumberFormatException.
 */
package unnamed

public fun String.toFloatOrNull(): Float? {
    return try {
        if (LP.a.c(this)) toFloat() else null
    } catch (e: NumberFormatException) {
        null
    }
}
