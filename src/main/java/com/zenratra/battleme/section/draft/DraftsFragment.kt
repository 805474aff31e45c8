package com.zenratra.battleme.section.draft

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.DraftItem
import unnamed.DraftSection
import unnamed.DraftsPagerAdapter
import unnamed.RecordingFlow

/**
 * The user's drafts in two tabs, lyrics and recordings (DraftsPageFragment pages). Opened for the
 * user's own recordings (createArguments(true)) it starts on the recordings tab.
 *
 * A draft used in a battle starts the recording flow with it, against the invite and opponent this
 * screen was opened with (arguments EXTRA_INVITE_ID, EXTRA_OPPONENT), if any.
 */
class DraftsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_drafts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sections = DraftSection.values()
        val viewPager = view.findViewById<ViewPager>(R.id.viewPagerDrafts) ?: return
        viewPager.adapter = DraftsPagerAdapter(childFragmentManager, sections)
        view.findViewById<TabLayout>(R.id.tabLayoutDrafts)?.setupWithViewPager(viewPager)
        if (savedInstanceState == null && arguments?.getBoolean(ARG_MY_DRAFTS, false) == true) {
            viewPager.currentItem = sections.indexOf(DraftSection.MEDIA)
        }
    }

    /**
     * Uses the draft in a battle. With useArguments the invite and opponent given to this screen
     * are kept; chooseOpponent leaves the opponent to be picked in the flow.
     */
    fun openDraftActions(draft: DraftItem, useArguments: Boolean = true, chooseOpponent: Boolean = false) {
        val context = context ?: return
        val invite = if (useArguments) InviteArgument(this).invoke() else null
        val opponent = if (useArguments && !chooseOpponent) OpponentArgument(this).invoke() else null
        RecordingFlow.start(context, invite = invite, author = opponent, draft = draft)
    }

    companion object {
        private const val ARG_MY_DRAFTS = "ARG_MY_DRAFTS"

        @JvmStatic
        fun createArguments(isMyDrafts: Boolean) = Bundle().apply {
            putBoolean(ARG_MY_DRAFTS, isMyDrafts)
        }
    }
}
