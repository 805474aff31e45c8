package com.zenratra.battleme.v2.service

import android.content.Intent
import com.zenratra.battleme.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppPrefs
import java.io.File

/** A voice file staged by the survey is converted and uploaded in the background at the next start. */
@RunWith(RobolectricTestRunner::class)
class TrackUploadServiceTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /** Runs the service on the intent the app last sent to it, as Android would on its worker thread. */
    private fun runService() {
        val intent: Intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .first { it.component?.className == TrackUploadService::class.java.name }
        Robolectric.buildService(TrackUploadService::class.java, intent).create().get().onHandleIntent(intent)
        AppHost.settle()
    }

    private fun attempts(file: File) = AppPrefs.getInstance().getInt(TrackUploadService.KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT + file.name.split("_")[0], 0)

    @Test
    fun stagedVoice_isUploadedAtTheNextStart_afterAFailedAttemptIsCounted() {
        AppHost.signUp("me")
        val voice = File(RuntimeEnvironment.getApplication().cacheDir, "voice.wav")
        check(ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=1", voice.path).start().waitFor() == 0)
        val staged = File(TrackUploadService.buildUploadPath("ROBOT", false))
        TrackUploadService.prepareFile(voice.path, staged.path)
        runService()
        assertTrue(staged.exists())

        // the backend is out of reach: the attempt is counted and the file kept for a later start
        AppHost.stop()
        TrackUploadService.scanForPendingUpload()
        runService()
        assertEquals(1, attempts(staged))
        assertTrue(staged.exists())

        AppHost.start()
        AppHost.signUp("me")
        TrackUploadService.scanForPendingUpload()
        runService()
        assertFalse(staged.exists())
        assertFalse(File(staged.path + ".mp4").exists())
        assertEquals(3, attempts(staged))
    }
}
