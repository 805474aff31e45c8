/*
 * Shows the BEAT, BATTLER and BATTLE sections as ViewPager tabs under one filter label and one
 * search box, and forwards both to whichever section fragment is current. Start section, filter
 * and search mode are read lazily from arguments built by createArguments. Filter picks go through
 * a bottom list dialog into setFilter. Search text is trimmed, gated by length and debounced on a
 * main-thread Handler before applyQuery. onTabFragmentShown re-syncs the label and query when a
 * tab appears, and pending callbacks are dropped in onDestroyView.
 */
package com.zenratra.battleme.section.top

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.top.section.BaseTopSectionFragment
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopSection
import kotlinx.android.synthetic.main.fragment_top.*
import unnamed.AnalyticsTracker3
import unnamed.DialogHelper
import unnamed.ItemChoiceCallback
import unnamed.ShareHelper
import unnamed.ShareResult
import unnamed.TextUtils2
import unnamed.TooltipHelper
import unnamed.TopSectionPagerAdapter

class TopFragment : BaseFragment() {

    /**
     * Pager positions index this list, so its order must match the adapter's pages and the tabs.
     */
    private val sections by lazy { listOf(TopSection.BEAT, TopSection.BATTLER, TopSection.BATTLE) }

    /**
     * Lazy, so arguments are read on first access; the enum names stored by createArguments are
     * turned back into values.
     */
    private val startSection by lazy { TopSection.getSectionSafe(arguments?.getString(ARG_START_SECTION)) }
    private val startFilter by lazy { TopFilter.getSafe(arguments?.getString(ARG_START_FILTER)) }
    private val searchMode by lazy { arguments?.getBoolean(ARG_IS_SEARCH) ?: false }
    /**
     * Kept across tabs so a tab shown later gets the same query; set to "" whenever the trimmed
     * text is shorter than 2 characters.
     */
    private var searchQuery: String = ""

