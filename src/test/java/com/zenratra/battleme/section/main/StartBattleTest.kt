/*
 * Tests the start-battle flow from the "+" tab through the opponent, judge and audio-or-video
 * screens, following each started activity with AppHost.follow. It also covers the paywall shown
 * when judges are picked without premium. The choices are checked through RecordingFlow's opponent
 * and noOpponent. click settles after each tap. openOpponents signs up two other users and then
 * me, leaving me signed in and the opponent list holding only the other two.
 */
package com.zenratra.battleme.section.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.battle.judge.JudgeSelectionFragment
import com.zenratra.battleme.section.battle.type.AudioVideoTypeSelectionActivity
import com.zenratra.battleme.section.studio.beat.BeatsActivity
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.ui.view.PurchaseOvalButtonView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.RecordingFlow
import unnamed.SettingsManager
import unnamed.UserSelectionAdapter

/**
 * "+" -> choose an opponent (or random), judges, audio -> the beat picker opens for that opponent.
 * Picking judges without premium opens the bottom paywall, whose purchase leaves the user unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class StartBattleTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.settle()
    }

    private fun openAddScreen(): Activity {
        val main = AppHost.launch(MainTabActivity::class.java)
        click(main, R.id.ivTabAdd)
        return main
    }

    /** Two other users and me signed up; "+" -> choose an opponent: the opponent list. */
    private fun openOpponents(): Activity {
        AppHost.signUp("first")
        AppHost.signUp("second")
        // me is signed up last, so it is the signed-in user, and the list below holds the other
        // two accounts.
        AppHost.signUp("me")
        val main = openAddScreen()
        click(main, R.id.containerOpponentSelect)
        return AppHost.follow(main)!!
    }

    @Test
    fun chosenOpponentPublicVoteAudio_opensBeatsForThatOpponent() {
        val opponents = openOpponents()
        val list = opponents.findViewById<RecyclerView>(R.id.rvUsers)
        // currentList tells which user sits at each position, so the row clicked below can be
        // matched to a User.
        val shown = (list.adapter as UserSelectionAdapter).currentList!!
        assertEquals(2, shown.size)
        // the user picks the second one listed
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHost.settle()
        click(opponents, R.id.tvAction)
        // picked is the same row clicked at position 1, and RecordingFlow must now hold that user
        // as the opponent.
        val picked: User = shown[1]!!
        assertEquals(picked.userId, RecordingFlow.opponent?.userId)

        val judges = AppHost.follow(opponents)!!
        click(judges, R.id.tvSubAction) // public vote
        val type = AppHost.follow(judges)!!
        assertTrue(type is AudioVideoTypeSelectionActivity)
        // There is no settle after this click; the started intent is read from the shadow rather
        // than followed.
        type.findViewById<View>(R.id.containerAudio).performClick()

        val beats = shadowOf(type).nextStartedActivity
        assertEquals(BeatsActivity::class.java.name, beats.component!!.className)
        // The opponent's id and the video flag reach the beat picker inside the
        // EXTRA_FRAGMENT_TOP_ARGS bundle, and choosing audio must leave EXTRA_VIDEO false.
        val args = beats.getParcelableExtra<Bundle>("EXTRA_FRAGMENT_TOP_ARGS")!!
        assertEquals(picked.userId, args.getInt("EXTRA_OPPONENT_ID"))
        assertTrue(!args.getBoolean("EXTRA_VIDEO"))
    }

    @Test
    fun randomBattle_skipsOpponentAndJudges() {
        AppHost.signUp("me")
        val main = openAddScreen()
        click(main, R.id.containerOpponentRandom)
        val type = AppHost.follow(main)!!
        assertTrue(type is AudioVideoTypeSelectionActivity)
        // A random battle sets noOpponent, yet hasOpponent still reports true.
        assertTrue(RecordingFlow.noOpponent && RecordingFlow.hasOpponent())
    }

    @Test
    fun judgesWithoutPremium_bottomPaywallOffersPurchasesAndLeavesUserUnpaid() {
        val opponents = openOpponents()
        opponents.findViewById<RecyclerView>(R.id.rvUsers).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.settle()
        click(opponents, R.id.tvAction)
        val judges = AppHost.follow(opponents) as FragmentActivity
        // Picking a judge and confirming without premium opens the paywall as a child fragment of
        // JudgeSelectionFragment.
        judges.findViewById<RecyclerView>(R.id.rvUsers).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.settle()
        click(judges, R.id.tvAction)

        val paywall = judges.supportFragmentManager.fragments.filterIsInstance<JudgeSelectionFragment>().single()
                .childFragmentManager.fragments.filterIsInstance<PurchaseBottomDialogFragment>().single().requireView()
        val actions = paywall.findViewById<ViewGroup>(R.id.containerBuyActions)
        // Only PurchaseOvalButtonView children count as purchase buttons, and exactly two are
        // expected.
        val buttons = (0 until actions.childCount).map { actions.getChildAt(it) }.filterIsInstance<PurchaseOvalButtonView>()
        assertEquals(2, buttons.size)
        // Tapping the description shows the select-judges feature text checked next.
        paywall.findViewById<View>(R.id.tvDescription).performClick()
        assertTrue(AppHost.texts(paywall).contains(judges.getString(R.string.paywall_feature_select_judges)))
        // Tapping the first purchase button must still leave isPremium false.
        buttons[0].performClick()
        AppHost.settle()
        assertFalse(SettingsManager.isPremium())
    }
}
