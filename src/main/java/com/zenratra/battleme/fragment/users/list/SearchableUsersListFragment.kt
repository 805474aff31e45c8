/*
 * Shows a paged, optionally searchable list of users in a RecyclerView, while subclasses supply
 * the actual request through fetchData. Every load goes through loadData: it drops observers from
 * the previous LiveData, observes a fresh MutableLiveData and passes it, together with an
 * ApiCallback, to fetchData. Whatever fetchData or the callback writes into that LiveData is
 * applied to the adapter or reported as an error, and then finishLoading runs. Showing the page
 * reloads 20 items, scrolling to the end appends silently through refreshData, and a new search
 * text reloads with a filter. The endReached and refreshing flags decide whether another page may
 * be requested.
 */
package com.zenratra.battleme.fragment.users.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import kotlinx.android.synthetic.main.fragment_user_list_page.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.ChatItemListener
import unnamed.ErrorHandler2
import androidx.recyclerview.widget.DividerItemDecoration
import unnamed.ItemsResponse
import unnamed.PaginationCallback
import unnamed.PaginationScrollListener
import unnamed.ProfileNavigator
import unnamed.ISearchListener
import unnamed.SearchTextWatcher
import unnamed.UiUtils
import unnamed.UserListAdapter

abstract class SearchableUsersListFragment<ResponseType : ItemsResponse> : BillingFragment(), ISearchListener {

    /**
     * Built lazily through the overridable createAdapter, so a subclass picks the adapter type
     * before its first use in onViewCreated.
     */
    protected val adapter by lazy { createAdapter() }

    /**
     * Set when a page returns fewer users than requested, which stops the scroll listener from
     * asking for more.
     */
    private var endReached = false
    /**
     * True while a silent next-page load runs. It is cleared only in finishLoading for silent
     * loads, which keeps further scrolling from starting overlapping page requests.
     */
    private var refreshing = false
    /**
     * Keeps the LiveData of the latest load so that the next load or finishLoading can remove this
     * fragment's observer from it.
     */
    protected var dataLiveData: LiveData<Resource<List<User>>>? = null

    open protected val paginationEnabled: Boolean = true
    open fun getEmptyViewText(): String? = null
    open protected val searchHint: Int = R.string.search_users

    /**
     * Starts as an empty string, so searchFor("") is ignored until some other text has been
     * searched; null counts as a different value.
     */
    protected var searchText: String? = ""
    open var searchEnabled = false
    // When set, only the inline progress view is shown instead of the centered text
    open var progressOnly = false

    /**
     * Hides the inline progress view that showCenterText shows in progressOnly mode, and only
     * while the fragment is added.
     */
    override fun resetActionBar() {
        super.resetActionBar()
        if (isAdded) {
            includedProgress.visibility = View.GONE
        }
    }

    /**
     * Silent loads show no indicator, so an appended page does not cover the list.
     */
    fun toggleCenterText(silent: Boolean) {
        if (!silent) {
            showCenterText()
        }
    }

    override fun showCenterText(vararg textInCenter: String) {
        if (this.progressOnly) {
            if (isAdded) {
                includedProgress.visibility = View.VISIBLE
            }
        } else {
            super.showCenterText(*textInCenter)
        }
    }

    override fun onSearchTextChanged(newText: String) {
        if (!isAdded) return
    }

    open fun createAdapter(): UserListAdapter = UserListAdapter()

    /**
     * Turns the REST result into a Resource on the observed LiveData. On success it posts the
     * response items, which are null when the body is null; on failure it posts the error.
     * onRequestFinished removes this fragment's observers from that same LiveData.
     */
    open fun createCallback(data: MutableLiveData<Resource<List<User>>>) = object : ApiCallback<ResponseType>() {
        override fun onSuccess2(baseResponse: ResponseType?, response: Response) {
            data.value = Resource(baseResponse?.getItems())
        }

        override fun onError(response: ErrorResponse?, retrofitError: RetrofitError?) {
            data.value = Resource(error = response)
        }

        override fun onRequestFinished(success: Boolean) {
            data.removeObservers(this@SearchableUsersListFragment)
        }
    }

    override fun onSearch(searchText: String) {
        if (isAdded) {
            searchFor(searchText)
        }
    }

    open protected fun bindAdapterListeners(adapter: UserListAdapter) {
        // Each listener ignores null items. A row click passes the row view so that
        // openProfileFromView can look for its avatar, and the action view goes to
        // onUserExtraClick.
        adapter.onItemClickListener = ChatItemListener { view, item -> if (item != null) openProfileFromView(item, view) }
        adapter.onAvatarClickListener = ChatItemListener { _, item -> if (item != null) openProfile(item) }
        adapter.onActionClickListener = ChatItemListener { view, item -> if (item != null) onUserExtraClick(view, item) }
    }

