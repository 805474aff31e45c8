/*
 * Exposes the coroutine suspended marker through a static companion getter.
 */
package unnamed

open class CoroutineIntrinsics : LN() {
    companion object {
        @JvmStatic
        val COROUTINE_SUSPENDED: Any
            get() = CoroutineSingletons.COROUTINE_SUSPENDED
    }
}
