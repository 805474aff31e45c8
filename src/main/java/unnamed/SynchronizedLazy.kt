/*
 * Computes a value on first access under a lock, then returns the stored value without locking,
 * using double-checked locking on a volatile field.
 */
package unnamed

import java.io.Serializable

internal class SynchronizedLazy<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    /**
     * Holds WM until the initializer has run. isInitialized and both checks in value compare
     * against it by identity.
     */
    @Volatile private var _value: Any? = WM
    /**
     * Without a lock argument, the instance itself is the monitor.
     */
    private val lock = lock ?: this

    /**
     * Reading value here runs the initializer, if it has not run yet, before serialization.
     */
    private fun writeReplace(): Any = KM(value)

    override val value: T
        get() {
            // Fast path: once the value is set, the volatile read returns it without taking the
            // lock.
            val _v1 = _value
            if (_v1 !== WM) {
                return _v1 as T
            }

            return synchronized(lock) {
                // Rechecked inside the lock because another thread may have initialized the value
                // between the first check and acquiring the lock.
                val _v2 = _value
                if (_v2 !== WM) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Clearing the initializer drops the lambda and anything it captured once it
                    // is no longer needed.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== WM

    /**
     * Reads value only when it is already initialized, so toString never triggers initialization.
     */
    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
