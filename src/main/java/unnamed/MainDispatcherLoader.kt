/*
 * Chooses the main coroutine dispatcher once, when the object is first initialized. It loads every
 * MainDispatcherFactory, either through FastServiceLoader or java.util.ServiceLoader depending on
 * the system property. The factory with the highest loadPriority is used. Any throwable from
 * loading yields a MissingMainDispatcher that carries it.
 */
package unnamed

import java.util.ServiceLoader
import kotlinx.coroutines.internal.MainDispatcherFactory

internal object MainDispatcherLoader {
    private val useFastService =
        systemProp("kotlinx.coroutines.fast.service.loader", true)

    val mainDispatcher = loadMainDispatcher()

    private fun loadMainDispatcher(): MainCoroutineDispatcher = try {
        val factories = if (useFastService) {
            FastServiceLoader.loadMainDispatcherFactory()
        } else {
            ServiceLoader.load(
                MainDispatcherFactory::class.java,
                MainDispatcherFactory::class.java.classLoader
            ).iterator().asSequence().toList()
        }
        // With no factories, maxBy returns null and a MissingMainDispatcher without a cause is
        // used.
        factories.maxBy { it.loadPriority }?.tryCreateDispatcher(factories)
            ?: MissingMainDispatcher(null)
    } catch (e: Throwable) {
        // Service loader can throw an exception as well
        MissingMainDispatcher(e)
    }
}
