/*
 * Appends one element to an Appendable: the transform wins if given, then character types are
 * appended directly, else toString.
 */
package unnamed

internal object AppendableUtils {
    @JvmStatic
    fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
        when {
            transform != null -> append(transform(element))
            element is CharSequence? -> append(element)
            element is Char -> append(element)
            else -> append(element.toString())
        }
    }
}
