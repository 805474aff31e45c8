/*
 * Hosts one page of a ranked "top" list. A companion factory picks a concrete subclass for the
 * section and stores the section and an optional start filter in the arguments. The view model is
 * built lazily on first use, and at that point observers are attached to its paged list, refresh
 * state, load state and update time; they forward each value into the recycler adapter. Row taps
 * either toggle playback, open a user profile, or return the item to the calling activity. Each
 * playback callback scrolls the adapter to the affected item.
 */
package com.zenratra.battleme.section.top.section

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.section.top.TopFragment
import com.zenratra.battleme.section.top.section.beat.BeatTopFragment
import com.zenratra.battleme.section.top.section.feed.FeedTopFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity
import kotlinx.android.synthetic.main.fragment_top_section.*
import unnamed.AnalyticsTracker3
import unnamed.ChatItemListener
import androidx.paging.PagedList
import unnamed.PlaybackManager
import unnamed.SelectionListener
import unnamed.SpacingItemDecoration
import unnamed.TopItemsAdapter
import unnamed.TopSectionPager
import unnamed.TopViewModel

abstract class BaseTopSectionFragment<T : TopItem<*>> : BillingFragment() {

    companion object {
        /**
         * BEAT maps to BeatTopFragment, while BATTLE and BATTLER both map to FeedTopFragment; any
         * other section throws. Both values are stored by enum name, so a null filter stores a
         * null string.
         */
        fun newInstance(
            section: TopSection,
            filter: TopFilter?
        ): BaseFragment = when (section) {
            TopSection.BEAT -> BeatTopFragment()
            TopSection.BATTLE,
            TopSection.BATTLER -> FeedTopFragment()
            else -> throw IllegalArgumentException("Unknown top section: $section")
        }.apply {
            arguments = Bundle().apply {
                putString("ARG_SECTION", section.name)
                putString("ARG_START_FILTER", filter?.name)
            }
        }
    }

    /**
     * Lazy, so it reads the arguments on first access; newInstance must have set them before then.
     */
    val section by lazy { TopSection.getSectionSafe(arguments?.getString("ARG_SECTION")) }
    private val startFilter by lazy { TopFilter.getSafe(arguments?.getString("ARG_START_FILTER")) }

    /**
     * The first access creates the view model and registers all its observers in initViewModel, so
     * that happens only once per fragment.
     */
    private val viewModel by lazy { initViewModel() }

    val currentFilter: TopFilter?
        get() {
            return viewModel.filter.value
        }

    private var adapter: TopItemsAdapter? = null

    /**
     * Subclasses may override this to supply a default filter; onPageShow uses it only when the
     * arguments carry no start filter.
     */
    protected open val filter: TopFilter? = null

    @Suppress("UNCHECKED_CAST")
    open fun createViewModelFactory(): TopSectionPager<T> {
        return TopSectionPager(section)
    }

    private fun initViewModel(): TopViewModel {
        // Observers use the host activity as lifecycle owner and are only registered when an
        // activity is attached at first access. Values that arrive before setupViews creates the
        // adapter have no adapter to reach.
        return obtainViewModel(TopViewModel::class.java, factory = TopViewModel.ViewModelFactory(createViewModelFactory())).apply {
            activity?.let { activity ->
                pagedList.observe(activity, Observer {
                    submitItems(it)
                })

                refreshState.observe(activity, Observer {
                    // The synthetic swipeRefreshLayout lookup needs the fragment's view, so
                    // updates are skipped while the fragment is not added.
                    if (!isAdded) return@Observer
                    swipeRefreshLayout.isRefreshing = it == ResourceState.LOADING
                })

                resourceState.observe(activity, Observer { state ->
                    adapter?.setLoadMoreVisible(state == ResourceState.LOADING)
                })

                updatedAt.observe(activity, Observer {
                    // Null timestamps are ignored, so the last shown update time stays in place.
                    it?.let {
                        adapter?.setLastUpdated(it)
                    }
                })
            }
        }
    }

    private fun submitItems(items: PagedList<TopItem<*>>?) {
        adapter?.submitList(items)
    }

    /**
     * A null filter is ignored and leaves the current filter unchanged.
     */
    fun applyFilter(filter: TopFilter?) {
        if (filter != null) {
            viewModel.setFilter(filter)
        }
    }

    override val isOptionsMenuEnabled: Boolean
        get() = false

    /**
     * This and the other playback callbacks call super first and then scroll the adapter to the
     * item's inner object so its row reflects the new state. A null item or inner item is skipped.
     */
    override fun onItemPlay(playbackItem: PlaybackItem?) {
        super.onItemPlay(playbackItem)
        playbackItem?.innerItem?.let {
            adapter?.scrollToInnerItem(it, true)
        }
    }

    override fun onItemStop(playbackItem: PlaybackItem?) {
        super.onItemStop(playbackItem)
        playbackItem?.innerItem?.let {
            adapter?.scrollToInnerItem(it, true)
        }
    }

    override fun onItemError(playbackItem: PlaybackItem?) {
        super.onItemError(playbackItem)
        playbackItem?.innerItem?.let {
            adapter?.scrollToInnerItem(it, true)
        }
    }

    override fun onItemPause(playbackItem: PlaybackItem?) {
        super.onItemPause(playbackItem)
        playbackItem?.innerItem?.let {
            adapter?.scrollToInnerItem(it, true)
        }
    }

