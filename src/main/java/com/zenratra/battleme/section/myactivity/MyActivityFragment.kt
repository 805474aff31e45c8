package com.zenratra.battleme.section.myactivity

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.profile.InvitesProfilePageFragment
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseTabFragment
import com.zenratra.battleme.v2.ui.view.BadgedTabView
import kotlin.reflect.KClass
import kotlinx.android.synthetic.main.fragment_my_activity.*
import unnamed.AnalyticsTracker3
import unnamed.MyActivityPagerAdapter

class MyActivityFragment : BaseTabFragment() {

    // ~ Variables
    // =========
    val pageListener: ViewPager.OnPageChangeListener by lazy { createPageListener() }

    private var selectedTabId = 0
    private var userUpdatesReceiver: BroadcastReceiver? = null

    // ~ Open methods
    // =========
    override fun updateContent(args: Bundle?) {
        if (isAdded) {
            selectedTabId = args?.getInt(EXTRA_SELECTED_TAB_ID, TAB_ID_MENTIONS) ?: TAB_ID_MENTIONS

            if (hasShown()) {
                findTabFragment(selectedTabId)?.updateContent(null)
            }

            viewPagerFeeds.setCurrentItem(tabIds.indexOf(selectedTabId), false)
        }
    }

    private fun createPageListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedTabId = position
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get selected tab index from saved state or arguments
        selectedTabId =
                savedInstanceState?.run {
                    if (containsKey(EXTRA_SELECTED_TAB_ID)) getInt(EXTRA_SELECTED_TAB_ID) else null
                } ?: arguments?.run {
                    if (containsKey(EXTRA_SELECTED_TAB_ID)) getInt(EXTRA_SELECTED_TAB_ID) else null
                } ?: selectedTabId
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPagerFeeds.removeOnPageChangeListener(pageListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_SELECTED_TAB_ID, selectedTabId)
    }

    override fun onStart() {
        super.onStart()
        userUpdatesReceiver = UserUpdatesHelper.registerBroadcastForChanges { invitesCount, mentionsCount, ratingCount ->
            updateTabBadges(invitesCount, mentionsCount)
        }
    }

    override fun onStop() {
        super.onStop()

        UserUpdatesHelper.unregisterBroadcast(userUpdatesReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with (viewPagerFeeds) {
            adapter = MyActivityPagerAdapter(childFragmentManager)
            addOnPageChangeListener(pageListener)
        }
    }

    fun findTabFragment(tabId: Int): BaseFragment? {
        val fragmentClass: KClass<*> = when (tabId) {
            TAB_ID_MENTIONS -> MentionsFragment::class
            TAB_ID_INVITES -> InvitesProfilePageFragment::class
            else -> null
        } ?: return null

        return childFragmentManager.fragments.firstOrNull {
            it::class == fragmentClass
        } as BaseFragment?
    }

    override fun onPageHide() {
        super.onPageHide()
        AnalyticsTracker3.trackActiveEvent("time.active.activity", false)
    }

    override fun onPageShow(shown: Boolean) {
        super.onPageShow(shown)
        AnalyticsTracker3.trackActiveEvent("time.active.activity", true)

        if (shown) {
            viewPagerFeeds.post {
                setupTabs()
            }
        }
    }

    // ~ Lifecycle methods
    // =========
    override fun getContentLayoutId() = R.layout.fragment_my_activity

    override fun hasToolbar() = false

    // ~ Custom methods
    // =========
    private fun updateTabBadges(invitesCount: Int, mentionsCount: Int) {
        tabLayoutFeeds.run {
            for (index in 0 until tabCount) {
                val badgedTabView = getTabAt(index)?.customView as? BadgedTabView
                when (tabIds[index]) {
                    TAB_ID_MENTIONS -> badgedTabView?.setBadgeVisible(mentionsCount > 0)
                    TAB_ID_INVITES -> badgedTabView?.setBadgeVisible(invitesCount > 0)
                }
            }
        }
    }

    private fun setupTabs() {
        with (viewPagerFeeds ?: return) {
            // Set adapter with sections
            (adapter as MyActivityPagerAdapter).setSections(tabIds)
            currentItem = selectedTabId
            offscreenPageLimit = tabIds.size

            tabLayoutFeeds.run {
                setupWithViewPager(this@with)

                // Add badges to tabs on TabLayout
                for (index in 0 until tabCount) {
                    getTabAt(index)?.run {
                        val sectionId = tabIds[index]
                        customView = BadgedTabView(activity ?: return).apply {
                            setTitleRes(if (sectionId == TAB_ID_MENTIONS) R.string.tab_mentions else R.string.invites_tab)

                            // Set badge visibility
                            val badgeVisible = sectionId == TAB_ID_MENTIONS && UserUpdatesHelper.unreadMentionCount > 0 ||
                                    sectionId == TAB_ID_INVITES && UserUpdatesHelper.unreadInviteCount > 0
                            setBadgeVisible(badgeVisible)
                        }
                    }
                }
            }

            // Notify the page listener about the selected tab
            this@MyActivityFragment.pageListener.onPageSelected(selectedTabId)
        }
    }

    // ~ Inner classes and interfaces
    // =========
    companion object {

        private const val EXTRA_SELECTED_TAB_ID = "EXTRA_SELECTED_TAB_ID"

        const val TAB_ID_MENTIONS = 0
        const val TAB_ID_INVITES = 1

        private val tabIds: List<Int> by lazy { listOf(TAB_ID_MENTIONS, TAB_ID_INVITES) }

        fun newInstance(extras: Bundle?): BaseFragment {
            return MyActivityFragment().apply {
                arguments = extras
            }
        }

        fun createArguments(selectedTabId: Int): Bundle {
            return Bundle().apply {
                putInt(EXTRA_SELECTED_TAB_ID, selectedTabId)
            }
        }
    }
}
