/*
 * Marker symbols: NO_DECISION is package-visible, while RETRY_ATOMIC stays file-private.
 */
package unnamed

internal val NO_DECISION: Any = Symbol("NO_DECISION")

private val RETRY_ATOMIC: Any = Symbol("RETRY_ATOMIC")
