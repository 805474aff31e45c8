/*
 * Adds following and unfollowing of listed users on top of the searchable list, using a
 * follow-capable adapter. A click on a follow control reaches FollowClickListener. It follows at
 * once or asks for confirmation before unfollowing, and both paths end in updateFollow, which
 * changes the adapter first and then sends the request. followCallback undoes that change on error
 * and calls onFollowStateChanged on success.
 */
package com.zenratra.battleme.fragment.users.list

import android.view.View
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.ChatItemListener
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ErrorHandler2
import unnamed.ItemsResponse
import unnamed.NotificationFlag
import unnamed.UserFollowAdapter
import unnamed.UserListAdapter
import unnamed.triggerRateUs
import unnamed.updateFollowState

abstract class UserListFragment<ResponseType : ItemsResponse> : SearchableUsersListFragment<ResponseType>() {

    /**
     * The adapter shows the new state before the request is sent. onError restores the previous state and reports the error.
     */
    fun updateFollow(adapter: UserListAdapter, user: User, follow: Boolean) {
        adapter.updateFollowState(user, follow)
        if (follow) {
            WebApiManager.api.followUser(user.userId, followCallback(adapter, user, true))
        } else {
            WebApiManager.api.unfollowUser(user.userId, followCallback(adapter, user, false))
        }
    }

    /**
     * Swaps in the follow adapter, so the cast in bindAdapterListeners matches the adapter it
     * receives.
     */
    override fun createAdapter(): UserFollowAdapter = UserFollowAdapter()

    protected fun followCallback(adapter: UserListAdapter, user: User, follow: Boolean) = object : ApiCallback<Any>() {
        override fun onSuccess2(t: Any?, response: Response) {
            // The subclass hook runs only while the fragment is added, but the rate-us trigger
            // fires after every successful follow.
            if (isAdded) onFollowStateChanged(user, follow)
            if (follow) triggerRateUs(task = NotificationFlag.FOLLOW_SOMEONE)
        }

        override fun onError(response: ErrorResponse?, retrofitError: RetrofitError?) {
            // Restores the state from before updateFollow, the opposite of the requested one.
            adapter.updateFollowState(user, !follow)
            ErrorHandler2.handle(response)
        }
    }

    override fun bindAdapterListeners(adapter: UserListAdapter) {
        super.bindAdapterListeners(adapter)
        (adapter as? UserFollowAdapter)?.clickListener = FollowClickListener(this, adapter)
    }

    open fun onFollowStateChanged(user: User, follow: Boolean) = Unit

    class FollowClickListener(private val fragment: UserListFragment<*>, private val adapter: UserListAdapter) : ChatItemListener<User> {
        override fun onItemClick(view: View, item: User) {
            // A selected button means the user is already followed
            with(!view.isSelected) {
                // this holds the new follow state, false when the button is selected. Unfollowing
                // therefore goes through the confirmation dialog, while following is sent
                // directly.
                if (!this) {
                    DialogHelper.showResAlertNegative(
                            fragment.context,
                            R.string.unfollow_suggest,
                            R.string.action_user_unfollow,
                            R.string.cancel,
                            UnfollowConfirmCallback(this@FollowClickListener, item))
                } else {
                    fragment.updateFollow(adapter, item!!, this);
                }
            }
        }

        /**
         * Keeps the listener so that a confirmation can reach its fragment and adapter and
         * unfollow the user.
         */
        class UnfollowConfirmCallback(private val followListener: UserListFragment.FollowClickListener, private val user: User?) : DialogCallback() {
            override fun onConfirm(returnFlag: Boolean) {
                followListener.fragment.updateFollow(followListener.adapter, user!!, false);
            }
        }
    }
}
