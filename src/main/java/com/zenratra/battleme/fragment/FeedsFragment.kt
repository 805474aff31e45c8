/*
 * Hosts a tabbed pager of feed sections and keeps track of which section is selected across
 * recreation, page swipes and outside update requests. onViewCreated connects the pager, the
 * shared page-change listener and the tab layout. reloadSections rebuilds the section list from
 * the login state and passes it to the adapter. The selected section comes from the arguments or
 * saved state in onCreate, changes through page selection and updateContent, and is written back
 * in onSaveInstanceState. onPageShow installs the toolbar, starts an active-time analytics event
 * that onPageHide ends, and decides whether the sections need reloading.
 */
package com.zenratra.battleme.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.feed.FeedPageFragment
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseTabFragment
import com.zenratra.battleme.v2.model.news.FeedSection
import kotlinx.android.synthetic.main.fragment_feeds.*
import unnamed.AnalyticsTracker3
import unnamed.FeedPagerAdapter
import unnamed.UiUtils
import unnamed.UserSession

class FeedsFragment : BaseTabFragment() {

    private var selectedSection: FeedSection = FeedSection.HOT
    /**
     * Starts as the full four-section list. reloadSections clears and refills this same list, and
     * updateContent uses it to turn a section into its pager index.
     */
    private val sections = arrayListOf(FeedSection.HOT, FeedSection.GENERAL, FeedSection.VIDEO, FeedSection.MINE)
    /**
     * Lazy so that one instance is shared: onViewCreated adds it, onDestroyView removes it, and
     * reloadSections calls it directly.
     */
    private val pageChangeListener by lazy { createPageChangeListener() }

    override fun hasToolbar(): Boolean
        = false

    override fun getContentLayoutId(): Int = R.layout.fragment_feeds

