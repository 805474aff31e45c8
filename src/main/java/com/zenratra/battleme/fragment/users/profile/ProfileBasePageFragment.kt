/*
 * Shows one section of a user's profile as a feed list, with paging and refresh shared by its
 * subclasses. onCreate reads the user id from the arguments, and onViewCreated builds the
 * FeedAdapter from the subclass hooks and wires it to the RecyclerView. performRequest is open;
 * the base version only handles the logged-out own-profile case and returns true when it did.
 * Results come back through onRequestSuccess or onBattlesLoadFailed. Refreshes come from
 * updateContent and onPageShow, and further pages come from the inner ScrollListener through
 * loadNextPage, with a page size of 20 in every call.
 */
package com.zenratra.battleme.fragment.users.profile

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.section.myactivity.MyActivityFragment
import com.zenratra.battleme.section.profile.profile.ProfileMyFragment
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager

import kotlinx.android.synthetic.main.fragment_profile_section.*

import retrofit.RetrofitError
import retrofit.client.Response

import unnamed.ApiCallback
import unnamed.AnalyticsTracker3
import unnamed.DraftRepository
import unnamed.FeedAdapter
import com.bumptech.glide.Glide
import unnamed.HolderProvider
import unnamed.NetworkUtil
import unnamed.FeedContextMenu2
import unnamed.SpacingItemDecoration
import unnamed.StateListener
import unnamed.ToastHelper
import unnamed.UiUtils
import unnamed.UserSession

abstract class ProfileBasePageFragment : BillingFragment() {

    /**
     * Assigned in onViewCreated, so any method that touches it before the first view is created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: FeedAdapter
        private set

    var loading = false
    /**
     * Holds the elapsedRealtime of the last refresh started by onPageShow. Because it starts at 0,
     * the 20 s age check on the first hide passes unless the device booted less than 20 s earlier.
     */
    private var lastRefreshTime = 0L

    /**
     * Defaults to 0 when the id is missing. The value -1 together with a ProfileMyFragment or
     * MyActivityFragment parent marks the own profile of a user who may not be logged in yet.
     */
    var userId: Int = 0
        protected set

    /**
     * Recomputed on each read, so it follows changes made by resolveUserId.
     */
    val isOwnProfile: Boolean
        get() = userId == UserSession.getUserId()

    private var title: String? = null

    abstract val section: ProfileSection

    private var layoutManager: LinearLayoutManager? = null

    /**
     * Called twice in onViewCreated; the first result is the StateListener the adapter is built
     * with.
     */
    abstract fun getDataSource(): StateListener

    abstract fun getAdapterCallbacks(): FeedContextMenu2.FeedActionListener

    abstract fun getEmptyText(): CharSequence?

    open fun onAdapterCreated(adapter: FeedAdapter) {}

    /**
     * Decides whether the scroll listener is attached and whether a load-more row follows a full
     * page.
     */
    abstract val isPaginated: Boolean

    /**
     * Created once per fragment, so its milestone flags persist when the view is destroyed and
     * recreated.
     */
    private val scrollListener = ScrollListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = this.arguments
        if (bundle != null) {
            userId = bundle.getInt("EXTRA_USER_ID", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The result of super is discarded and the layout is inflated here instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_profile_section, container, false)
    }

