package com.zenratra.battleme.section.myactivity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.discover.hashtag.BaseFeedPageFragment
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetMentionsResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.AnalyticsTracker3
import unnamed.TextUtils2
import unnamed.UiUtils
import unnamed.UserSession

class MentionsFragment : BaseFeedPageFragment() {

    override fun getEmptyText(): String =
            TextUtils2.getString(if (UserSession.isLoggedIn()) R.string.empty_text_mentions else R.string.empty_text_not_authorized)

    // ~ Open methods
    // =========
    override fun updateContent(args: Bundle?) {
        super.updateContent(args)

        if (hasShown()) {
            requestRefresh(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.refreshLayout.isEnabled = true

        applyListBottomPadding(binding.recyclerView)
    }

    // Leave room below the list for the navigation tabs and the player
    fun applyListBottomPadding(recyclerView: RecyclerView) {
        recyclerView.setPadding(0, 0, 0,
                UiUtils.getDimensionPixels(R.dimen.navigation_tab_height)
                        + UiUtils.getDimensionPixels(R.dimen.player_white_height))
        recyclerView.clipToPadding = false
    }

    override fun loadItems(refresh: Boolean) {
        // For non logged users
        if (!UserSession.isLoggedIn()) {
            onItemsLoaded(null, true)
            onRequestFinished(false)
            return
        }

        // Use the last loaded feed's order id unless refreshing
        val lastFeedDate = if (!refresh) feedAdapter?.lastFeed?.orderId else null

        WebApiManager.api.getFeedMentions(lastFeedDate, null, 20,
                object : ApiCallback<GetMentionsResponse?>() {
                    override fun onSuccess2(response: GetMentionsResponse?, responseHttp: Response) {
                        // Remove notification indicator if refresh
                        if (refresh) {
                            UserUpdatesHelper.clearUnreadMentions()
                        }

                        // Filter out feeds of unknown content type
                        val filterResult = response?.result?.filterTo(ArrayList<Feed>()) { feed ->
                            UidContentType.getContentTypeFromUid(feed.uid) != UidContentType.UNKNOWN
                        }

                        // Update list
                        onItemsLoaded(filterResult, refresh)
                    }

                    override fun onError(error: ErrorResponse?, e: RetrofitError?) {
                        onRequestError(error, e)
                    }

                    override fun onRequestFinished(success: Boolean) {
                        this@MentionsFragment.onRequestFinished(success)
                    }
                })
    }

    override fun onPageHide() {
        super.onPageHide()
        AnalyticsTracker3.trackActiveEvent("time.active.activity.mentions", false)
    }

    override fun onPageShow(shown: Boolean) {
        super.onPageShow(shown)
        AnalyticsTracker3.trackActiveEvent("time.active.activity.mentions", true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ~ Open static methods
    // =========
    companion object {

        fun create(): MentionsFragment {
            return MentionsFragment()
        }
    }
}
