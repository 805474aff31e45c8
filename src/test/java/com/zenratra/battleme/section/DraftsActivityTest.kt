/*
 * Saves two drafts for the signed-in user straight into DraftRepository, a lyrics draft and a
 * video draft backed by a real file, then opens the drafts screen. Rows are found by their exact
 * text with findText, and their menu button by walking up the view parents. Each menu is driven
 * through its popup listener.
 */
package com.zenratra.battleme.section

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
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
import unnamed.AppInfo2
import unnamed.DraftRepository
import unnamed.UserSession
import java.io.File

/** The drafts screen lists the stored drafts on their tabs, deletes one and shares another through their menus. */
@RunWith(RobolectricTestRunner::class)
class DraftsActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun listsDraftsAndDeletesOne() {
        AppHost.signUp("drafter")
        // nanoTime makes the text unique, so the exact-text lookups below can match only this row.
        val lyrics = DraftItem(UserSession.getUserId(), "waves on the shore ${System.nanoTime()}")
        DraftRepository.getInstance().saveDraft(lyrics)
        // The file must exist for the video draft; its content is a few text bytes, not real
        // video.
        val video = File(File(AppInfo2.finalVideoDir).apply { mkdirs() }, "take.mp4").apply { writeText("video") }
        val media = DraftItem(UserSession.getUserId()).apply { name = "take ${System.nanoTime()}"; mediaLocalPath = video.path; isVideo = true }
        DraftRepository.getInstance().saveDraft(media)

        val context = RuntimeEnvironment.getApplication()
        val activity = AppHost.launch(DraftsActivity::class.java, DraftsActivity.createIntent(context, DraftsFragment.createArguments(false)))
        val texts = AppHost.texts(activity)
        // The text list doubles as the failure message.
        assertTrue(texts.toString(), texts.contains(lyrics.lyrics))

        // the row's menu -> Delete -> Yes
        val text = findText(activity.window.decorView, lyrics.lyrics!!)!!
        // From the text view upward, the first ancestor that holds an ivSelect is the row, and
        // that view is its menu button.
        generateSequence(text as View) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.ivSelect) }.first().performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_draft_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(5)
        // Both the repository and the screen must have lost the lyrics draft.
        assertFalse(DraftRepository.getInstance().getDrafts(true).contains(lyrics))
        assertFalse(AppHost.texts(activity).contains(lyrics.lyrics))

        // the recordings tab lists the video draft, whose menu shares the file
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPagerDrafts).currentItem = 1
        AppHost.settle(5)
        val title = findText(activity.window.decorView, media.name!!)!!
        // Same upward walk, with ivMore as the row's menu button on this tab.
        generateSequence(title as View) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.ivMore) }.first().performClick()
        val mediaMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(mediaMenu).onMenuItemClickListener.onMenuItemClick(mediaMenu.menu.findItem(R.id.action_draft_video_share))
        // The share must start a chooser wrapping a video/mp4 send whose stream is a content URI,
        // not a file path.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/mp4", send.type)
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    /**
     * Depth-first, returning the first TextView whose text equals text exactly; unlike
     * AppHost.texts it does not skip hidden views.
     */
    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
