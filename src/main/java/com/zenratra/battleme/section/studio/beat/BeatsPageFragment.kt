/*
 * Base class for the beat list pages. It owns the RecyclerView setup, the BeatsAdapter and
 * paginated loading. Subclasses override loadBeats, call super first so the loading state is set,
 * and pass results to the LoadCallback made by createLoadCallback. That callback fills the adapter
 * and adds a load-more row when a full page of 20 arrives. The scroll listener asks for the next
 * page when a drag ends with the last item fully visible. The shared loadingMore flag stops page
 * loads from overlapping. Item actions are forwarded to the parent fragment through
 * BeatEventListener.
 */
package com.zenratra.battleme.section.studio.beat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_beats_page.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.BeatActionListener
import unnamed.BeatsAdapter
import unnamed.BeatEventListener
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ErrorHandler2
import unnamed.NavigationHelper
import unnamed.PurchaseSection
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.UiUtils
import unnamed.UserSession

abstract class BeatsPageFragment : BillingFragment(), BeatActionListener, BeatsFragment.BeatStateListener {

    /**
     * A string resource id read from the arguments; it is 0 when create did not supply one.
     */
    private var emptyTextResId = 0

    private var layoutManager: LinearLayoutManager? = null
    var adapter: BeatsAdapter? = null
        private set
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Set by loadBeats for next-page requests and cleared in onLoadFinished; the scroll listener
     * reads it so it does not request a page while one is still in flight.
     */
    private var loadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        emptyTextResId = arguments?.getInt("EXTRA_EMPTY_TEXT_RES_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_beats_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter is released and nulled here, so callbacks that arrive later see a null
        // adapter and skip their list updates.
        scrollListener = null
        adapter?.release()
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Padding is applied only inside MainTabActivity, so the last rows can scroll clear of the
        // bottom tabs and the player bar.
        if (activity != null && activity is MainTabActivity) {
            applyBottomPadding(rvBeats)
        }

        scrollListener = createScrollListener()

        setupList()

        // The first load happens either here, when shouldLoadOnShow is true, or in onPageShow each
        // time the page becomes visible.
        if (shouldLoadOnShow()) {
            loadBeats(adapter?.itemCount ?: 0, true, createLoadCallback())
        }
    }

    override fun getScreenName(): String? = null

