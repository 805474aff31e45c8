/*
 * Attaches suppressed exceptions through a reflected method and creates per-thread random sources.
 */
package unnamed

import java.lang.reflect.Method

internal open class SuppressHelper {
    fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    fun newHandler(): RandomSource {
        return PerThreadRandom()
    }

    // Looked up by reflection since Throwable.addSuppressed may be missing at runtime
    private object AddSuppressedHolder {
        /**
         * Resolved once, on first use; when it is null, addSuppressedSafely does nothing.
         */
        val addSuppressedMethod: Method? = Throwable::class.java.methods.find { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
    }
}