    open fun onUserExtraClick(view: View, user: User) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_user_list_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindAdapterListeners(adapter)

        // Only a subclass that supplies a text gets an empty view.
        getEmptyViewText()?.let {
            tvEmptyView.text = it
            rvUsers.setEmptyView(tvEmptyView)
        }

        with(rvUsers) {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            this.adapter = this@SearchableUsersListFragment.adapter
            UiUtils.getDrawable(R.drawable.shape_divider_default)?.let {
                addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL).apply { setDrawable(it) })
            }
            // isLoading always reports false, so canLoadMore alone gates paging, and the
            // refreshing flag is what blocks overlapping requests.
            addOnScrollListener(PaginationScrollListener(object : PaginationCallback {
                override fun isLoading() = false
                override fun loadMore() = refreshData()
                override fun canLoadMore() = paginationEnabled && !endReached && !refreshing
                override fun onReset() = Unit

            }))
        }

        // SearchTextWatcher reports back through this fragment's ISearchListener methods, and
        // onSearch leads to searchFor.
        if (searchEnabled) {
            etSearchUsers.visibility = View.VISIBLE
            etSearchUsers.setHint(searchHint)
            SearchTextWatcher(etSearchUsers).searchListener = this@SearchableUsersListFragment
        }
    }

    // A silent load appends the next page instead of showing the centered progress
    fun loadData(limit: Int, reload: Boolean, silent: Boolean, filterText: String? = null) {
        // Detaching first means a late result of a superseded request still lands in its own
        // LiveData but no longer reaches applyUsers.
        dataLiveData?.removeObservers(this@SearchableUsersListFragment)
        toggleCenterText(silent)
        val data = MutableLiveData<Resource<List<User>>>()
        data.observe(this@SearchableUsersListFragment, Observer {
            // A Resource with data applies the users. One without data, such as an error or a
            // success whose items are null, goes to ErrorHandler2. finishLoading runs in both
            // cases.
            it?.data?.let { users -> applyUsers(users, silent, limit) } ?: ErrorHandler2.handle(it?.error)
            finishLoading(silent)
        })
        dataLiveData = data
        fetchData(limit, reload, silent, data, createCallback(data), filterText)
    }

    abstract fun fetchData(count: Int, reload: Boolean, silent: Boolean, data: MutableLiveData<Resource<List<User>>>, callback: ApiCallback<ResponseType>, filterText: String?)

    /**
     * Asks for the next 20 users with reload false, so subclasses can continue from the current
     * items, and silent true, keeping the current search text. The load-more footer is posted to
     * the RecyclerView's queue.
     */
    private fun refreshData() {
        refreshing = true
        loadData(20, false, true, searchText)
        rvUsers.post { adapter.setLoadMoreVisible(true) }
    }

    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)
        if (show) {
            // Each time the page becomes visible, the first 20 users are reloaded with no filter
            // and with the visible indicator.
            loadData(20, true, false)
        }
    }

    open protected fun openProfile(user: User) {
        if (isAdded) {
            ProfileNavigator.open(context, user)
        }
    }

    private fun applyUsers(users: List<User>, silent: Boolean, mLimit: Int) {
        // Example: a limit of 20 with 20 users returned keeps paging on, while 7 returned sets
        // endReached. The flag is updated even when the fragment is detached.
        endReached = users.size < mLimit
        if (isAdded) {
            // An empty next page leaves the list as it is, while an empty reload still replaces
            // it.
            if (silent && users.isEmpty()) return
            adapter.setItems(users, silent)
        }
    }

    protected fun finishLoading(silent: Boolean) {
        // This also removes the observer that is currently being called, so each LiveData delivers
        // to this fragment at most once.
        dataLiveData?.removeObservers(this@SearchableUsersListFragment)
        adapter.setLoadMoreVisible(false)
        if (silent) {
            refreshing = false
        }
        resetActionBar()
    }

    open protected fun openProfileFromView(user: User, view: View?) {
        if (!isAdded) return
        val avatarView = view?.findViewById<View>(R.id.ivAvatar)
        // Opens without a view when no view was passed or the row has no ivAvatar child.
        if (avatarView == null) {
            ProfileNavigator.open(activity, user)
        } else {
            ProfileNavigator.open(activity, user, avatarView)
        }
    }

    fun searchFor(text: String?) {
        // Repeating the current text does nothing, and a new text reloads from the start with that
        // filter.
        if (text == searchText) return
        searchText = text
        loadData(20, true, false, text)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
