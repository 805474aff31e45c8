/*
 * Gives subclasses a name@identity toString and requires a resume operation that takes any value.
 */
package unnamed

abstract class IdentityBase {
    override fun toString(): String = "$simpleClassName@$hexIdentity"

    abstract fun resume(value: Any?): Any?
}
