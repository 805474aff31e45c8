/*
 * Lists the shared view model's discovery sections and lets the user follow suggested people in
 * place. A tap from the adapter's user listener fades that view out over one second while the
 * follow request runs. If the request fails, the error callback stops the fade and restores the
 * view. If it succeeds, a rate-us prompt is triggered. Loading state drives the screen chrome: a
 * centred text appears only while loading into an empty list, and the action bar is reset once
 * loading ends.
 */
package com.zenratra.battleme.section.discovery.battle.section.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.auth.SuggestFollowActivity
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.section.top.TopActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.discovery.DiscoverySection
import com.zenratra.battleme.v2.model.discovery.DiscoverySectionType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.top.TopSection
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.DiscoverySectionAdapter
import unnamed.DiscoveryViewModel
import unnamed.ErrorHandler2
import unnamed.NotificationFlag
import unnamed.ProfileNavigator
import unnamed.SpacingItemDecoration
import unnamed.triggerRateUs

class DiscoveryTopUsersFragment : BaseFragment() {
    private lateinit var adapter: DiscoverySectionAdapter

    private fun followUser(view: View, user: User) {
        // The callback captures the tapped view so a failed request can bring it back.
        WebApiManager.getApi().followUser(user.userId, createFollowCallback(view))
    }

    private fun createFollowCallback(targetView: View): ApiCallback<Any> {
        return object : ApiCallback<Any>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                ErrorHandler2.handle(response)
                // Undo the fade-out so the view is shown again
                targetView.animate().cancel()
                // Both values are reset. If the fade already finished, the end action left the
                // view INVISIBLE at alpha 0. If it was still running, cancel stops it, and a
                // cancelled animation never runs its end action.
                targetView.alpha = 1f
                targetView.visibility = View.VISIBLE
            }

            override fun onSuccess2(data: Any?, response: Response) {
                // Runs only after the follow request succeeds, tagged with FOLLOW_SOMEONE.
                this@DiscoveryTopUsersFragment.triggerRateUs(NotificationFlag.FOLLOW_SOMEONE)
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = DiscoverySectionAdapter()
        adapter.setSectionClickListener { _, section ->
            openSection(section)
        }
        adapter.setItemClickListener { _, item ->
            when (item) {
                is User -> openProfile(item)
            }
        }
        // Kept separate from the item click: tapping the user item opens the profile, while this
        // listener hides and follows.
        adapter.setUserClickListener { view, user -> hideAndFollow(view, user) }

        val rvDiscoveryUsers: RecyclerView = requireView().findViewById(R.id.rvDiscoveryUsers)
        rvDiscoveryUsers.layoutManager = LinearLayoutManagerWrapper(activity)
        rvDiscoveryUsers.adapter = adapter
        // Tells the RecyclerView that adapter changes do not change its own size.
        rvDiscoveryUsers.setHasFixedSize(true)
        // Spaces sections by margin_large and draws the discovery divider between them.
        rvDiscoveryUsers.addItemDecoration(SpacingItemDecoration(activity, R.dimen.margin_large, dividerRes = R.drawable.divider_discovery_section))
    }

    private fun observeViewModel() {
        activity?.let {
            val viewModel = ViewModelProviders.of(it).get(DiscoveryViewModel::class.java)
            viewModel.discoverySections.observe(viewLifecycleOwner, Observer {
                adapter.submitList(it)
            })
            // Suppose the first load starts with 0 items: the centred text is shown. A reload
            // while 3 sections are already listed shows nothing extra. Either way, false resets
            // the action bar.
            viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
                if (loading) {
                    if (adapter.itemCount == 0) {
                        showCenterText()
                    }
                } else {
                    resetActionBar()
                }
            })
        }
    }

    private fun openSection(section: DiscoverySection<*>) {
        // Only FEATURED_USERS sections open the follow suggestions; every other type opens the
        // battler top list.
        if (section.getType() == DiscoverySectionType.FEATURED_USERS) {
            activity?.let { context -> BattleMeIntent.startIntent(activity, SuggestFollowActivity.createIntent(context)) }
        } else {
            activity?.let { BattleMeIntent.startIntent(activity, TopActivity.createIntent(it, TopSection.BATTLER)) }
        }
    }

    private fun openProfile(user: User) {
        ProfileNavigator.open(activity, user)
    }

    private fun hideAndFollow(view: View, user: User) {
        // INVISIBLE keeps the row's space, so the list does not shift. The isAdded check skips the
        // change once the fragment is detached.
        view.animate().alpha(0f).setDuration(1000).withEndAction { if (isAdded) view.visibility = View.INVISIBLE }
        // The request starts at once, in parallel with the fade rather than after it.
        followUser(view, user)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_discovery_top_users, container, false)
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
