package unnamed

import android.view.View

/**
 * A screen that shows the mini player (MediaPlayerViewWhite) among its views: it can hide the
 * player and look up its views by id.
 */
interface MediaPlayerViewHost {
    fun hideView(hidden: Boolean)

    fun getCachedView(id: Int): View?
}
