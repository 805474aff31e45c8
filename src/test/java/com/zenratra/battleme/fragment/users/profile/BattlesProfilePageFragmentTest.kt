/*
 * Seeds one battle for the signed-in user, opens that user's profile and hides the battle from its
 * row menu. The common feed on the backend is checked before and after. The battles page is a
 * nested fragment, so all flattens the fragment tree to find it.
 */
package com.zenratra.battleme.fragment.users.profile

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity
import unnamed.AppPrefs
import unnamed.UserSession
import com.zenratra.battleme.v2.model.rest.response.GetFeedsResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.section.seedBattle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** My profile's battles (opened as a profile page, as other screens open it): hide one of my battles from its "..." menu. */
@RunWith(RobolectricTestRunner::class)
class BattlesProfilePageFragmentTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /**
     * Asks the backend for the first 20 ids of the common feed; null ids count as an empty list.
     */
    private fun feedIds() = call<GetFeedsResponse> { WebApiManager.getApi().getFeedForSection("common", null, null, 20, it) }!!.ids.orEmpty()

    /**
     * Depth-first: each fragment is followed by its children, recursing through every
     * childFragmentManager.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    @Test
    fun hidesOwnBattle() {
        val battle = seedBattle()
        // Pins the feed to exactly this battle before hiding, so the final empty list is due to
        // the hide.
        assertEquals(listOf(battle.uid), feedIds())
        AppPrefs.getInstance().putInt("SP_KEY_LAST_SHOWN_ID", Int.MAX_VALUE) // "What's new" was seen before
        val main = AppHost.launch(ProfileActivity::class.java, ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserId()))
        // single fails unless exactly one battles page exists in the whole tree.
        val page = all(main.supportFragmentManager.fragments).filterIsInstance<BattlesProfilePageFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvProfileSection)
        // The list must have laid out row 0 during launch and settle, or the holder is null.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ibtnMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_feed_hide_battle))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // Hiding removes the battle from the common feed the backend serves.
        assertEquals(emptyList<String>(), feedIds())
    }
}
