/*
 * Shows the shared discovery view model's collection sections in a list and turns taps into
 * navigation. It never loads data itself: it only reacts to the activity-scoped DiscoveryViewModel
 * that DiscoveryBattleMeTopsFragment asks to load. onViewCreated builds the adapter before
 * observing, because the observer writes each emitted list into that adapter. Section taps open
 * collection details only for sections with a collection uid, and item taps open a feed preview
 * only for Battle items.
 */
package com.zenratra.battleme.section.discovery.battle.section.battle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.discovery.section.feed.details.DiscoveryFeedsDetailsActivity
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.discovery.DiscoverySection
import unnamed.DiscoverySectionAdapter
import unnamed.DiscoveryViewModel

class DiscoveryTopBattlesFragment : BaseFragment() {
    /**
     * Set in setupRecyclerView; the observer reads it, so setup must run before observing.
     */
    private lateinit var adapter: DiscoverySectionAdapter

    private fun setupRecyclerView() {
        adapter = DiscoverySectionAdapter()
        adapter.setSectionClickListener { _, section -> openSection(section) }
        // Only Battle items react; a tap on any other item type falls through the when and does
        // nothing.
        adapter.setItemClickListener { _, item ->
            when (item) {
                is Battle -> openBattle(item)
            }
        }

        val rvDiscoveryBattles: RecyclerView = requireView().findViewById(R.id.rvDiscoveryBattles)
        rvDiscoveryBattles.layoutManager = LinearLayoutManagerWrapper(activity)
        rvDiscoveryBattles.adapter = adapter
    }

    private fun observeViewModel() {
        activity?.let {
            val viewModel = ViewModelProviders.of(it).get(DiscoveryViewModel::class.java)
            // Observing starts in onViewCreated, after the adapter exists, and is bound to the
            // view's lifecycle so each created view has a single observer.
            viewModel.collectionSections.observe(viewLifecycleOwner, Observer {
                // submitList replaces the whole list with each emission rather than appending.
                adapter.submitList(it)
            })
        }
    }

    /**
     * Only the battle's uid goes into the preview intent.
     */
    private fun openBattle(battle: Battle) {
        activity?.let {
            BattleMeIntent.startIntent(activity, FeedPreviewActivity.buildIntent(it, battle.uid))
        }
    }

    private fun openSection(section: DiscoverySection<*>) {
        val collectionUid = section.collectionUid
        // A section without a collection uid has no details screen, so tapping it does nothing.
        if (collectionUid != null) {
            activity?.let {
                BattleMeIntent.startIntent(activity, DiscoveryFeedsDetailsActivity.newIntent(it, section.title, collectionUid))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_discovery_top_battles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
