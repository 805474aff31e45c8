/*
 * Compares two possibly null Comparables, sorting null before any value.
 */
package unnamed

class NullSafeComparator {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : Comparable<*>> compareNullable(obj1: T?, obj2: T?): Int {
            // Identical references, including two nulls, are equal without calling compareTo.
            if (obj1 === obj2) {
                return 0
            }
            if (obj1 == null) {
                return -1
            }
            if (obj2 == null) {
                return 1
            }
            return (obj1 as Comparable<Any>).compareTo(obj2)
        }
    }

}
