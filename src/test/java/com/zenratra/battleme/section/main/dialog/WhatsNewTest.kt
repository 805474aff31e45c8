package com.zenratra.battleme.section.main.dialog

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.section.main.MainTabActivity
import kotlinx.android.synthetic.main.activity_main_tab.*
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first show of the profile tab fetches "What's new" from the backend and shows it, once. */
@RunWith(RobolectricTestRunner::class)
class WhatsNewTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun profileTabShowsWhatsNew() {
        AppHost.signUp("fresh")
        val activity = AppHost.launch(MainTabActivity::class.java)
        activity.tabLayoutMain.getTabAt(4)!!.select()
        AppHost.settle()

        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<WhatsNewDialogFragment>().single()
        val texts = AppHost.texts(dialog.requireView())
        assertTrue(texts.toString(), texts.contains("What's new?") && texts.contains("Got it"))

        // a second start: the entry was shown, so no sheet comes
        val again = AppHost.launch(MainTabActivity::class.java)
        again.tabLayoutMain.getTabAt(4)!!.select()
        AppHost.settle()
        assertTrue(again.supportFragmentManager.fragments.none { it is WhatsNewDialogFragment })
    }
}
