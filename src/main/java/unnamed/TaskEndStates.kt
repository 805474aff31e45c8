/*
 * Declares two Symbol constants, REMOVED_TASK and CLOSED_EMPTY.
 */
package unnamed

val REMOVED_TASK = Symbol("REMOVED_TASK")

val CLOSED_EMPTY = Symbol("CLOSED_EMPTY")