    override fun onDestroyView() {
        // Releases the adapter and detaches it before super tears down the view, then clears
        // Glide's memory cache if an activity is still attached.
        adapter.release()
        rvProfileSection.adapter = null
        super.onDestroyView()
        activity?.let { Glide.get(it).clearMemory() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh stays disabled, but resetActionBar still clears its refreshing state.
        swipeRefreshLayoutProfilePage.isEnabled = false

        val feedAdapter = FeedAdapter(getDataSource(), userId, fragment = this, contextMenuListener = getAdapterCallbacks())
        // After a battle completes, its fresh data is fetched and merged through refreshBattle.
        feedAdapter.battleCompletedListener = { battle -> refreshBattle(battle) }
        // Runs before the adapter property is assigned, so on the first view an override must use
        // its parameter rather than the property.
        onAdapterCreated(feedAdapter)
        adapter = feedAdapter

        // With no activity, none of the list setup runs and layoutManager stays null. The playback
        // callbacks then fall back to the range 0..0, and onPageShow(false) returns early.
        activity?.let { activity ->
            layoutManager = LinearLayoutManagerWrapper(activity)

            getDataSource()
            if (isOwnProfile) {
                // Bottom padding is added only on the viewer's own profile.
                rvProfileSection.applyBottomPadding()
            }

            tvEmptyView.text = getEmptyText()
            // Shares the activity's view holder pool; recycling children on detach returns their
            // holders to that shared pool.
            if (activity is HolderProvider) {
                rvProfileSection.setRecycledViewPool(activity.getViewHolder())
                layoutManager?.setRecycleChildrenOnDetach(true)
            }

            rvProfileSection.setEmptyView(tvEmptyView)
            rvProfileSection.setLayoutManager(layoutManager)
            rvProfileSection.setAdapter(adapter)
            rvProfileSection.setRecyclerListener(adapter)
            rvProfileSection.addItemDecoration(
                SpacingItemDecoration(activity, R.dimen.margin_medium, dividerRes = R.drawable.bg_feed_divider_line)
            )

            if (isPaginated) {
                rvProfileSection.addOnScrollListener(scrollListener)
            }
            // Shows the progress container until dismissLoading or resetActionBar hides it.
            showCenterText()
        }
    }

    override fun onItemPlay(item: PlaybackItem?) {
        // Every playback callback rebinds only the visible rows, for example positions 3 to 7, so
        // the play state updates without a full reload.
        adapter.refreshVisibleItems(layoutManager?.findFirstVisibleItemPosition() ?: 0, layoutManager?.findLastVisibleItemPosition() ?: 0)
    }

    override fun onItemStop(item: PlaybackItem?) {
        adapter.refreshVisibleItems(layoutManager?.findFirstVisibleItemPosition() ?: 0, layoutManager?.findLastVisibleItemPosition() ?: 0)
    }

    override fun onItemError(item: PlaybackItem?) {
        adapter.refreshVisibleItems(layoutManager?.findFirstVisibleItemPosition() ?: 0, layoutManager?.findLastVisibleItemPosition() ?: 0)
    }

    override fun onItemPause(item: PlaybackItem?) {
        adapter.refreshVisibleItems(layoutManager?.findFirstVisibleItemPosition() ?: 0, layoutManager?.findLastVisibleItemPosition() ?: 0)
    }

    override fun onItemSeek(item: PlaybackItem?) {
        adapter.refreshVisibleItems(layoutManager?.findFirstVisibleItemPosition() ?: 0, layoutManager?.findLastVisibleItemPosition() ?: 0)
    }

    override fun onItemComplete(item: PlaybackItem?) {
        adapter.refreshVisibleItems(layoutManager?.findFirstVisibleItemPosition() ?: 0, layoutManager?.findLastVisibleItemPosition() ?: 0)
    }

    override fun showCenterText(vararg textInCenter: String) {
        // The text arguments are ignored; only the progress container is shown, and only while the
        // fragment is added.
        if (isAdded) {
            containerProgress.visibility = View.VISIBLE
        }
    }

    fun dismissLoading() {
        resetActionBar()
    }

    /**
     * Returns true when it has already answered the request itself, so an override can stop there.
     * updateContent passes its scroll-to-top flag in the fromCache position.
     */
    protected open fun performRequest(offset: Int, limit: Int, refresh: Boolean, showProgress: Boolean, fromCache: Boolean = false): Boolean {
        resolveUserId()
        // If user not logged in don't call API handler at all
        if (userId == -1 && (parentFragment is ProfileMyFragment || parentFragment is MyActivityFragment) && !UserSession.isLoggedIn()) {
            // An empty replacing result clears the list, so a logged-out user sees the empty view.
            onRequestSuccess(emptyList(), true)
            dismissLoading()
            return true
        }

        return false
    }

    override fun updateContent(savedInstanceState: Bundle?) {
        resolveUserId()
        // Runs only after the page has been shown and while the network is up, and reloads the
        // first 20 items without the progress view.
        if (hasShown() && NetworkUtil.isNetworkAvailable()) {
            val scrollToTop = savedInstanceState != null && savedInstanceState.getBoolean("EXTRA_UPDATE_SCROLL_TO_TOP")
            performRequest(0, 20, true, false, scrollToTop)
        }
    }

    protected fun refreshBattle(battle: Battle) {
        // Refetches the battle by uid; on failure the list is left unchanged.
        WebApiManager.getApi().getBattleByUid(battle.uid, object : ApiCallback<Battle>() {
            override fun onSuccess2(battle: Battle?, response: Response) {
                if (battle != null && isAdded) {
                    // Updates the DraftRepository counters before the adapter row, and only while
                    // the fragment is added.
                    DraftRepository.getInstance().updateBattleCounters(battle)
                    adapter.updateBattle(battle)
                }
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {

            }
        })
    }

    fun loadNextPage() {
        // The offset is the number of feeds already loaded. With 40 feeds, it requests items 40 to
        // 59 and shows progress.
        performRequest(adapter.feedCount, 20, false, true)
    }

    protected fun onRequestSuccess(feeds: List<Feed>?, replace: Boolean, scrollToTop: Boolean = false) {
        if (!isAdded) return

        // The load-more row is always removed first, so a full page re-adds exactly one row and a
        // short page ends paging.
        adapter.removeLoadMore()

        @Suppress("NAME_SHADOWING")
        val feeds = feeds ?: ArrayList()
        if (replace) {
            adapter.setFeeds(feeds)
            // Only a full page of 20 counts as possibly having more; a page of 13 adds no
            // load-more row.
            if (isPaginated && feeds.size == 20) {
                adapter.addLoadMore()
            }
            if (scrollToTop) {
                rvProfileSection.scrollToPosition(0)
            }
        } else if (feeds.isNotEmpty()) {
            adapter.addFeeds(feeds)
            if (isPaginated && feeds.size == 20) {
                adapter.addLoadMore()
            }
        } else if (adapter.itemCount == 0) {
            // An empty appended page on an empty list still notifies the adapter so the list
            // redraws with no items.
            adapter.notifyDataSetChanged()
        }
    }

    fun onBattlesLoadFailed(response: ErrorResponse?, e: RetrofitError?) {
        ToastHelper.showToast(R.string.profile_get_battles_fail)
        // The toast appears even when the fragment is detached; the adapter is touched only while
        // it is added.
        if (isAdded) adapter.removeLoadMore()
    }

    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)

        // Showing always refreshes. Hiding refreshes only after more than 20 s, e.g. 25 000 ms
        // since the last refresh passes while 5 000 ms skips, and only when findLastVisibleItemPosition() is at most 20 and
        // the network is up.
        if (!show) {
            if (layoutManager == null) return
            val timeSinceLastRefresh = SystemClock.elapsedRealtime() - lastRefreshTime
            val moreThan20SecsAgo = timeSinceLastRefresh > 20 * 1000L
            if (!moreThan20SecsAgo) return
            if ((layoutManager?.findLastVisibleItemPosition() ?: 0) > 20) return
            val noNetwork = !NetworkUtil.isNetworkAvailable()
            if (noNetwork) return
        }

        // The timestamp is updated for both show and hide before the first page of 20 is requested
        // again.
        lastRefreshTime = SystemClock.elapsedRealtime()
        performRequest(0, 20, true, false)
    }