    /**
     * Bound to the main looper so debounced queries run on the UI thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val tooltipHelper by lazy { TooltipHelper(true) }

    /**
     * A new list is built on each access; its order links dialog rows to filters.
     */
    private val allFilters: List<TopFilter>
        get() = listOf(TopFilter.ALL, TopFilter.DAY, TopFilter.WEEK, TopFilter.MONTH, TopFilter.YEAR)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.actions_top, menu)
        if (searchMode) {
            menu.findItem(R.id.action_search)?.expandActionView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_top, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending debounced query so it cannot touch a view that is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun findSectionFragment(section: TopSection = getCurrentSection()): BaseTopSectionFragment<*>? {
        // Searches the attached child fragments, so it returns null if that section's page has not
        // been created yet.
        return childFragmentManager.fragments.find { it is BaseTopSectionFragment<*> && it.section == section } as? BaseTopSectionFragment<*>
    }

    private fun getCurrentSection(): TopSection {
        return sections[viewPagerTopSections.currentItem]
    }

    private fun setupViews(savedInstanceState: Bundle?) {
        tvFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_top_filter, 0, 0, 0)
        (activity as? BaseActivity)?.apply {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        viewPagerTopSections.apply {
            adapter = TopSectionPagerAdapter(childFragmentManager, sections, startSection, startFilter)
        }
        tabLayoutTopSections.setupWithViewPager(viewPagerTopSections)
        // Keeps every section page alive, so switching tabs does not destroy section fragments.
        viewPagerTopSections.offscreenPageLimit = sections.size
        tvFilter.setOnClickListener { showFilterPicker() }

        // Only on first creation, so the pager position restored after recreation is not
        // overridden.
        if (savedInstanceState == null) {
            viewPagerTopSections.currentItem = sections.indexOf(startSection)
        }
    }

    private fun setFilter(filter: TopFilter) {
        // Only the current section receives the filter; other tabs keep theirs, and
        // onTabFragmentShown re-syncs the label when they appear.
        tvFilter.setText(filter.titleRes)
        findSectionFragment()?.applyFilter(filter)
    }

    private fun onSearchTextChanged(s: String) {
        val text = s.trim()
        val previousLength = searchQuery.length
        // Example: going from "ab" to "a" resets the query and, since 1 < 2, posts "" to clear
        // results; typing "a" into an empty box returns early, since 1 >= 0.
        if (text.length < 2) {
            searchQuery = ""
            // Too short to search; only reset when the query got shorter
            if (text.length >= previousLength) {
                return
            }
        } else {
            searchQuery = text
        }

        // Cancels the previous pending query, so only the last change within 500 ms is applied.
        handler.removeCallbacksAndMessages(null)

        if (isAdded) {
            // Debounce typing before applying the query
            handler.postDelayed({
                // Checked again because the fragment may have been detached during the delay.
                if (isAdded) {
                    // Reads searchQuery when the callback runs, not when it was posted.
                    findSectionFragment()?.applyQuery(searchQuery)
                }
            }, 500)
        }
    }

    fun onTabFragmentShown(tabFragment: BaseTopSectionFragment<*>) {
        tvFilter.visibility = View.VISIBLE
        // May be null, in which case the label keeps its current text.
        val filter = tabFragment.currentFilter
        if (filter != null) {
            tvFilter.setText(filter.titleRes)
        }

        // Apply search query
        tabFragment.applyQuery(searchQuery)
    }

    private fun showFilterPicker() {
        // With no current fragment or filter, indexOf passes -1 as the preselected row.
        val currentFilter = findSectionFragment()?.currentFilter
        val filters = allFilters
        val allTitles = filters.map { TextUtils2.getString(it.titleRes) }

        DialogHelper.showBottomListDialog(activity, R.string.top_dialog_filter_title, allTitles, null, 0, true, filters.indexOf(currentFilter),
                object : ItemChoiceCallback<String> {
                    override fun onItemChosen(position: Int, item: String) {
                        // Position maps back correctly because allTitles was built from filters in
                        // the same order.
                        setFilter(filters[position])
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                showCenterText()
                // resetActionBar runs once the share reports a result, undoing showCenterText.
                ShareHelper.share(activity, view, object : ShareHelper.ShareCallback {
                    override fun onShared(shareApp: String, result: ShareResult) {
                        resetActionBar()
                    }
                })
                return true
            }
            R.id.action_info -> {
                // Not consumed here, so this case falls through to super.
                AnalyticsTracker3.trackHelp(interval = true)
                tooltipHelper.show(R.string.top_tooltip_filter, tvFilter)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews(savedInstanceState)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        (menu.findItem(R.id.action_search)?.actionView as? SearchView)?.apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    onSearchTextChanged(newText)
                    return false
                }
            })
        }
    }

    companion object {
        private const val ARG_START_SECTION = "ARG_START_SECTION"
        private const val ARG_START_FILTER = "ARG_START_FILTER"
        private const val ARG_IS_SEARCH = "ARG_IS_SEARCH"

        private val filters by lazy { mutableListOf(TopFilter.ALL, TopFilter.DAY, TopFilter.WEEK, TopFilter.MONTH, TopFilter.YEAR) }

        /**
         * Names are stored as strings; a null section or filter is stored as a null string.
         */
        fun createArguments(section: TopSection?, filter: TopFilter?, isSearch: Boolean): Bundle {
            return Bundle().apply {
                putString(ARG_START_SECTION, section?.name)
                putString(ARG_START_FILTER, filter?.name)
                putBoolean(ARG_IS_SEARCH, isSearch)
            }
        }

        fun newInstance(section: TopSection = TopSection.BATTLE, filter: TopFilter? = null, isSearch: Boolean = false,
                        bundle: Bundle? = null): TopFragment {
            return TopFragment().apply {
                // A supplied bundle takes precedence over section, filter and isSearch;
                // TopActivity passes its topArgs this way.
                arguments = bundle ?: createArguments(section, filter, isSearch)
            }
        }

    }
}
