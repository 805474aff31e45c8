/*
 * A shared dispatcher whose close always throws. Its parallelism comes from systemProp, given 64
 * or availableProcessors if that is higher, so 8 cores give 64.
 */
package unnamed

@Suppress("ObjectPropertyName")
object DefaultIoDispatcher : DispatcherBase() {
    val dispatcher: IContinuationToIntRangeDispatcher =
        withParallelism(systemProp("kotlinx.coroutines.io.parallelism", 64.coerceAtLeast(availableProcessors)))

    override fun toString(): String = "DefaultDispatcher"

    override fun close(): Unit = throw UnsupportedOperationException("DefaultDispatcher cannot be closed")
}
