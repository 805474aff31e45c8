package unnamed

/**
 * Copies a collection into an array and tolerates the collection changing size while it is
 * iterated.
 */
internal object CollectionToArrays {
    @JvmField
    val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        return when {
            // An empty collection returns the shared zero-length array, not a new one.
            size == 0 -> EMPTY_ARRAY
            else -> {
                val iterator = collection.iterator()
                // Size was nonzero but the iterator is already empty, so the result is also empty.
                if (!iterator.hasNext()) {
                    return EMPTY_ARRAY
                }
                // The array is sized from collection.size. It grows if more elements arrive and is
                // trimmed to the count if fewer do. Example: size 4 but 6 elements, so at i = 4 it
                // grows to 6.
                var result = arrayOfNulls<Any?>(size)
                var i = 0
                while (true) {
                    result[i] = iterator.next()
                    i += 1
                    when {
                        i >= result.size -> {
                            if (!iterator.hasNext()) {
                                break
                            }
                            // check if current capacity is big enough
                            // otherwise, copy elements to container of the right size
                            result = result.copyOf(newSizeOfCollection(i))
                        }
                        // some elements where removed from original collection while we were copying it
                        !iterator.hasNext() -> return result.copyOf(i)
                    }
                }
                result
            }
        }
    }

    @JvmStatic
    fun toTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        when {
            size == 0 -> {
                // As with Collection.toArray(T[]), a null right after the last element marks the
                // end when the caller's array is larger.
                if (array.isNotEmpty())
                    array[0] = null
                return array
            }
            else -> {
                val iterator = collection.iterator()

                if (!iterator.hasNext()) {
                    if (array.isNotEmpty())
                        array[0] = null

                    return array
                }

                // reuse array if possible
                var result = if (size <= array.size) array else
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

                var i = 0
                while (true) {
                    result[i] = iterator.next()
                    i += 1

                    when {
                        i >= result.size -> {
                            if (!iterator.hasNext()) {
                                break
                            }

                            // check if current capacity is big enough
                            // otherwise, copy elements to container of the right size
                            result = result.copyOf(newSizeOfCollection(i))
                        }
                        // some elements where removed from original collection while we were copying it
                        !iterator.hasNext() -> {
                            // Here i is below result.size, so the terminating null slot exists.
                            if (result === array) {
                                // we're using original array
                                // no need to copy it
                                result[i] = null
                                return result
                            } else {
                                return result.copyOf(i)
                            }
                        }
                    }
                }

                return result;
            }
        }
    }

    private fun newSizeOfCollection(i: Int): Int {
        // Grows by about 1.5 times: i = 4 gives 6, and i = 10 gives 15. If i * 3 + 1 overflows,
        // growSize is at most i. That case falls back to Integer.MAX_VALUE - 2 and throws once i
        // has reached that limit.
        val growSize = (i * 3 + 1).ushr(1)

        return when {
            growSize <= i -> when {
                i < Integer.MAX_VALUE - 2 -> Integer.MAX_VALUE - 2
                else -> throw OutOfMemoryError()
            }
            else -> growSize
        }
    }

}