    override fun onToolbarReady(toolbar: Toolbar) {
        toolbar.setTitle(R.string.tab_feeds)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPagerFeeds.adapter = FeedPagerAdapter(childFragmentManager)
        viewPagerFeeds.addOnPageChangeListener(pageChangeListener)
        tabLayoutFeeds.setupWithViewPager(viewPagerFeeds)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_SELECTED_SECTION, selectedSection)
    }

    override fun onPageHide() {
        AnalyticsTracker3.trackActiveEvent("time.active.feed", false)
        super.onPageHide()
    }

    override fun onPageShow(closedAnim: Boolean) {
        super.onPageShow(closedAnim)
        (activity as? BaseActivity)?.apply {
            setSupportActionBar(toolbarFeed)
            toolbarFeed.setContentInsetsAbsolute(UiUtils.getDimensionPixels(R.dimen.margin_medium), 0)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setTitle(R.string.tab_feeds)
        }
        AnalyticsTracker3.trackActiveEvent("time.active.feed", true)
        if (closedAnim) {
            // Posting defers the reload to the view's message queue instead of running it inside
            // the show callback.
            viewPagerFeeds.post { reloadSections() }
        } else {
            val count = (viewPagerFeeds?.adapter?.count) ?: 0
            // && binds tighter than ||, so this reloads when there are at most two pages and a
            // positive track count, or exactly one page and the user is logged in. For example, a
            // single page while logged in reloads.
            if (count <= 2 && UserSession.getTrackCount() > 0 || count == 1 && UserSession.isLoggedIn()) {
                viewPagerFeeds.post { reloadSections() }
            }
        }
    }

    private fun createPageChangeListener(): ViewPager.OnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Maps the pager position onto the enum's declaration order, wrapping with modulo.
            val section = FeedSection.values()[position % FeedSection.values().size]
            // Compared before the assignment, so child pages are only called when the section
            // actually changes.
            val needsRefresh = selectedSection != section
            selectedSection = section

            // Expand app bar layout
            appBarLayout.setExpanded(true, true)

            // Maybe refresh children
            childFragmentManager.fragments.forEach {
                if (it is FeedPageFragment && needsRefresh) {
                    it.getFirstVisiblePosition(section)
                }
            }
        }
    }

    fun computeOffset(f: Float, scroll: Float): Float {
        return 0f
    }

    private fun findPageFragment(section: FeedSection) =
            childFragmentManager.fragments.find { it is FeedPageFragment && section == it.feedSection }
                    as? FeedPageFragment

    override fun updateContent(intent: Bundle?) {
        if (!isAdded) return
        val selectedSection = intent?.getSerializable(EXTRA_SELECTED_SECTION) as? FeedSection
        val scrollToTop = intent?.getBoolean("EXTRA_SCROLL_TO_TOP", false)
        var section: FeedSection? = selectedSection
        // If the bundle has no section but the scroll-to-top flag is set, the currently selected
        // section is used. If neither is present, nothing happens.
        if (selectedSection == null && scrollToTop == true) {
            section = this.selectedSection
        }

        section?.let {
            this.selectedSection = it
            // The child page only gets the bundle once this fragment has been shown. The stored
            // section and the pager index are updated either way.
            if (hasShown()) {
                findPageFragment(it)?.apply {
                    updateContent(intent)
                    if (scrollToTop == true) {
                        this@FeedsFragment.appBarLayout.setExpanded(true, true)
                    }
                }
            }
            viewPagerFeeds?.setCurrentItem(sections.indexOf(it), false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to all child fragments, so the child pages see results delivered
        // to this fragment.
        childFragmentManager.fragments.forEach { it?.onActivityResult(requestCode, resultCode, data) }
    }

    fun reloadSections() {
        val viewPager = viewPagerFeeds
        viewPager?.let { vp ->
            sections.clear()
            if (!UserSession.isLoggedIn()) {
                sections.addAll(arrayOf(FeedSection.HOT))
            } else {
                sections.addAll(arrayOf(FeedSection.HOT, FeedSection.GENERAL, FeedSection.VIDEO, FeedSection.MINE))
            }
            // Falls back to the first page when the remembered section is missing from the rebuilt
            // list. For example, logged out with VIDEO selected gives the list [HOT], index -1 and
            // position 0, while logged in with VIDEO selected gives position 2.
            var selectedPosition = sections.indexOf(selectedSection).let { selectedIndex ->
                if (selectedIndex < 0 || sections.size <= selectedIndex)
                    0
                else
                    selectedIndex
            }
            (vp.adapter as FeedPagerAdapter).setSections(sections)
            vp.setCurrentItem(selectedPosition)
            // Keeps every section page alive offscreen.
            vp.offscreenPageLimit = sections.size
            // Runs the selection logic directly, so the stored section and the app bar update even
            // if setCurrentItem reports no page change.
            pageChangeListener.onPageSelected(selectedPosition)
        }
    }

    companion object {

        // ===========================================================
        // Constants
        // ===========================================================

        private const val EXTRA_SELECTED_SECTION = "EXTRA_SELECTED_SECTION"

        // ===========================================================
        // Methods
        // ===========================================================

        fun newInstance(arguments: Bundle?): BaseFragment = FeedsFragment().apply {
            setArguments(arguments)
        }

        fun createArguments(feedSection: FeedSection) = Bundle().apply {
            putSerializable(EXTRA_SELECTED_SECTION, feedSection)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins when present. Otherwise an argument section overrides the HOT default.
        if (savedInstanceState == null) {
            selectedSection = FeedSection.HOT

            if (arguments?.containsKey(EXTRA_SELECTED_SECTION) == true) {
                selectedSection = arguments?.getSerializable(EXTRA_SELECTED_SECTION) as FeedSection
            }
        } else {
            if (savedInstanceState.containsKey(EXTRA_SELECTED_SECTION)) {
                selectedSection = savedInstanceState.getSerializable(EXTRA_SELECTED_SECTION) as FeedSection
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the same lazily created instance that onViewCreated added.
        viewPagerFeeds.removeOnPageChangeListener(pageChangeListener)
    }
}
