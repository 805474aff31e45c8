package unnamed

import android.view.View

/**
 * Click on one item of a list or view: the view clicked and the item it shows.
 */
fun interface ChatItemListener<T> {
    fun onItemClick(view: View, item: T)
}
