/*
 * Builds the popup menu for a feed item and carries out the chosen action. showContextMenu shows
 * or hides the delete, complain and send-to-hot entries depending on the item type and on whether
 * the current user owns it. Clicks go to the report dialog, a delete confirmation, or
 * FeedActionListener. A confirmed delete sends an API request for a photo or track. Its callback
 * reports through a DeleteFeedCallback, which passes state to the optional StateListener and then
 * gives the outcome to FeedActionListener. Bundles carry a success or error message, plus the
 * action id on success.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

@Suppress("WeakerAccess", "PropertyName", "MemberVisibilityCanPrivate")
class FeedItemActions(val context: Context, private val callback: StateListener?, private val mOnFeedActionListener: FeedActionListener) {

    /**
     * Fans one delete result out to the optional outer StateListener and, for the delete action,
     * to FeedActionListener; every instance created below uses R.id.menu_feed_delete, so both are
     * always notified.
     */
    inner class DeleteFeedCallback(private val actionId: Int, private val mFeed: Feed) : StateListener {
        override fun onFinish() {
            callback?.onFinish()
        }

        override fun onRestoreState(success: Boolean, bundle: Bundle?) {
            callback?.onRestoreState(success, bundle)
            if (actionId == R.id.menu_feed_delete) {
                mOnFeedActionListener.onDeleteResult(success, mFeed)
            }
        }
    }

    /**
     * Maps the photo delete response onto onRestoreState: true with a success message and the
     * delete action id, or false with only an error message.
     */
    private class DeletePhotoCallback(private val stateListener: StateListener) : ApiCallback<Void>() {

        override fun onSuccess2(response: Void?, response2: Response) {
            Logger.d("Photo deleted successfully ")
            val bundle = Bundle().apply {
                putString("EXTRA_SUCCESS_MESSAGE", TextUtils2.getString2(R.string.post_deleted_success))
                putInt("EXTRA_ACTION_RES_ID", R.id.menu_feed_delete)
            }
            stateListener.onRestoreState(true, bundle)
        }

        override fun onError(response: ErrorResponse?, error: RetrofitError?) {
            val bundle = Bundle().apply {
                putString("EXTRA_ERROR_MESSAGE", TextUtils2.getString2(R.string.post_delete_error))
            }
            stateListener.onRestoreState(false, bundle)
        }
    }

    interface FeedActionListener {
        fun onSendToHot(feed: Feed)
        fun onDeleteResult(success: Boolean, feed: Feed)
    }

    fun showContextMenu(v: View, feed: Feed, view: View? = null) {
        val menu = PopupMenu(context, v)
        val inflater = menu.menuInflater

        inflater.inflate(R.menu.menu_feed_context, menu.menu)

        // A track shows delete only when its user is the current user; otherwise the visibility
        // set in the menu resource stays as it is.
        val isTrack = feed is Track
        if (isTrack && UserSession.isCurrentUser((feed as Track).user)) {
            val menuItemDelete = menu.menu.findItem(R.id.menu_feed_delete)
            menuItemDelete?.isVisible = true
        }
        val isPhoto = feed is Photo
        // For a photo owned by the current user, matched by userId against the session id,
        // complain is hidden and delete is shown.
        if (isPhoto && (feed as Photo).user?.userId == UserSession.getUserId()) {
            val menuItemComplain = menu.menu.findItem(R.id.menu_feed_complain)
            menuItemComplain?.isVisible = false
            val menuItemDelete = menu.menu.findItem(R.id.menu_feed_delete)
            menuItemDelete?.isVisible = true
        }
        val menuItemSendToHot = menu.menu.findItem(R.id.menu_feed_send_to_hot)
        if (menuItemSendToHot != null) {
            // Send-to-hot is offered only for other people's content: a track or photo not by the
            // current user, or a battle the current user is not in; any other feed type hides it.
            val isVisibleSendToHot = when {
                isTrack -> !UserSession.isCurrentUser((feed as Track).user)
                feed is Battle -> !UserSession.isCurrentUserInBattle(feed)
                else -> isPhoto && !UserSession.isCurrentUser((feed as Photo).user)
            }
            menuItemSendToHot.isVisible = isVisibleSendToHot
        }

        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_feed_complain -> {
                    ComplaintHelper.showReportDialog(context, feed)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_feed_delete -> {
                    // A delete click on a feed that is neither track nor photo falls through to
                    // the false below, so the click is reported as not handled.
                    if (feed is Track) {
                        showDeleteDialog(feed)
                        return@setOnMenuItemClickListener true
                    } else if (feed is Photo) {
                        showDeleteDialog(feed)
                        return@setOnMenuItemClickListener true
                    }
                }
                R.id.menu_feed_send_to_hot -> {
                    sendToHot(feed)
                    return@setOnMenuItemClickListener true
                }
            }
            false
        }
        menu.show()
    }

    /**
     * Picks the warning text by type; any other feed type returns at once and no dialog appears.
     */
    private fun showDeleteDialog(feed: Feed) {
        val i: Int
        if (feed is Photo) {
            i = R.string.delete_photo_warn
        } else if (feed is Track) {
            i = R.string.delete_confirm
        } else {
            return
        }

        // Only the positive button deletes; the type checks send the feed to the matching
        // extension, each reporting through a new DeleteFeedCallback.
        DialogHelper.showResAlertNegative(context, i, R.string.delete, R.string.cancel, object : DialogCallback() {
            override fun onPositiveClick(value: Boolean) {
                if (feed is Photo) {
                    feed.deletePhoto2(DeleteFeedCallback(R.id.menu_feed_delete, feed))
                }
                if (feed is Track) {
                    feed.deleteTrack(DeleteFeedCallback(R.id.menu_feed_delete, feed))
                }
            }
        })
    }

    private fun Photo.deletePhoto2(stateListener: StateListener) {
        // onFinish is called before the request is issued, ahead of the success or error callback.
        stateListener.onFinish()
        Logger.d("Try to delete photo id = $photoId")
        // The request is keyed by uid, while the log line shows photoId.
        WebApiManager.getApi().deletePhoto(uid, DeletePhotoCallback(stateListener))
    }

    private fun Track.deleteTrack(stateListener: StateListener) {
        stateListener.onFinish()
        Logger.d("Try to delete track id = $trackId")
        // Same result mapping as DeletePhotoCallback, but the messages are read through the outer
        // context.
        WebApiManager.getApi().trackDelete(trackId, object : ApiCallback<Response>() {
            override fun onSuccess2(response: Response?, response2: Response) {
                Logger.d("Track deleted successfully ")
                val bundle = Bundle().apply {
                    putString("EXTRA_SUCCESS_MESSAGE", context.getString(R.string.delete_track_success))
                    putInt("EXTRA_ACTION_RES_ID", R.id.menu_feed_delete)
                }
                stateListener.onRestoreState(true, bundle)
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                val bundle = Bundle().apply {
                    putString("EXTRA_ERROR_MESSAGE", context.getString(R.string.delete_track_error))
                }
                stateListener.onRestoreState(false, bundle)
            }
        })
    }

    /**
     * Only hands the feed to the listener; no request is made here.
     */
    fun sendToHot(feed: Feed) {
        mOnFeedActionListener.onSendToHot(feed)
    }

    fun openFeed(feed: Feed) {
        NavigationHelper.openFeedPreview(context, feed.uid, false)
    }
}
