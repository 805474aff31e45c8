/*
 * Holds a result and an optional onCancellation handler; toString shows only the result.
 */
package unnamed

class CompletedWithCancellation {
    @JvmField
    var result: Any? = null

    @JvmField
    var onCancellation: BlockingChannel<Throwable, Unit>? = null

    override fun toString(): String = "CompletedWithCancellation[$result]"
}
