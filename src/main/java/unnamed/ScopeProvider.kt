/*
 * Declares a scope by the single coroutine context it holds.
 */
package unnamed

interface ScopeProvider {
    val context: CoroutineContext
}
