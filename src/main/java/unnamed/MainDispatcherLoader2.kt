/*
 * Builds a handler from the factory list; any Throwable is caught and returned inside a LoadResult
 * instead.
 */
package unnamed

import kotlinx.coroutines.internal.MainDispatcherFactory

fun MainDispatcherFactory.tryCreate(factories: List<MainDispatcherFactory>): BaseHandler = try {
    b(factories)
} catch (e: Throwable) {
    LoadResult(e, a())
}
