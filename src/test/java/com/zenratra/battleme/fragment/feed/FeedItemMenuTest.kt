/*
 * Each test signs up the users it needs, seeds one track with uploadTrack and opens the General
 * feed page, so row 0 is that track. chooseInMenu presses that row's more button and calls the
 * popup's listener with the chosen item. The dialogs that follow are read back through
 * ShadowDialog as the latest one shown. Outcomes are checked both on screen and against the
 * backend through call.
 */
package com.zenratra.battleme.fragment.feed

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.FeedsFragment
import com.zenratra.battleme.fragment.uploadTrack
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.section.hot.SendToHotDialogFragment
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.model.rest.response.GetFeedsResponse
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.FeedSection
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_feeds.*
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The "..." menu of a feed item in the General feed: delete my own post, report someone else's, send it to Hot (unpaid). */
@RunWith(RobolectricTestRunner::class)
class FeedItemMenuTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /**
     * Launches MainTabActivity on the feed, switches to tab 1 and returns the child page for
     * GENERAL. The settle is needed so the page exists and has loaded before single looks for it.
     */
    private fun generalPage(): FeedPageFragment {
        val main = AppHost.launch(MainTabActivity::class.java, MainTabActivity.buildIntent(RuntimeEnvironment.getApplication(), "feed_key"))
        val feeds = main.supportFragmentManager.fragments.filterIsInstance<FeedsFragment>().single()
        feeds.tabLayoutFeeds.getTabAt(1)!!.select()
        AppHost.settle()
        return feeds.childFragmentManager.fragments.map { it as FeedPageFragment }.single { it.feedSection == FeedSection.GENERAL }
    }

    /**
     * Row 0 must already be laid out, or findViewHolderForAdapterPosition returns null. The item
     * is chosen by invoking the popup's listener with the menu item, not by a click on the item
     * view.
     */
    private fun chooseInMenu(page: FeedPageFragment, item: Int) {
        page.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ibtnMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    /**
     * The cast throws if the newest dialog is not an AppCompat AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun deletesOwnTrack() {
        AppHost.signUp("owner")
        val track = uploadTrack("Old take")
        val page = generalPage()
        chooseInMenu(page, R.id.menu_feed_delete)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // The backend must no longer return the track's feed entry, and the page must have dropped
        // it.
        assertNull(call<Feed> { WebApiManager.getApi().getFeedByUid(track.uid, it) })
        assertFalse(AppHost.texts(page.requireView()).contains("Old take"))
    }

    @Test
    fun reportsSomeoneElsesTrack() {
        AppHost.signUp("spammer")
        uploadTrack("Buy followers")
        AppHost.signUp("reader")
        chooseInMenu(generalPage(), R.id.menu_feed_complain)
        latestAlert().listView.performItemClick(null, 4, 4) // 0 is the spacer row: 4 is "spam"
        // One round between steps; each step opens a new alert that latestAlert then reads.
        AppHost.settle(1)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(1)
        // The third alert asks for a free-text reason in et_dialog_input.
        latestAlert().findViewById<EditText>(R.id.et_dialog_input)!!.setText("ads in every post")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        val app = RuntimeEnvironment.getApplication()
        // The last alert shows the success title formatted with the track label.
        assertTrue(AppHost.texts(latestAlert().window!!.decorView).contains(app.getString(R.string.report_item_report_complain_success_title, app.getString(R.string.track))))
    }

    @Test
    fun sendToHotStaysUnpaid() {
        AppHost.signUp("star")
        uploadTrack("Hot candidate")
        AppHost.signUp("fan")
        val page = generalPage()
        chooseInMenu(page, R.id.menu_feed_send_to_hot)
        AppHost.settle(1)
        // The send-to-Hot dialog is looked up among the page's child fragments; single fails if it
        // is missing or doubled.
        val dialog = page.childFragmentManager.fragments.filterIsInstance<SendToHotDialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.containerBuyForMoney).performClick()
        AppHost.settle()
        // Buying for money must end in the hot_money_error alert.
        assertTrue(AppHost.texts(latestAlert().window!!.decorView).contains(RuntimeEnvironment.getApplication().getString(R.string.hot_money_error)))
        val hot = call<GetFeedsResponse> { WebApiManager.getApi().getFeedForSection("hot", null, null, 20, it) }!!
        // Nothing reached the Hot section on the backend either.
        assertTrue(hot.ids.isNullOrEmpty())
    }
}
