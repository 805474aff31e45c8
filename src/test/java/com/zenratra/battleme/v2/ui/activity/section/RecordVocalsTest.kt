package com.zenratra.battleme.v2.ui.activity.section

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.notepad.NotepadEditText
import com.zenratra.battleme.v2.model.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.AppInfo2
import unnamed.AudioConfig
import unnamed.RecordingFlow
import java.io.File

/**
 * The notepad loads the beat, records a take over it, and "next" normalizes the voice and opens mixing; a word
 * tapped in the notepad shows its rhymes.
 */
@RunWith(RobolectricTestRunner::class)
class RecordVocalsTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun recordTakeOverBeat_writesVoiceAndOpensMixing() {
        val mixing = record()
        assertEquals(MixingActivity::class.java.name, mixing.component!!.className)
        // more than the 3 s minimum of mono 16-bit audio at the recording rate
        val rate = AudioConfig.getRecordingParamsFor(true).first
        assertTrue(File(AppInfo2.d1WavPath).length() > 44 + 3L * rate * 2)
        assertTrue(AudioConfig.getMediaDuration(File(AppInfo2.d1WavPath)) >= 3000)
    }

    @Test
    fun tappingAWordInTheNotepad_showsItsRhymes() {
        AppHost.signUp("me")
        val app = RuntimeEnvironment.getApplication()
        val notepad = AppHost.launch(NotepadActivity::class.java, NotepadActivity.createIntent(app, beatId = 1))
        val editor = notepad.findViewById<NotepadEditText>(R.id.etNotepad)
        editor.setText("into the night")
        editor.setSelection(11)
        editor.reportCursorPosition() // what a tap on the word does
        AppHost.settle()
        val rhymes = shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.tvRhymes).text.toString()
        assertTrue(rhymes, rhymes.contains("light"))
    }

    companion object {
        /**
         * Signs up, starts a solo flow (or one against [opponent]), records about 5 s over beat 1 and presses "next":
         * returns the intent that opens mixing.
         */
        fun record(opponent: User? = null): android.content.Intent {
            AppHost.signUp("me")
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            // the host's media player learns the length of each file it opens from the media framework stand-in
            ShadowMediaPlayer.setMediaInfoProvider { source ->
                val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
                ShadowMediaPlayer.MediaInfo(AudioConfig.getMediaDuration(File(Uri.parse(uri).path!!)), 0)
            }
            // the flow as the "+" screen starts it (the screens it opens next are not followed here)
            RecordingFlow.start(app, noOpponent = opponent == null, author = opponent)
            val intent = NotepadActivity.createIntent(app, beatId = 1, opponentId = opponent?.userId ?: -1)
            val notepad: Activity = AppHost.launch(NotepadActivity::class.java, intent)
            notepad.findViewById<View>(R.id.containerRecordResumePause).performClick()
            AppHost.settle(150) // the countdown, then about 5 s of recording
            notepad.findViewById<View>(R.id.containerNext).performClick()
            AppHost.settle()
            return shadowOf(notepad).nextStartedActivity
        }
    }
}
