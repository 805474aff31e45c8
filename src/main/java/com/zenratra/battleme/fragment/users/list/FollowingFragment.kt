/*
 * Lists the users a given user follows, paging results from the following endpoint into the shared
 * user list. It reads the user id from the arguments and compares it with the session user to
 * choose the analytics event names. Active-time events are paired across onResume and onPause.
 * Rows are removed from the adapter when a follow state change arrives with isFinished false.
 */
package com.zenratra.battleme.fragment.users.list

import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.GetUsersWithTimeResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.TextUtils2
import unnamed.UserSession

class FollowingFragment : UserListFragment<GetUsersWithTimeResponse>() {

    /**
     * Gives 0 without arguments and -1 when the key is absent.
     */
    private val userId: Int by lazy { arguments?.getInt("EXTRA_USER_ID", -1) ?: 0 }
    private val isOwnProfile: Boolean by lazy { userId == UserSession.getUserId() }

    init {
        // Result is not used
        TextUtils2.getString(R.string.following)
    }

    override fun getEmptyViewText(): String = TextUtils2.getString(R.string.no_followings)

    override fun fetchData(page: Int, isRefresh: Boolean,
                           isFirstLoad: Boolean,
                           liveData: MutableLiveData<Resource<List<User>>>,
                           callback: ApiCallback<GetUsersWithTimeResponse>, flavor: String?) {
        // A refresh reloads from 0, and a further page starts after the rows already in the
        // adapter.
        val offset = when (isRefresh) {
            true -> 0
            false -> adapter.itemCount
        }
        WebApiManager.getApi().getUserFollowing(userId, offset, page, callback)
    }

    override fun onFollowStateChanged(user: User, isFinished: Boolean) {
        // Removes the row only while the fragment is added. When isFinished is true, the row stays
        // in place.
        if (!isFinished && isAdded) {
            adapter.removeItem(user)
        }
    }

    override fun onPause() {
        super.onPause()
        trackActiveTime(false)
    }

    override fun onResume() {
        super.onResume()
        trackActiveTime(true)
    }

    private fun trackActiveTime(entering: Boolean) {
        // Own-profile and other-profile time are logged under separate event names.
        AnalyticsTracker3.trackActiveEvent(
                if (isOwnProfile) "time.active.ownProfile.following" else "time.active.userProfile.following",
                entering
        )
    }
}
