/*
 * Gives each thread its own Random, which ThreadLocal creates on that thread's first call to e().
 */
package unnamed

import java.util.Random

internal class PerThreadRandom : gP() {
    val storage = RandomStorage()
    override fun e(): Random = storage.get()

    class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
