/*
 * Clock reading System.nanoTime, meaningful only for elapsed intervals, not wall time.
 */
package unnamed

object NanoClock : Clock() {
    override fun nanoTime(): Long {
        return System.nanoTime()
    }
}
