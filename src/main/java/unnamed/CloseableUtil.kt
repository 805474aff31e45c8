/*
 * Closes a possibly null resource, recording any close failure on a pending exception as
 * suppressed.
 */
package unnamed

import java.io.Closeable

fun Closeable?.closeFinally(e: Throwable?) {
    when {
        this == null -> {}
        e == null -> close()
        else ->
            try {
                close()
            } catch (closeException: Throwable) {
                e.addSuppressed(closeException)
            }
    }
}
