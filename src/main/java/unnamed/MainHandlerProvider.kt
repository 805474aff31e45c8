package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Function object that builds a new Handler on the main looper on every call.
 */
object MainHandlerProvider: ()->Handler {
    override fun invoke() = Handler(Looper.getMainLooper())
}
