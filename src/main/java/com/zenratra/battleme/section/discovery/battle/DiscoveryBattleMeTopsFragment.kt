/*
 * Hosts a two-page pager of top battlers and top battles and asks a discovery view model, shared
 * at activity scope with the pages' fragments, to load each time this page is shown. onCreateView
 * fetches that view model before inflating, so it is in place before onPageShow uses the lateinit
 * field. onViewCreated then pads the root and links the pager to the tab layout.
 */
package com.zenratra.battleme.section.discovery.battle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.ui.view.pager.GestureFreeViewPager
import unnamed.DiscoveryPagerAdapter
import unnamed.DiscoveryViewModel
import unnamed.UiUtils

class DiscoveryBattleMeTopsFragment : BaseFragment() {

    private lateinit var viewModel: DiscoveryViewModel

    /**
     * Each tab carries the string resource for its title, and the list built in setupViewPager
     * fixes the page order.
     */
    enum class Tab(@StringRes val titleRes: Int) {
        USERS(R.string.discover_tab_top_battlers),
        BATTLES(R.string.discover_tab_top_battles)
    }

    /**
     * Bottom padding equals the navigation tab height, and turning off clipToPadding lets children
     * draw into that strip while scrolling.
     */
    private fun setupPadding(view: ViewGroup?) {
        view?.setPadding(0, 0, 0, UiUtils.getDimensionPixels(R.dimen.navigation_tab_height))
        view?.clipToPadding = false
    }

    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)

        if (show) {
            viewModel.loadDiscovery()
        }
    }

    private fun setupViewPager() {
        val tabs = listOf(Tab.USERS, Tab.BATTLES)
        val pagerAdapter = DiscoveryPagerAdapter(childFragmentManager, tabs)
        val viewPagerContent: GestureFreeViewPager = requireView().findViewById(R.id.viewPagerContent)
        viewPagerContent.adapter = pagerAdapter
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPagerContent)
        // With two tabs the limit is 2, which covers the one other page, so neither page is torn
        // down while switching.
        viewPagerContent.offscreenPageLimit = tabs.size

        // Registers the parent's bottom sheet behavior for page changes when it listens for them
        ((view?.parent as? View)?.let { BottomSheetBehavior.from(it) } as? ViewPager.OnPageChangeListener)?.let {
            // BottomSheetBehavior.from throws unless the parent view's layout params hold a
            // BottomSheetBehavior, so this fragment expects such a parent whenever it has a view.
            viewPagerContent.addOnPageChangeListener(it)
        }
    }

    /**
     * Scoped to the activity, so the child tab fragments get this same instance and see what
     * loadDiscovery produces.
     */
    private fun initViewModel() {
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(DiscoveryViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initViewModel()
        return inflater.inflate(R.layout.fragment_discovery_battleme_tops, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPadding(view as? ViewGroup)
        setupViewPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
