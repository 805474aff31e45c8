/*
 * Lists the users who follow a given user, loading pages from the followers endpoint into the
 * shared user list. The user id comes from the arguments and is compared with the session user.
 * That comparison picks the analytics event names and decides whether the opened profile shows a
 * delayed trial offer. onResume and onPause bracket active-time tracking, so the two calls must
 * stay paired.
 */
package com.zenratra.battleme.fragment.users.list

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.GetUsersWithTimeResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.section.FollowersActivity
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity
import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.TextUtils2
import unnamed.UserSession

class FollowersFragment : UserListFragment<GetUsersWithTimeResponse>() {

    /**
     * Missing arguments give 0, while arguments that lack the key give -1.
     */
    private val userId: Int by lazy { arguments?.getInt("EXTRA_USER_ID", -1) ?: 0 }
    private val isOwnProfile: Boolean by lazy { userId == UserSession.getUserId() }

    init {
        // Result is not used
        TextUtils2.getString(R.string.followers)
    }

    override fun getEmptyViewText(): String = TextUtils2.getString(R.string.no_followers)

    override fun fetchData(page: Int, isRefresh: Boolean, isFirstLoad: Boolean, liveData: MutableLiveData<Resource<List<User>>>, callback: ApiCallback<GetUsersWithTimeResponse>, flavor: String?) {
        // A refresh restarts at offset 0. Otherwise the offset is the number of rows already
        // shown, so 40 loaded rows request from 40.
        val offset = when (isRefresh) {
            true -> 0
            false -> adapter.itemCount
        }
        WebApiManager.getApi().getUserFollowers(userId, offset, page, callback)
    }

    override fun onPause() {
        super.onPause()
        trackActiveTime(false)
    }

    override fun onResume() {
        super.onResume()
        trackActiveTime(true)
    }

    override fun openProfile(user: User) {
        if (isAdded) {
            // The delayed trial flag is true only on the user's own followers list while
            // FollowersActivity.isTrialShown is false. A null activity returns without navigating.
            BattleMeIntent.startIntent(activity, ProfileActivity.createDelayedTrialIntent(activity ?: return, user.userId,
                    isOwnProfile && !FollowersActivity.isTrialShown))
        }
    }

    override fun openProfileFromView(user: User, view: View?) {
        if (isAdded) {
            // Looks for the trial badge view inside the tapped row. Whether it exists decides
            // which startIntent call runs below.
            val trialPicView = view?.findViewById<View>(R.id.ivTrialPremiumUserPic)
            if (trialPicView != null) {
                BattleMeIntent.startIntent(activity, ProfileActivity.createDelayedTrialIntent(activity ?: return, user.userId,
                        isOwnProfile && !FollowersActivity.isTrialShown))
            } else {
                BattleMeIntent.startIntent(activity, ProfileActivity.createDelayedTrialIntent(activity ?: return, user.userId,
                        isOwnProfile && !FollowersActivity.isTrialShown), trialPicView)
            }
        }
    }

    private fun trackActiveTime(entering: Boolean) {
        // entering is true when called from onResume and false when called from onPause.
        AnalyticsTracker3.trackActiveEvent(
                if (isOwnProfile) "time.active.ownProfile.followers" else "time.active.userProfile.followers",
                entering
        )
    }
}
