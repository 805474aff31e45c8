/*
 * Extension that wraps the given handle in TQ and passes it to d.
 */
package unnamed

fun fQ<*>.disposeOnCancellation(handle: SQ) {
    d(TQ(handle))
}
