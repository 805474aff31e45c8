/*
 * Drives recording and mixing through the RecordVocalsTest and MixingTest helpers, names the take
 * and presses save, then picks one of the two buttons in the resulting alert. The positive button
 * uploads and invites, while the negative one keeps a draft. Results are read from the local
 * backend over HTTP and from DraftRepository.
 */
package com.zenratra.battleme.fragment.studio

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.ui.activity.section.MixingTest
import com.zenratra.battleme.v2.ui.activity.section.RecordVocalsTest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.DraftRepository
import java.io.File
import java.net.URL

/** The recorded and mixed track is named, then uploaded and sent as a battle invite, or kept as a draft. */
@RunWith(RobolectricTestRunner::class)
class TrackDescrFragmentTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun callToBattle_uploadsTheTrackAndInvitesTheOpponent() {
        val rival = AppHost.signUp("rival")
        val mixing = MixingTest.mix(RecordVocalsTest.record(User(rival)))
        mixing.findViewById<EditText>(R.id.etName).setText("Night take")
        mixing.findViewById<View>(R.id.btnSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 60 rounds, each at least 50 ms of sleep plus up to 100 ms of looper time, leave room for
        // the upload and the invite.
        AppHost.settle(60)

        // Reads the rival's invites straight from the local backend, bypassing the app; the body
        // is also the failure message.
        val invites = URL("http://localhost:8765/battles/invites?userId=$rival").readText()
        assertTrue(invites, invites.contains("Night take"))
    }

    @Test
    fun saveToDrafts_keepsTheMixedTrackAsADraft() {
        val mixing = MixingTest.mix(RecordVocalsTest.record())
        mixing.findViewById<EditText>(R.id.etName).setText("Draft take")
        mixing.findViewById<View>(R.id.btnSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.settle(10)

        val draft = DraftRepository.getInstance().getDrafts(false).single { it.name == "Draft take" }
        // The draft must point at a non-empty mixed file.
        assertTrue(File(draft.mediaLocalPath!!).length() > 0)
    }
}
