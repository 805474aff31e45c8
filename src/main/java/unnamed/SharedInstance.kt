/*
 * Declares a single object with no members or state.
 */
package unnamed

object SharedInstance
