/*
 * Saves an uploaded track to the device as MP3. A generated WAV is uploaded, and saveTrack posts a
 * progress notification. The service's onHandleWork is then run directly on the test thread to
 * write the file into the music directory.
 */
package com.zenratra.battleme.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.fragment.uploadTrack
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppInfo2
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveToDeviceServiceTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /** One second of a 440 Hz tone as 16-bit mono 8 kHz WAV. */
    private fun wav(): File {
        val pcm = ByteArrayOutputStream()
        val out = DataOutputStream(pcm)
        // Each sample is written low byte first; masking after the arithmetic shift keeps negative
        // samples right, so -1 becomes ff ff.
        repeat(8000) { val v = (Math.sin(it * 2 * Math.PI * 440 / 8000) * 8000).toInt(); out.write(v and 0xff); out.write(v shr 8 and 0xff) }
        val data = pcm.toByteArray()
        fun le(n: Int, size: Int) = ByteArray(size) { (n shr (8 * it) and 0xff).toByte() }
        // A 44-byte PCM header: 8000 samples of 2 bytes make 16000 data bytes, so the RIFF size is
        // 36 + 16000 = 16036. The byte rate of 16000 is 8000 Hz times the block align of 2.
        val header = "RIFF".toByteArray() + le(36 + data.size, 4) + "WAVEfmt ".toByteArray() + le(16, 4) + le(1, 2) + le(1, 2) +
            le(8000, 4) + le(16000, 4) + le(2, 2) + le(16, 2) + "data".toByteArray() + le(data.size, 4)
        return File.createTempFile("take", ".wav").apply { writeBytes(header + data) }
    }

    @Test
    fun savesTrackAsMp3() {
        AppHost.signUp("saver")
        val track = uploadTrack("Keep me", file = wav())
        SaveToDeviceService.saveTrack(track, true)
        // the progress notification is replaced by its updates without sounding each time
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(manager).getNotification("save:${track.uid}", 3).flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
        val service = Robolectric.buildService(SaveToDeviceService::class.java).create().get()
        // onHandleWork is reached by reflection with access forced, so the save runs synchronously
        // and the file can be checked at once.
        SaveToDeviceService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, SaveToDeviceService.createIntent(SaveToDeviceService.SavingItem(track.url, track.name, track.uid, true)))
        // The space in the track name becomes an underscore in the file name.
        val mp3 = File(AppInfo2.musicDir, "Keep_me.mp3")
        assertTrue(mp3.length() > 0)
        // An MP3 carrying an ID3v2 tag starts with the bytes ID3.
        assertArrayEquals("ID3".toByteArray(), mp3.readBytes().copyOf(3))
    }
}
