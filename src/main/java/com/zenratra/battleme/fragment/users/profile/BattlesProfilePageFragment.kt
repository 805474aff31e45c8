/*
 * Lists a user's battles on the profile page as a paginated feed, loaded from the web API one
 * offset-and-count page at a time. performRequest lets the base class handle the request first and
 * only asks getBattles for the user when the base returns false. The callback hides the loading
 * indicator, sends errors to onBattlesLoadFailed and hands the result list to onRequestSuccess
 * with the refresh and scroll-direction flags. The state listener shows toasts after a restored
 * action, and the feed action listener opens the send-to-hot dialog or removes a hidden battle
 * from the adapter.
 */
package com.zenratra.battleme.fragment.users.profile

import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.section.hot.SendToHotDialogFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetBattlesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.FeedContextMenu2
import unnamed.Logger
import unnamed.StateListener
import unnamed.TextUtils2
import unnamed.ToastHelper

/**
 * Страница со списком баттлов профиля
 */
class BattlesProfilePageFragment : ProfileBasePageFragment() {

    override val isPaginated: Boolean = true

    override val section: ProfileSection = ProfileSection.BATTLES

    override fun getDataSource() = object : StateListener {
        override fun onRestoreState(success: Boolean, extras: Bundle?) {
            // The callback can arrive after the fragment is detached, and the action bar reset and
            // toasts need an attached fragment.
            if (!isAdded) return
            resetActionBar()
            if (success) {
                ToastHelper.show(extras?.getString("EXTRA_SUCCESS_MESSAGE"))
            } else if (!(extras?.getBoolean("EXTRA_ACTION_CANCELLED", false) ?: false)) {
                ToastHelper.show(extras?.getString("EXTRA_ERROR_MESSAGE"))
            }
        }

        override fun onFinish() {
            showCenterText()
        }
    }

    override fun getAdapterCallbacks(): FeedContextMenu2.FeedActionListener = object : FeedContextMenu2.FeedActionListener {
        override fun onSendToHot(feed: Feed) {
            SendToHotDialogFragment.show(childFragmentManager, feed)
        }

        override fun onBattleHidden(battle: Battle) {
            adapter.removeFeed(battle)
        }
    }

    override fun getEmptyText(): CharSequence? {
        return TextUtils2.getString(if (isOwnProfile) R.string.no_battles else R.string.no_battles_of_user)
    }

    override fun performRequest(start: Int, count: Int, isRefresh: Boolean, isScrolling: Boolean, isDownScroll: Boolean): Boolean {
        // A true result from the base means it has taken care of this load, so no network call is
        // made.
        if (super.performRequest(start, count, isRefresh, isScrolling, isDownScroll)) {
            return true
        }

        Logger.log("start = $start | count = $count")

        // Запрашиваем список баттлов
        WebApiManager.getApi().getBattles(userId, start, count, false, object : ApiCallback<GetBattlesResponse>() {
            override fun onRequestFinished(fromCache: Boolean) {
                dismissLoading()
            }

            override fun onError(responseError: ErrorResponse?, e: RetrofitError?) {
                onBattlesLoadFailed(responseError, e)
            }

            override fun onSuccess2(getBattlesResponse: GetBattlesResponse?, response: Response) {
                // A null response body passes null to onRequestSuccess rather than throwing.
                onRequestSuccess(getBattlesResponse?.result, isRefresh, isDownScroll)
            }
        })

        // This is true both when the base handled the load and when a request was sent.
        return true
    }
}
