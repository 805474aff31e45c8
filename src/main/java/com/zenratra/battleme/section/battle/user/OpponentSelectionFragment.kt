/*
 * Lets the user pick a battle opponent, either a random-opponent tile or one user from a paged,
 * searchable list, and passes the choice to RecordingFlow when the bottom action is tapped. The
 * view model observers are attached in onCreateView and the views are wired in onViewCreated.
 * Search typing is debounced on a main-thread handler before reaching the view model. The tile's
 * selected flag and the adapter's selection together decide whether the bottom bar is shown, and
 * all view lookups go through a cache that onDestroyView clears.
 */
package com.zenratra.battleme.section.battle.user

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.ui.misc.BlockableAppBarBehavior
import com.zenratra.battleme.v2.ui.view.CircleImageViewWithStatus
import java.util.HashMap
import unnamed.GradientBackgroundDrawable
import unnamed.ChatItemListener
import unnamed.RecordingFlow
import unnamed.SpacingItemDecoration
import unnamed.TextUtils2
import unnamed.UiUtils
import unnamed.ProfileNavigator
import unnamed.UserSearchViewModel
import unnamed.UserSelectionAdapter

class OpponentSelectionFragment : BaseFragment() {

    /**
     * Views found by id for the current view hierarchy only; it is cleared in onDestroyView so no
     * stale view is returned later.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Created on first use and bound to the main looper, so delayed search requests run on the UI
     * thread.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private lateinit var viewModel: UserSearchViewModel
    private var appBarBehavior: BlockableAppBarBehavior? = null

    /**
     * Internal so UserStateObserver can read its item count.
     */
    internal var adapter: UserSelectionAdapter? = null
    /**
     * Set on the first page delivery and used to run the one-time preselection.
     */
    private var usersLoaded = false
    /**
     * Last accepted query, either empty or at least two trimmed characters; onPageShow sends it
     * again.
     */
    private var searchQuery: String = ""

