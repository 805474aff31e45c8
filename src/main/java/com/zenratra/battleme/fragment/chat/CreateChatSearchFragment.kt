/*
 * Searches users in pages and, when a user is picked, returns that user's id to the calling
 * activity instead of opening a profile. It sets RESULT_OK with the EXTRA_SELECTED_USER_ID extra,
 * the same key ChatsFragment reads for request 999, and then finishes the activity. Subclasses can
 * override onlyFriends and onlyFollowing to narrow the search.
 */
package com.zenratra.battleme.fragment.chat

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.list.SearchableUsersListFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.rest.WebApiManager

import unnamed.ApiCallback
import unnamed.ProfileNavigator

open class CreateChatSearchFragment : SearchableUsersListFragment<GetListUsersResponse>() {

    override val searchHint: Int = R.string.create_chat_search_hint
    override var searchEnabled: Boolean = true
    override val paginationEnabled: Boolean = true
    /**
     * Both flags default to false and are passed unchanged to every search request.
     */
    open val onlyFriends: Boolean = false
    open val onlyFollowing: Boolean = false

    override fun fetchData(limit: Int, refresh: Boolean, initializeAdapter: Boolean,
                           callLiveData: MutableLiveData<Resource<List<User>>>, apiCallback: ApiCallback<GetListUsersResponse>,
                           id: String?) {
        // A refresh starts from the beginning. Otherwise paging skips the rows already shown, so
        // with 20 rows loaded the next request skips 20.
        val skip = if (refresh) 0 else adapter.itemCount

        // A null id is sent as an empty string.
        WebApiManager.getApi().searchUsers(id ?: "", skip, limit, onlyFriends, onlyFollowing, apiCallback)
    }

    override fun openProfile(user: User) = ProfileNavigator.openProfile(activity, user.userId)

    override fun openProfileFromView(user: User, sharedElement: View?) {
        if (isAdded) {
            val intent = Intent().apply {
                putExtra("EXTRA_SELECTED_USER_ID", user.userId)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance() = CreateChatSearchFragment()
    }
}
