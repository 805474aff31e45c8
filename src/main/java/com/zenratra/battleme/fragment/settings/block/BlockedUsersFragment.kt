/*
 * Lists the users that the current user has blocked, reusing the paging and adapter of
 * SearchableUsersListFragment with search turned off. fetchData asks for the session user's whole
 * block list in one call and passes the parent's callback through. Tapping a user opens a yes/no
 * confirmation instead of the profile. Confirming sends an unblock request and, on success,
 * removes that user from the adapter.
 */
package com.zenratra.battleme.fragment.settings.block

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.list.SearchableUsersListFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ErrorHandler2
import unnamed.TextUtils2
import unnamed.UserListAdapter
import unnamed.UserSession

/**
 * Фрагмент показа списка заблокированных пользователей
 */
class BlockedUsersFragment : SearchableUsersListFragment<GetListUsersResponse>() {

    /**
     * The page, refresh, loadMore, data and query arguments are not used; results reach the list
     * only through callback.
     */
    override fun fetchData(page: Int, refresh: Boolean, loadMore: Boolean, data: MutableLiveData<Resource<List<User>>>,
                           callback: ApiCallback<GetListUsersResponse>, query: String?) {
        WebApiManager.getApi().getUserBlockList(UserSession.getUserId(), callback)
    }

    override fun bindAdapterListeners(adapter: UserListAdapter) {
        super.bindAdapterListeners(adapter)
        // Each row shows a close icon as its action.
        adapter.actionIconResId = R.drawable.ic_close_gold
    }

    override fun getEmptyViewText(): String = TextUtils2.getString(R.string.blocked_users_empty)

    override var searchEnabled = false

    fun isRefreshAllowed(): Boolean = false

    override fun openProfileFromView(user: User, view: View?) {
        // Replaces profile navigation, so a tap on any row starts the unblock flow.
        confirmUnblock(user)
    }

    private fun confirmUnblock(user: User) {
        DialogHelper.showTextAlert(activity,
                TextUtils2.getStringFormatted(R.string.warn_unblock_user_template, user.displayName),
                R.string.yes_button, 0, R.string.no_button, object : DialogCallback() {
            override fun onPositiveClicked(confirmed: Boolean) {
                unblockUser(user)
            }
        })
    }

    private fun unblockUser(user: User) {
        showCenterText()
        WebApiManager.getApi().removeUserFromBlockList(UserSession.getUserId(), user.userId,
                object : ApiCallback<Void>() {
            override fun onRequestFinished(isSuccessful: Boolean) {
                // Runs whether the request succeeds or fails, so the action bar is restored either
                // way.
                resetActionBar()
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                ErrorHandler2.handleError(response)
            }

            override fun onSuccess2(result: Void?, response: Response) {
                // The reply may arrive after the fragment is detached; in that case the adapter is
                // left untouched.
                if (isAdded) {
                    adapter.removeItem(user)
                }
            }
        })
    }

    companion object {

        @JvmStatic
        fun newInstance(): BlockedUsersFragment {
            // Takes no arguments, because the list always belongs to the session user.
            return BlockedUsersFragment()
        }
    }

}
