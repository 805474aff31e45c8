/*
 * Declares an open subclass of NullPointerException that adds no members.
 */
package unnamed

open class NonNullException : NullPointerException() {
}