    /**
     * Flags a load while the list is dragged to its last row and fires it once the scroll goes
     * idle; it also reports scroll-depth analytics.
     */
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        private var loadMorePending = false
        private var isScrolling = false
        private var milestone1Reached = false
        private var milestone5Reached = false
        private var milestone10Reached = false
        private var milestone15Reached = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    isScrolling = false
                    if (loadMorePending) {
                        loadMorePending = false
                        loadNextPage()
                    }
                }

                // Settling keeps isScrolling unchanged, so a fling that follows a drag still
                // counts until idle.
                RecyclerView.SCROLL_STATE_SETTLING -> { }
                RecyclerView.SCROLL_STATE_DRAGGING -> { isScrolling = true }
                else -> { }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            logScrollDepth()

            // This is null without a layout manager, and null never equals totalItemCount - 1, so
            // no load is flagged then.
            val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
            if (!isScrolling) return
            val totalItemCount = adapter.itemCount

            // The load is only flagged here during a drag and fired when scrolling goes idle, so a
            // fling sends one request. With 21 items, findLastCompletelyVisibleItemPosition() must equal 20.
            loadMorePending = !loading && totalItemCount > 0 && lastVisibleItem == totalItemCount - 1
        }

        // Reports each scroll depth milestone once
        private fun logScrollDepth() {
            // Once all four milestones have fired, each later scroll event returns at once.
            if (milestone1Reached && milestone5Reached && milestone10Reached && milestone15Reached) return

            // Uses the first visible position. A jump straight to position 12 fires milestones 1,
            // 5 and 10 in one call.
            val position = layoutManager?.findFirstVisibleItemPosition() ?: 0
            if (!milestone1Reached && position >= 1) {
                milestone1Reached = true
                AnalyticsTracker3.trackProfileScroll(isOwnProfile, 1)
            }

            if (!milestone5Reached && position >= 5) {
                milestone5Reached = true
                AnalyticsTracker3.trackProfileScroll(isOwnProfile, 5)
            }

            if (!milestone10Reached && position >= 10) {
                milestone10Reached = true
                AnalyticsTracker3.trackProfileScroll(isOwnProfile, 10)
            }

            if (!milestone15Reached && position >= 15) {
                milestone15Reached = true
                AnalyticsTracker3.trackProfileScroll(isOwnProfile, 15)
            }
        }
    }

    override fun getScreenName(): String? {
        return title
    }

    override fun resetActionBar() {
        super.resetActionBar()
        if (isAdded) {
            containerProgress.visibility = View.GONE
            // Stops the pull-to-refresh spinner and hides the progress container, both only while
            // the fragment is added.
            swipeRefreshLayoutProfilePage.isRefreshing = false
        }
    }

    /**
     * When the condition holds it writes to adapter, so it must not run before onViewCreated has
     * assigned it.
     */
    fun resolveUserId() {
        // Use the current user's id if the user logged in later
        if (userId == -1 && ((parentFragment is ProfileMyFragment) || parentFragment is MyActivityFragment) && UserSession.isLoggedIn()) {
            userId = UserSession.getUserId()
            adapter.userId = userId
            // Keeps the adapter and its profileListHelper on the same id as the fragment.
            adapter.profileListHelper?.updateCurrentUserId(userId)
        }
    }

    private fun RecyclerView.applyBottomPadding() {
        val navigationTabHeight = UiUtils.getDimensionPixels(R.dimen.navigation_tab_height)
        val playerHeight = UiUtils.getDimensionPixels(R.dimen.player_white_height)
        // Reserves space for the navigation tabs plus the player; with clipToPadding false, rows
        // scroll under that area and the last row can still be scrolled clear of it.
        setPadding(0, 0, 0, navigationTabHeight + playerHeight)
        clipToPadding = false
    }

    companion object {
        fun create(section: ProfileSection, userId: Int): ProfileBasePageFragment {
            // Only BATTLES and INVITES map to a fragment; any other section throws
            // IllegalArgumentException.
            val fragment = when (section) {
                ProfileSection.BATTLES -> BattlesProfilePageFragment()
                ProfileSection.INVITES -> InvitesProfilePageFragment()
                else -> throw IllegalArgumentException("Unknown profile section: $section")
            }
            fragment.apply {
                arguments = Bundle().apply {
                    // onCreate reads this value back under the same key.
                    putInt("EXTRA_USER_ID", userId)
                }
            }
            return fragment
        }
    }

}