    private fun setupRecyclerView() {
        adapter = UserSelectionAdapter().apply {
            // Picking a row goes through selectUserItem, so the random tile is deselected and the
            // bottom bar refreshed.
            selectListener = ChatItemListener { _, item: User ->
                selectUserItem(item)
            }
            clickListener = ChatItemListener { _, item: User ->
                ProfileNavigator.openProfile(activity, item.userId)
            }
            // When rows move, the list jumps back to the top; this is skipped once the fragment is
            // detached.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    if (!isAdded) return
                    (getCachedView(R.id.rvUsers) as RecyclerView?)?.scrollToPosition(0)
                }
            })
        }

        (getCachedView(R.id.rvUsers) as RecyclerView).apply {
            layoutManager = LinearLayoutManagerWrapper(activity)
            adapter = this@OpponentSelectionFragment.adapter
            addItemDecoration(SpacingItemDecoration(activity, R.dimen.divider_discovery_size, R.dimen.divider_discovery_size))
        }
    }

    /**
     * Reuses the user row layout as the random entry by hiding metrics and swapping avatar, name
     * and action icon; its isSelected flag is what confirm and the bottom bar read.
     */
    private fun setupRandomUserView() {
        getCachedView(R.id.viewRandomUser)!!.also { viewRandomUser ->
            viewRandomUser.findViewById<ConstraintLayout>(R.id.containerMetrics).visibility = View.GONE
            viewRandomUser.findViewById<CircleImageViewWithStatus>(R.id.ivAvatar).setImageResource(R.drawable.ic_opponent_list_random)
            viewRandomUser.findViewById<TextView>(R.id.tvName).setText(R.string.user_random_opponent)
            viewRandomUser.findViewById<TextView>(R.id.tvName).textSize = 18f
            viewRandomUser.findViewById<ImageView>(R.id.ivAction).setImageResource(R.drawable.checkbox_battle_opponent)
            viewRandomUser.findViewById<ImageView>(R.id.ivAction).visibility = View.VISIBLE
            viewRandomUser.setBackgroundResource(R.drawable.bg_normal_transparent_selected_gold_light)
            viewRandomUser.setOnClickListener {
                toggleRandomUserSelection()
            }
        }
    }

    private fun setupSearchView() {
        (getCachedView(R.id.searchView) as SearchView).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean = false

                override fun onQueryTextChange(newText: String): Boolean {
                    onSearchTextChanged(newText)
                    // The app bar is only expandable while the query is empty
                    (getCachedView(R.id.appBarLayoutInner) as AppBarLayout).setExpanded(newText.isEmpty(), true)
                    // Blocks app bar scrolling while a query is present, matching the collapse
                    // above.
                    appBarBehavior?.scrollEnabled = newText.isEmpty()
                    return false
                }
            })
        }
    }

    private fun setupViews() {
        (getCachedView(R.id.appBarLayout) as AppBarLayout).background = GradientBackgroundDrawable(radial = false)

        getCachedView(R.id.containerBottom)!!.also { containerBottom ->
            containerBottom.background = GradientBackgroundDrawable(radial = false)
        }

        (activity as? BaseActivity)?.apply {
            setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar?)
            supportActionBar?.apply {
                setTitle(TextUtils2.getString(R.string.opponent_selection_title))
                setDisplayHomeAsUpEnabled(true)
            }
        }

        // Kept only if the inner app bar's behavior is a BlockableAppBarBehavior; otherwise it
        // stays null and the search listener skips the scroll toggle.
        appBarBehavior = ((getCachedView(R.id.appBarLayoutInner))!!.layoutParams as CoordinatorLayout.LayoutParams).behavior as? BlockableAppBarBehavior

        setupSearchView()
        setupRandomUserView()
        setupRecyclerView()

        getCachedView(R.id.containerBottom)!!.also { containerBottom ->
            containerBottom.findViewById<TextView>(R.id.tvAction).setOnClickListener {
                confirmCurrentSelection()
            }
            // INVISIBLE keeps the sub-action's space in the layout, unlike GONE.
            containerBottom.findViewById<TextView>(R.id.tvSubAction).visibility = View.INVISIBLE
        }
    }

    private fun initViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop with the view.
        viewModel = obtainViewModel(UserSearchViewModel::class.java).apply {
            pagedUsers.observe(viewLifecycleOwner, { pagedList ->
                val firstTime: Boolean = !usersLoaded

                usersLoaded = true
                adapter?.submitList(pagedList)

                // On the first load, preselect the opponent already chosen in the flow
                if (firstTime) {
                    // Posted so it runs after this callback, and dropped if the fragment was
                    // detached meanwhile.
                    getCachedView(R.id.rvUsers)!!.post {
                        if (!isAdded) return@post
                        RecordingFlow.opponent?.let(this@OpponentSelectionFragment::selectUserItem)
                    }
                }

                getCachedView(R.id.rvUsers)!!.post {
                    if (!isAdded) return@post
                    (getCachedView(R.id.rvUsers) as RecyclerView).scrollToPosition(0)
                }
            })
            resourceState.observe(viewLifecycleOwner, UserStateObserver(this, this@OpponentSelectionFragment))
        }
    }

    private fun confirmCurrentSelection(){
        // With the random tile selected the opponent is null; otherwise the selected user is used.
        // No selection or no adapter returns without setting an opponent.
        val selectedUser: User? = if (getCachedView(R.id.viewRandomUser)!!.isSelected) {
            null
        } else {
            adapter?.items?.firstOrNull() ?: return
        }
        activity?.let { RecordingFlow.setOpponent(it, selectedUser) }
    }

    private fun toggleRandomUserSelection() {
        // The adapter's toggleAll runs on every tile tap, before the tile's own selected flag is
        // flipped.
        adapter?.toggleAll()
        getCachedView(R.id.viewRandomUser)!!.isSelected = !getCachedView(R.id.viewRandomUser)!!.isSelected
        updateBottomBar()
    }

    /**
     * Trims the text, cancels any pending request and schedules the query 500 ms later, so only a
     * pause in typing reaches the view model. Example: from query "ab", deleting to "a" gives new
     * length 1 < old 2, so the query resets to empty and is sent; typing "a" into an empty box
     * gives 1 >= 0 and returns with no request.
     */
    private fun onSearchTextChanged(s: String) {
        var text = s.trim().toString()
        val oldLength = searchQuery.length
        val newLength = text.length
        // Queries shorter than two characters reset the search, but only when the text got shorter
        when {
            newLength < 2 -> {
                searchQuery = ""
                if (newLength >= oldLength) return
            }
            else -> searchQuery = text
        }
        // Removes every callback pending on this handler, that is, earlier delayed queries.
        handler.removeCallbacksAndMessages(null)
        if (isAdded) {
            handler.postDelayed({
                if (isAdded) {
                    // Reads searchQuery when it runs, so the latest accepted query is sent.
                    viewModel.setQuery(searchQuery)
                }
            }, 500L)
        }
    }

    /**
     * Choosing a user always clears the random tile before the row is toggled.
     */
    private fun selectUserItem(userItem: User) {
        getCachedView(R.id.viewRandomUser)!!.isSelected = false
        adapter?.toggleItem(userItem)
        updateBottomBar()
    }

    private fun showBottomBar(){
        getCachedView(R.id.containerBottom)!!.visibility = View.VISIBLE
        // Showing the bar also hides the keyboard from the search view.
        UiUtils.hideKeyboard(getCachedView(R.id.searchView) as SearchView?)
    }

    private fun updateBottomBar() {
        // The bar is shown when the random tile or a user is selected; otherwise it is removed
        // from layout.
        if (getCachedView(R.id.viewRandomUser)!!.isSelected || !adapter?.items.isNullOrEmpty()) {
            showBottomBar()
        } else {
            getCachedView(R.id.containerBottom)!!.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending delayed queries are dropped with the view, and the cache is emptied because its
        // views belong to the destroyed hierarchy.
        handler.removeCallbacksAndMessages(null)
        clearViewCache()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initViewModel()
        return inflater.inflate(R.layout.fragment_opponent_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * On refresh, the current query is sent again so the list reloads with the same filter.
     */
    override fun onPageShow(refreshData: Boolean) {
        super.onPageShow(refreshData)
        if (refreshData) {
            viewModel.setQuery(searchQuery)
        }
    }

    private val handler: Handler
        get() = mainHandler

    /**
     * Checks the cache first; on a miss it searches the fragment's root view and stores the
     * result. Returns null when there is no view and the id is not cached; a stored null is
     * searched again on the next call.
     */
    fun getCachedView(id: Int): View? {
        var view: View? = viewCache?.get(id)
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            getCachedViewCache().put(Integer.valueOf(id), view)
        }
        return view
    }

    private fun getCachedViewCache(): MutableMap<Int, View?> {
        if (this.viewCache == null) {
            this.viewCache = HashMap<Int, View?>()
        }
        return viewCache!!
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
}
