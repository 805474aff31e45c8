/*
 * Shows a fixed list of users taken from the fragment arguments instead of loading them, while
 * keeping the follow handling of UserListFragment. fetchData writes the whole list into the
 * LiveData at once.
 */
package com.zenratra.battleme.fragment.users.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import unnamed.ApiCallback
import unnamed.ItemsResponse
import unnamed.TextUtils2

class StaticUsersFragment : UserListFragment<ItemsResponse>() {

    /**
     * Missing arguments or a missing key give 0.
     */
    private val screenTitleRes by lazy { arguments?.getInt("ARG_SCREEN_TITLE_RES", 0) ?: 0 }
    private val users by lazy { arguments?.getParcelableArrayList<User>("ARG_USERS") }

    override fun fetchData(count: Int, reload: Boolean, silent: Boolean, data: MutableLiveData<Resource<List<User>>>, callback: ApiCallback<ItemsResponse>, filterText: String?) {
        // Count, reload, silent and filter are ignored. A null list from missing arguments gives a
        // Resource without data, which loadData treats as an error.
        data.value = Resource(users)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.let {
            // Titles the action bar from the resource in the arguments, only when hosted by a
            // BaseActivity.
            it.supportActionBar?.setTitle(TextUtils2.getString(screenTitleRes))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(args: Bundle?) = StaticUsersFragment().also {
            it.arguments = args
        }
    }
}
