/*
 * Produces a new exception of the same class as a given one, with the original as its cause, or
 * null when that is not possible. Copyable exceptions use their own createCopy. For any other
 * class, a mapper function is built once by reflection and cached in a weak map guarded by a
 * read-write lock. A class whose total instance field count differs from Throwable's gets a cached
 * mapper that always yields null.
 */
package unnamed

import kotlinx.coroutines.CopyableThrowable
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object ExceptionMapper {
    // Instance field count of Throwable itself; exceptions with a different count are not copied
    private val baseFieldCount = Throwable::class.java.countFieldsOrDefault(-1)

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <E : Throwable> mapException(exception: E): E? {
        if (exception is CopyableThrowable<*>) {
            // Any exception thrown by createCopy is swallowed and yields null.
            return kotlin.runCatching { exception.createCopy() as E? }.getOrNull()
        }

        // A cache hit skips all reflection, including for classes cached with a null-yielding
        // mapper.
        val cachedMapper = cacheLock.read { mapperCache[exception.javaClass] }
        if (cachedMapper != null) {
            return cachedMapper(exception) as? E
        }

        val fieldCount = exception.javaClass.countFieldsOrDefault(0)

        // Both counts walk the whole superclass chain. If counting fails, Throwable gets -1 and
        // this class gets 0, so any reflection error lands in this branch.
        if (baseFieldCount != fieldCount) {
            cacheLock.write {
                mapperCache[exception.javaClass] = FieldCountMismatchMapper
            }

            return null
        }

        // Constructors with the most parameters are tried first
        val mapper = exception.javaClass.constructors
            .sortedWith { first, second -> compareValues(second.parameterTypes.size, first.parameterTypes.size) }
            .firstNotNullOfOrNull(::createMapper)

        // A class with no usable constructor still gets a cache entry, so its constructors are not
        // scanned again on later calls.
        cacheLock.write {
            mapperCache[exception.javaClass] = mapper ?: MissingFactoryMapper
        }

        return (mapper?.invoke(exception) as? E)
    }

    /**
     * Only (), (Throwable), (String) and (String, Throwable) constructors are accepted. If a class
     * has both (String) and (String, Throwable), the earlier sort means the two-argument one is
     * used.
     */
    private fun createMapper(constructor: Constructor<*>): ((Throwable) -> Throwable?)? {

        return when (constructor.parameterTypes.size) {

            0 -> {
                { exception ->
                    kotlin.runCatching {
                        val instance = constructor.newInstance() as Throwable
                        // initCause throws if the new instance already has a cause, and
                        // runCatching turns that into a null result.
                        instance.initCause(exception)
                        instance
                    }.getOrNull()
                }
            }

            1 -> {
                when (constructor.parameterTypes[0]) {

                    Throwable::class.java -> {
                        { exception ->
                            kotlin.runCatching {
                                constructor.newInstance(exception) as Throwable
                            }.getOrNull()
                        }
                    }

                    String::class.java -> {
                        { exception ->
                            kotlin.runCatching {
                                val instance = constructor.newInstance(exception.message) as Throwable
                                instance.initCause(exception)
                                instance
                            }.getOrNull()
                        }
                    }

                    else -> {
                        null
                    }
                }
            }

            2 -> {
                val types = constructor.parameterTypes
                if (types[0] != String::class.java || types[1] != Throwable::class.java) {
                    return null
                }

                { exception ->
                    kotlin.runCatching {
                        constructor.newInstance(exception.message, exception) as Throwable
                    }.getOrNull()
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * WeakHashMap is not synchronized, so every read and write here goes through cacheLock.
     */
    private val mapperCache: WeakHashMap<Class<out Throwable>, (Throwable) -> Throwable?> = WeakHashMap()
    private val cacheLock = ReentrantReadWriteLock()

}

private fun Class<*>.countFieldsOrDefault(defaultValue: Int) = runCatching { countInstanceFields() }.getOrDefault(defaultValue)

/**
 * Adds up the non-static declared fields of this class and each superclass up to Object, starting
 * from startCount.
 */
private fun Class<*>.countInstanceFields(startCount: Int = 0): Int {
    var fieldCount = startCount
    var currentClass: Class<*>? = this
    do {
        fieldCount += currentClass!!.declaredFields.count { !Modifier.isStatic(it.modifiers) }
        currentClass = currentClass.superclass
    } while (currentClass != null)

    return fieldCount
}
