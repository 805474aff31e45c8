/*
 * Wraps an existing value as a Lazy that always reports itself initialized.
 */
package unnamed

import java.io.Serializable

internal class InitializedValue<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true
    override fun toString(): String = value.toString()
}
