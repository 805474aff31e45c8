/*
 * Supplies the system long-press timeout as a lazily computed value, read from ViewConfiguration
 * on first access.
 */
package unnamed

import android.view.ViewConfiguration

internal fun provideLongPressTimeout(): Lazy<Long> =
    lazy(LongPressTimeoutProvider)

private object LongPressTimeoutProvider : (() -> Long) {
    override fun invoke() =
        ViewConfiguration.getLongPressTimeout().toLong()
}
