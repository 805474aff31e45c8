package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

// Simple wrapper that indicates that the result was an exception, a constructor parameter specifies if this exception was handled
open class ExceptionalResult(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {
    /**
     * Kept as a volatile Int so handledUpdater can compare-and-set it by the field name
     * "_handled". Renaming the field breaks the updater at runtime.
     */
    @JvmField
    @Volatile
    var _handled = if (handled) 1 else 0

    val isHandled: Boolean get() = _handled != 0

    // atomically set _handled to 1 if was 0
    fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "${DebugStrings.getClassSimpleName(this)}[$cause]"

    companion object {
        @JvmField
        val handledUpdater =
            AtomicIntegerFieldUpdater
                .newUpdater(ExceptionalResult::class.java, "_handled")
    }
}