    override fun onItemSeek(playbackItem: PlaybackItem?) {
        super.onItemSeek(playbackItem)
        playbackItem?.innerItem?.let {
            adapter?.scrollToInnerItem(it, true)
        }
    }

    override fun onItemComplete(playbackItem: PlaybackItem?) {
        super.onItemComplete(playbackItem)
        playbackItem?.innerItem?.let {
            adapter?.scrollToInnerItem(it, true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_top_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(savedInstanceState)
    }

    // Toggles or starts playback of a playable item; returns false for items that can't be played.
    private fun tryPlayItem(item: TopItem<*>?): Boolean {
        // Only Beat, Track and Battle are playable; a null item or any other type, such as User,
        // returns false so callers can fall back to the profile.
        if (item?.item !is Beat && item?.item !is Track && item?.item !is Battle) return false
        // If the tapped item is already the current one, playback is toggled: a playing track is
        // paused and a paused one is resumed. Otherwise playback of the new item starts.
        if (PlaybackManager.isCurrent(
                item.item as? Track,
                item.item as? Battle,
                item.item as? Beat
            )
        ) {
            if (PlaybackManager.isPlaying) {
                PlaybackManager.pause()
            } else {
                PlaybackManager.startCurrent()
            }
        } else {
            openItemDetails(item)
        }
        // Refreshes the row after the playback change so its play or pause state is redrawn.
        adapter?.updateItem(item, true)
        return true
    }

    private fun setupViews(savedInstanceState: Bundle?) {
        rvTopItems.layoutManager = LinearLayoutManagerWrapper(activity)
        adapter = TopItemsAdapter(section).apply {
            onPlayListener = object : SelectionListener<TopItem<*>> {
                override fun onSelected(item: TopItem<*>) {
                    // Selection and click behave the same: try playback first, then open a
                    // profile, which only acts on User items.
                    if (!tryPlayItem(item)) {
                        openUserProfile(item)
                    }
                }

                override fun onItemClick(view: View, item: TopItem<*>) {
                    if (!tryPlayItem(item)) {
                        openUserProfile(item)
                    }
                }
            }
            onShareListener = object : ChatItemListener<TopItem<*>> {
                override fun onItemClick(view: View, item: TopItem<*>) {
                    onItemAction(view, item)
                }
            }
            onItemClickListener = object : ChatItemListener<TopItem<*>> {
                override fun onItemClick(view: View, item: TopItem<*>) {
                    onItemPicked(view, item)
                }
            }
        }
        rvTopItems.adapter = adapter
        rvTopItems.addItemDecoration(
            SpacingItemDecoration(
                activity,
                R.dimen.margin_medium,
                R.dimen.margin_small,
                R.dimen.margin_small
            )
        )

        // Scrolls to the top before reloading so the refreshed first page is visible.
        swipeRefreshLayout.setOnRefreshListener {
            rvTopItems.scrollToPosition(0)
            viewModel.refresh()
        }
    }

    override fun onPageHide() {
        super.onPageHide()
        // Paired with the true call in onPageShow to mark the section as inactive while hidden.
        AnalyticsTracker3.trackActiveTop(false, section)
    }

    override fun onPageShow(isInitial: Boolean) {
        super.onPageShow(isInitial)
        // Only the first show applies a filter. The argument filter wins over the subclass
        // default, and when both are null the view model keeps its current filter. This path sets
        // the LiveData value directly rather than calling setFilter.
        if (isInitial) {
            when {
                startFilter != null -> viewModel.filter.value = startFilter
                filter != null -> viewModel.filter.value = filter
            }
        }
        (parentFragment as? TopFragment)?.onTabFragmentShown(this)
        AnalyticsTracker3.trackActiveTop(true, section)
    }

    // Returns the picked item to the calling activity and closes it.
    protected open fun onItemPicked(view: View?, innerItem: TopItem<*>?) {
        // A null or non-Parcelable item returns early without setting a result or finishing the
        // activity.
        val item = innerItem?.item as? Parcelable ?: return
        activity?.let {
            val intent = Intent().apply {
                putExtra("EXTRA_SELECTED_ITEM", item)
            }
            it.setResult(Activity.RESULT_OK, intent)
        }
        // Finishes after setResult so the caller receives RESULT_OK with the item in
        // EXTRA_SELECTED_ITEM.
        activity?.finish()
    }

    /**
     * The default share action does nothing; subclasses override it.
     */
    protected open fun onItemAction(view: View?, item: TopItem<*>?) {}

    fun applyQuery(newQuery: String) {
        viewModel.setQuery(newQuery)
    }

    /**
     * A null user id does nothing.
     */
    fun openProfile(userId: Int?) {
        if (userId != null) {
            val currentActivity = activity
            activity?.let {
                val intent = ProfileActivity.createIntent(it, userId)
                BattleMeIntent.startIntent(currentActivity, intent)
            }
        }
    }

    private fun openUserProfile(item: TopItem<*>?) {
        // Items that are not a User are ignored.
        val user = item?.item as? User ?: return
        openProfile(user.userId)
    }

    /**
     * Starts playback based on the item's runtime type. At most one cast succeeds, so exactly one
     * play call runs for a Beat, Track or Battle.
     */
    private fun openItemDetails(item: TopItem<*>) {
        (item.item as? Beat)?.let {
            PlaybackManager.playBeat(it)
        }
        (item.item as? Track)?.let {
            PlaybackManager.playTrack(it)
        }
        (item.item as? Battle)?.let {
            PlaybackManager.playBattle(it)
        }
    }
}
