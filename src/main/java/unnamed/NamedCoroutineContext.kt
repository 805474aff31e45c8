/*
 * Coroutine context element holding an optional name. It uses its companion Key, so a context
 * holds at most one; equality and hashing follow the name alone.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public class NamedCoroutineContext protected constructor(): NamedContextElement(Key) {

    public var name: String? = null
        private set

    override fun toString(): String = "CoroutineName($name)"

    companion object Key: CoroutineContext.Key<NamedCoroutineContext>

    override fun equals(other: Any?): Boolean =
        this === other || other is NamedCoroutineContext && name == other.name

    /**
     * A null name hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int = name.hashCode()
}
