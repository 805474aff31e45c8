/*
 * Extends AsyncWork with one suspending await that produces a value of T.
 */
package unnamed

interface SuspendingSource<T> : AsyncWork {
    suspend fun await(): T
}