    open fun loadBeats(offset: Int, reset: Boolean, callback: LoadCallback) {
        // For example, offset 20 with reset false marks a next-page load and leaves the screen as
        // it is. Offset 0, or any reset, is a full reload, and posts showCenterText on the root
        // container.
        loadingMore = offset > 0 && !reset
        if (!loadingMore) {
            containerRoot.post { showCenterText() }
        }
    }

    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)

        if (show && !shouldLoadOnShow()) {
            loadBeats(0, true, createLoadCallback())
        }
    }

    fun applyBottomPadding(rvBeats: ViewGroup) {
        // The bottom padding equals the tab bar height plus the player height. Turning off
        // clipToPadding lets rows draw inside that padded area while scrolling.
        rvBeats.setPadding(0, 0, 0, UiUtils.getDimensionPixels(R.dimen.navigation_tab_height) + UiUtils.getDimensionPixels(R.dimen.player_white_height))
        rvBeats.clipToPadding = false
    }

    fun setupList() {
        tvEmptyView.text = TextUtils2.getString(emptyTextResId)
        rvBeats.setEmptyView(tvEmptyView)
        adapter = BeatsAdapter()
        activity?.let { activity ->
            layoutManager = LinearLayoutManagerWrapper(activity)
            rvBeats.layoutManager = layoutManager
            rvBeats.adapter = adapter
            adapter?.setListener(this)
            // Subclasses that return false from usesPagination never get the scroll listener, so
            // they never load further pages.
            if (usesPagination()) {
                scrollListener?.let {
                    rvBeats.addOnScrollListener(it)
                }
            }
            val divider = UiUtils.getDrawable(R.drawable.shape_divider_beats)
            if (divider != null) {
                rvBeats.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply { setDrawable(divider) })
            }
        }
    }

    fun createLoadCallback(): LoadCallback = object : LoadCallback {
        override fun onBeatsLoaded(beats: List<Beat>?, reset: Boolean) {
            // A network response can arrive after the fragment is detached; this guard keeps the
            // callback from touching views that are gone.
            if (!isAdded) {
                return
            }

            // The load-more row is removed first and then added again only if exactly 20 beats
            // came back. For example, 20 returned adds the row, while 13 returned leaves it off,
            // which ends paging.
            adapter?.removeLoadMore()
            adapter?.setBeats(beats, reset)
            if (usesPagination() && (beats != null && beats.size == 20)) {
                adapter?.addLoadMore()
            }
            if (reset) {
                rvBeats.scrollToPosition(0)
            }
        }

        override fun onLoadError(response: ErrorResponse?, exception: Exception?) {
            ErrorHandler2.handleError(response)
        }

        override fun onLoadFinished() {
            // loadingMore is cleared even when the fragment is detached, so the paging flag never
            // stays set.
            loadingMore = false
            if (isAdded) {
                containerRoot.post { resetActionBar() }
            }
        }
    }

    fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            /**
             * shouldLoadMore is decided during a drag but only acted on when scrolling goes idle,
             * so the next page loads after the list stops moving.
             */
            private var shouldLoadMore = false
            private var isDragging = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = false
                    if (shouldLoadMore) {
                        shouldLoadMore = false
                        // The next request starts at the adapter's current item count.
                        val offset = adapter?.itemCount ?: 0
                        loadBeats(offset, false, createLoadCallback())
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isDragging = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisibleItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()

                if (!isDragging) {
                    return
                }

                val totalItemCount = adapter?.itemCount ?: 0
                // For example, with 20 items and position 19 as the last fully visible one, a load
                // is queued as long as no page request is already pending.
                shouldLoadMore = !loadingMore && totalItemCount > 0 && (lastVisibleItemPosition != null && lastVisibleItemPosition == totalItemCount - 1)
            }
        }
    }

    override fun onPlay(beat: Beat) {
        (parentFragment as? BeatEventListener)?.onPlayClicked(beat)
    }

    /**
     * A null beat, or a parent that does not implement BeatEventListener, is silently ignored.
     */
    override fun onShare(beat: Beat?) {
        val callbacks = parentFragment as? BeatEventListener
        if (callbacks != null && beat != null) {
            callbacks.onBeatClicked(beat)
        }
    }

    override fun onRemove(beat: Beat) {
        // Shows the premium purchase sheet when the beat is not free and the user is not premium.
        if (!beat.isFree && !SettingsManager.isPremium()) {
            PurchaseBottomDialogFragment.showForSection(childFragmentManager, PurchaseSection.PREMIUM_BEATS)
        }
    }

    override fun onDownload(beat: Beat) {
        (parentFragment as? BeatEventListener)?.onBeatClicked(beat)
    }

    override fun onFavorite(beat: Beat) {
        // Users who are not logged in are sent to sign in, and no request is made.
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(activity)
            return
        }

        // The direction is fixed from the beat's state at tap time, and isFavorite is changed only
        // after the server confirms the request.
        val addToFavorites = !beat.isFavorite
        val callback = object : ApiCallback<Void?>() {
            override fun onSuccess2(aVoid: Void?, response: Response) {
                beat.isFavorite = addToFavorites
                propagateFavorite(beat)
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                ErrorHandler2.handleError(response)
            }

            override fun onRequestFinished(success: Boolean) {}
        }
        // Adding runs at once, while removing first shows a confirmation dialog.
        if (addToFavorites) {
            WebApiManager.getApi().addBeatToFavorites(UserSession.getUserId(), beat.id, callback)
        } else {
            DialogHelper.showResAlertNegative(activity, R.string.warn_delete_favorite_beat, android.R.string.yes, android.R.string.no, object : DialogCallback() {
                override fun onConfirmed(confirmed: Boolean) {
                    WebApiManager.getApi().removeBeatFromFavorites(UserSession.getUserId(), beat.id, callback)
                }
            })
        }
    }

    private fun propagateFavorite(beat: Beat) {
        (parentFragment as? BeatEventListener)?.onBeatChanged(beat)
    }

    open fun usesPagination() = true

    open fun shouldLoadOnShow() = false

    /**
     * The update is posted to the list's message queue and runs on the adapter captured now. The
     * isAdded check covers a fragment that detaches before the post runs.
     */
    override fun updateBeatState(beat: Beat, playerState: BeatsAdapter.PlayerState2) {
        adapter?.let {
            rvBeats.post {
                if (isAdded) {
                    it.setPlayingBeat(beat, playerState)
                }
            }
        }
    }

    /**
     * Each tab carries the text shown when its list is empty; create passes it to the page through
     * the arguments.
     */
    enum class BeatTab(val emptyTextResId: Int) {
        ALL(R.string.empty_view_beats_all),
        FAVORITE(R.string.empty_view_beats_favorites),
        LOCAL(R.string.empty_view_beats_custom)
    }

    /**
     * Subclasses report every load through this interface: beats or an error, then onLoadFinished
     * to clear the paging flag and restore the action bar.
     */
    interface LoadCallback {
        fun onLoadFinished()
        fun onBeatsLoaded(beats: List<Beat>?, reset: Boolean)
        fun onLoadError(response: ErrorResponse?, exception: Exception?)
    }

    companion object {

        /**
         * The argument key here must match the one read in onCreate, or the page falls back to
         * resource id 0.
         */
        fun create(beatTabId: BeatTab): BeatsPageFragment {
            val fragment: BeatsPageFragment = when (beatTabId) {
                BeatTab.ALL -> AllBeatsPageFragment()
                BeatTab.FAVORITE -> FavoriteBeatsPageFragment()
                BeatTab.LOCAL -> LocalBeatsPageFragment()
            }

            val bundle = Bundle()
            bundle.putInt("EXTRA_EMPTY_TEXT_RES_ID", beatTabId.emptyTextResId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
