/*
 * Shows a popup menu for a feed item and routes the choice. Complain opens the report dialog, and
 * send-to-hot passes the item to the onFeedAction callback. The context is held weakly, so once it
 * is collected showMenu does nothing and openFeedDetails passes a null context.
 */
package unnamed

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.news.Feed
import java.lang.ref.WeakReference

class FeedContextMenu(context: Context?, private val onFeedAction: ((Feed) -> Unit)?) {

    private val contextRef = WeakReference(context)

    fun showMenu(v: View, feed: Feed?) {
        val context = contextRef.get()
        if (context != null) {
            val popupMenu = PopupMenu(context, v)

            popupMenu.menuInflater?.inflate(R.menu.menu_feed_context, popupMenu.menu)

            if (feed is Photo) {
                // Complain is hidden on the current user's own photos.
                if (feed.user?.userId == UserSession.getUserId()) {
                    popupMenu.menu.findItem(R.id.menu_feed_complain)?.isVisible = false
                }
            }

            if (feed is Battle) {
                // Send-to-hot is made visible only for Battle items; other types keep the
                // visibility set in the menu resource.
                popupMenu.menu.findItem(R.id.menu_feed_send_to_hot)?.isVisible = true
            }

            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    // Returning true marks the two known items as handled, even when feed is null
                    // and nothing happens. Any other item returns false.
                    when (item.itemId) {
                        R.id.menu_feed_complain -> {
                            feed?.let {
                                ComplaintHelper.showReportDialog(context, it)
                            }
                        }
                        R.id.menu_feed_send_to_hot -> {
                            feed?.let { onFeedAction?.invoke(it) }
                        }
                        else -> return false
                    }
                    return true
                }
            })
            popupMenu.show()
        }
    }

    fun openFeedDetails(feed: Feed) {
        NavigationHelper.openFeedPreview(contextRef.get(), feed.uid, false)
    }

}
