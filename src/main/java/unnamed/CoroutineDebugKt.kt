/*
 * Reads coroutine debug switches from system properties once, when this file's class initialises.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

internal val isAssertionsEnabled: Boolean = AQ::class.java.desiredAssertionStatus()

/**
 * Accepts auto, on or off; any value not listed throws, and an absent property falls back to the
 * assertion status.
 */
internal val isDebuggingEnabled: Boolean = systemProp("kotlinx.coroutines.debug")?.run {
    when(this) {
        "auto" -> isAssertionsEnabled
        "on" -> true
        "off" -> false
        "" -> true
        else -> error("System property 'kotlinx.coroutines.debug' has unrecognized value '$this'")
    }
} ?: isAssertionsEnabled

/**
 * Needs debugging on; its own property defaults to true.
 */
internal val isStackTraceRecoveryEnabled: Boolean =
        isDebuggingEnabled && systemProp("kotlinx.coroutines.stacktrace.recovery", true)

internal val COROUTINE_ID = AtomicLong(0L)
