/*
 * Files a user complaint about a feed entry or playlist and reports the outcome to the user.
 * sendComplaint takes the uid from the item, builds a ComplaintRequest with the reason and posts
 * it through the web API together with a ComplaintCallback. The callback holds the same context
 * and item, and once the server answers it shows either a titled success dialog or a toast.
 * Failures only ever show a toast.
 */
package unnamed

import android.content.Context

import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.playlist.Playlist
import com.zenratra.battleme.v2.model.rest.request.ComplaintRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager

import retrofit.RetrofitError
import retrofit.client.Response

object ComplaintSender {
    /**
     * Returns true as soon as the request is handed to the API, before any answer arrives, so true
     * does not mean the complaint was accepted.
     */
    fun sendComplaint(context: Context?, feed: Any, reason: String): Boolean {
        var uid: String? = null
        // Only Feed and Playlist carry a uid here; for any other item no request is sent and the
        // result is false.
        if (feed is Feed) {
            uid = feed.uid
        } else if (feed is Playlist) {
            uid = feed.uid
        }
        return if (uid != null) {
            val bm = WebApiManager.getApi()
            val complaintRequest = ComplaintRequest(uid, reason)
            bm.postComplaint(complaintRequest, ComplaintCallback(context, feed))
            true
        } else false
    }

    private class ComplaintCallback(private val mContext: Context?, private val mFeed: Any) : ApiCallback<Void?>() {
        override fun onSuccess2(responseObj: Void?, response: Response) {
            // With a null context nothing is shown on success, not even the toast.
            mContext?.let {
                val title: String?
                val message: String?
                when (val feed = mFeed) {
                    is Battle -> {
                        val type = TextUtils2.getString2(R.string.battle)
                        title = TextUtils2.getStringFormatted(R.string.report_item_report_complain_success_title, type)
                        message = TextUtils2.getStringFormatted(R.string.report_item_report_complain_success_description, type.toLowerCase())
                    }
                    is Track -> {
                        val type = TextUtils2.getString2(R.string.track)
                        title = TextUtils2.getStringFormatted(R.string.report_item_report_complain_success_title, type)
                        message = TextUtils2.getStringFormatted(R.string.report_item_report_complain_success_description, type.toLowerCase())
                    }
                    is Photo -> {
                        val type = TextUtils2.getString2(R.string.photo_general)
                        title = TextUtils2.getStringFormatted(R.string.report_item_report_complain_success_title, type)
                        message = TextUtils2.getStringFormatted(R.string.report_item_report_complain_success_description, type.toLowerCase())
                    }
                    else -> {
                        title = null
                        message = null
                    }
                }

                // A null title means the item matched none of the three types, so a plain toast is
                // shown instead of the dialog.
                if (title != null) {
                    DialogHelper.showTitledAlert(it, title, message, android.R.string.ok, 0, 0, null)
                } else {
                    ToastHelper.showToast(R.string.report_item_report_block_success_title)
                }
            }
        }

        /**
         * Any failure shows this toast, whatever the response or error holds.
         */
        override fun onError(response: ErrorResponse?, e: RetrofitError?) {
            ToastHelper.showToast(R.string.complaint_is_not_submitted)
        }
    }
}
