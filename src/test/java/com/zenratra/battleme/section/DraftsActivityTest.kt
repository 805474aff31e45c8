package com.zenratra.battleme.section

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.draft.DraftsFragment
import com.zenratra.battleme.v2.model.DraftItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import unnamed.DraftRepository
import unnamed.UserSession

/** J44: the drafts screen lists the stored drafts on their tabs, and deletes one through its menu. */
@RunWith(RobolectricTestRunner::class)
class DraftsActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun listsDraftsAndDeletesOne() {
        AppHost.signUp("drafter")
        val lyrics = DraftItem(UserSession.getUserId(), "waves on the shore ${System.nanoTime()}")
        DraftRepository.getInstance().saveDraft(lyrics)
        val media = DraftItem(UserSession.getUserId()).apply { name = "take ${System.nanoTime()}"; mediaLocalPath = "/tmp/take.mp4" }
        DraftRepository.getInstance().saveDraft(media)

        val context = RuntimeEnvironment.getApplication()
        val activity = AppHost.launch(DraftsActivity::class.java, DraftsActivity.createIntent(context, DraftsFragment.createArguments(false)))
        val texts = AppHost.texts(activity)
        assertTrue(texts.toString(), texts.contains(lyrics.lyrics))

        // the row's menu -> Delete -> Yes
        val text = findText(activity.window.decorView, lyrics.lyrics!!)!!
        generateSequence(text as View) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.ivSelect) }.first().performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_draft_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(5)
        assertFalse(DraftRepository.getInstance().getDrafts(true).contains(lyrics))
        assertFalse(AppHost.texts(activity).contains(lyrics.lyrics))

        // the recordings tab lists the media draft
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPagerDrafts).currentItem = 1
        AppHost.settle(5)
        assertTrue(AppHost.texts(activity).contains(media.name))
        assertEquals(media.name, DraftRepository.getInstance().getDraftById(media.id)?.name)
    }

    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
