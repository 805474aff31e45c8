package unnamed

import java.util.Arrays
import java.util.Collections

/**
 * A varargs array that is already exactly Array<Any?> is reused; anything else is copied.
 */
internal fun <T> Array<out T>.copyToArrayOfAny(isVarargs: Boolean): Array<Any?> =
    if (isVarargs && this.javaClass == Array<Any?>::class.java)
        this as Array<Any?>
    else
        Arrays.copyOf(this, size, Array<Any?>::class.java)

/** Returns an immutable list containing only the specified object [element]. */
public fun <T> singletonList(element: T): List<T> = Collections.singletonList(element)
