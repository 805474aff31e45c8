/*
 * A singleton read-only map with no entries that equals any empty map. Its hash of 0 matches the
 * Map contract for no entries.
 */
package unnamed

import java.io.Serializable

object EmptyMap : Map<Any?, Nothing>, Serializable {
    /**
     * Java deserialization calls this to swap the new copy for the singleton, which keeps identity
     * comparisons valid.
     */
    private fun readResolve(): Any = EmptyMap

    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()

    override fun hashCode(): Int = 0

    override fun toString(): String = "{}"

    override val size: Int get() = 0

    override fun isEmpty(): Boolean = true

    override fun containsKey(key: Any?): Boolean = false

    override fun containsValue(value: Nothing): Boolean = false

    override fun get(key: Any?): Nothing? = null

    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()

    override val keys: Set<Any?> get() = emptySet()

    override val values: Collection<Nothing> get() = emptyList()
}
