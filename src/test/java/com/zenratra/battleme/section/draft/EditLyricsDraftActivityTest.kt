/*
 * Tests EditLyricsDraftActivity against DraftRepository. A draft saved for the signed-up user is
 * opened by its id, edited in etNotepad, saved with tvSaveLyrics and read back from the
 * repository. The first test also answers the beat picker by hand, so the beat's id and name land
 * in the same draft. The second shows that a draft with a media path keeps its lyrics, while the
 * edited text becomes a separate draft with an empty media path.
 */
package com.zenratra.battleme.section.draft

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.beat.BeatsActivity
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DraftRepository
import unnamed.UserSession

/** A lyrics draft opens in the editor; the edited text and the beat picked for it are saved to the draft. */
@RunWith(RobolectricTestRunner::class)
class EditLyricsDraftActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun editsAndSavesDraft() {
        AppHost.signUp("lyricist")
        val draft = DraftItem(UserSession.getUserId(), "first line")
        DraftRepository.getInstance().saveDraft(draft)

        // Only the draft id goes into the intent, and the first assertion shows the activity
        // loaded the saved lyrics from it.
        val intent = EditLyricsDraftActivity.createIntent(RuntimeEnvironment.getApplication(), draft.id)
        val activity = AppHost.launch(EditLyricsDraftActivity::class.java, intent)
        val editor = activity.findViewById<TextView>(R.id.etNotepad)
        assertEquals("first line", editor.text.toString())

        // choose a beat: the picker answers with one
        activity.findViewById<TextView>(R.id.btnChooseBeat).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BeatsActivity::class.java.name, pick.intent.component!!.className)
        val beat = Beat(7, "Night drive", null, true)
        // The picked Beat comes back under EXTRA_BEAT, and its id 7 and name Night drive are the
        // values checked on the saved draft.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_BEAT", beat))

        editor.text = "first line\nsecond line"
        activity.findViewById<TextView>(R.id.tvSaveLyrics).performClick()
        // The save is given settle(5) before the repository is read, while the second test reads
        // right after the click.
        AppHost.settle(5)

        val saved = DraftRepository.getInstance().getDraftById(draft.id)!!
        assertEquals("first line\nsecond line", saved.lyrics)
        assertEquals(7, saved.beatId)
        assertEquals("Night drive", saved.beatName)
    }

    @Test
    fun lyricsOfMediaDraftAreSavedAsNewDraft() {
        AppHost.signUp("recorder")
        // Setting a media path makes this draft a recording rather than a plain lyrics draft.
        val media = DraftItem(UserSession.getUserId(), "verse").apply { name = "Take"; mediaLocalPath = "/tmp/take.m4a" }
        DraftRepository.getInstance().saveDraft(media)

        val activity = AppHost.launch(EditLyricsDraftActivity::class.java, EditLyricsDraftActivity.createIntent(RuntimeEnvironment.getApplication(), media.id))
        activity.findViewById<TextView>(R.id.etNotepad).text = "verse\nhook"
        activity.findViewById<TextView>(R.id.tvSaveLyrics).performClick()

        // the recording keeps its lyrics; the edited text is a new lyrics draft
        assertEquals("verse", DraftRepository.getInstance().getDraftById(media.id)!!.lyrics)
        // single fails on zero or several matches, so the save must create exactly one new draft
        // holding the edited text.
        val copy = DraftRepository.getInstance().getDrafts(true).single { it.lyrics == "verse\nhook" }
        assertEquals("", copy.mediaLocalPath)
    }
}
