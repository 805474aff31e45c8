/*
 * Lists the users who voted on one feed item, loaded page by page from the voters endpoint, with
 * the follow controls of UserListFragment. The feed id and type come from the arguments. The type
 * selects the analytics event reported on resume, and a pause reports that voters are no longer
 * shown.
 */
package com.zenratra.battleme.fragment.users.list

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.GetUsersWithTimeResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.TextUtils2

open class VotersFragment : UserListFragment<GetUsersWithTimeResponse>() {

    private val feedUid by lazy { arguments?.getString("EXTRA_FEED_UID") }
    /**
     * A missing key gives -1, which matches no analytics branch; only missing arguments give 0.
     */
    private val feedType by lazy { arguments?.getInt("EXTRA_FEED_TYPE", -1) ?: 0 }

    /**
     * Returns the open property, so a subclass that overrides noVotersText changes the empty view
     * as well.
     */
    override fun getEmptyViewText() = noVotersText
    open val screenTitle = TextUtils2.getString(R.string.voters)
    open val noVotersText = TextUtils2.getString(R.string.no_voters)

    override fun fetchData(count: Int, reload: Boolean, silent: Boolean, data: MutableLiveData<Resource<List<User>>>, callback: ApiCallback<GetUsersWithTimeResponse>, filterText: String?) {
        // A reload starts at 0, and a page request skips the items already shown. Example: with 40
        // loaded, it asks for count users from 40. filterText is not sent.
        val mSkip = if (reload) 0 else adapter.itemsCount
        WebApiManager.api.getVoters(feedUid, mSkip, count, callback)
    }

    override fun onResume() {
        super.onResume()
        trackVotersVisibility(true)
    }

    override fun onPause() {
        super.onPause()
        trackVotersVisibility(false)
    }

    open fun trackVotersVisibility(show: Boolean) {
        if (show) {
            // Types 0 to 5 each map to one event, and any other value reports nothing.
            when (feedType) {
                0 -> AnalyticsTracker3.trackActiveVoters(true, AnalyticsEvent.SOLO)
                1 -> AnalyticsTracker3.trackActiveVoters(true, AnalyticsEvent.BATTLE)
                2 -> AnalyticsTracker3.trackActiveVoters(true, AnalyticsEvent.COLLAB)
                3 -> AnalyticsTracker3.trackActiveVoters(true, AnalyticsEvent.NEWS)
                4 -> AnalyticsTracker3.trackActiveVoters(true, AnalyticsEvent.PHOTO)
                5 -> AnalyticsTracker3.trackActiveVoters(true, AnalyticsEvent.MESSAGE)
            }
        } else {
            AnalyticsTracker3.trackActiveVoters(false, null)
        }
    }

    companion object {
        fun newInstance(args: Bundle): BaseFragment = VotersFragment().also {
            it.arguments = args
        }
    }
}
