/*
 * Runs the whole video-invite flow on one VideoRecorderActivity: grant camera and microphone,
 * record, stop, shift the beat in the preview, mix, describe and send, then read the sender's
 * invites back from the API. The fragments work on recorder.viewModel, so the test reads the
 * recording file, beat offset, mix result and final video from it while different fragments are on
 * screen. Each wait is a bounded poll on AppHost.settle.
 */
package com.zenratra.battleme.section.video.recorder

import android.Manifest
import android.net.Uri
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetInvitesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback

/** With a headset on, record a video take over a beat, shift the beat in the preview, describe it and send it as a battle invite. */
@RunWith(RobolectricTestRunner::class)
class VideoRecorderActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun recordsAndSendsVideoInvite() {
        val opponent = AppHost.signUp("rival")
        val me = AppHost.signUp("camera")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        val activity = AppHost.launch(VideoRecorderActivity::class.java, VideoRecorderActivity.createIntent(app, 1, "Night Walk", opponentId = opponent))
        // A sticky ACTION_HEADSET_PLUG broadcast with state 1 reports a plugged headset, including
        // to receivers that register later.
        app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        val recorder = activity.supportFragmentManager.fragments.filterIsInstance<VideoRecorderFragment>().single()
        recorder.requireView().findViewById<View>(R.id.btnStart).performClick()
        AppHost.settle(80) // the 6 s count-in, then about 2 s of recording
        // the host's media player knows the take (the camera stand-in writes it with ffmpeg when it stops) and the beat's wav
        val take = recorder.viewModel.recordingFile
        // MediaInfo takes the duration, then the preparation delay, in milliseconds: the take
        // lasts 2000 ms and the beat 10000 ms, and both are ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(take)), ShadowMediaPlayer.MediaInfo(2000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(recorder.viewModel.workDir)), ShadowMediaPlayer.MediaInfo(10000, 0))
        recorder.requireView().findViewById<View>(R.id.btnStop).performClick()
        // Polls up to 60 times, settling only while the preview fragment is absent. It waits at
        // most 60 rounds of settle(10) and does nothing once the preview is shown.
        for (i in 1..60) if (activity.supportFragmentManager.fragments.none { it is VideoRecorderPreviewFragment }) AppHost.settle(10)
        // The failure message carries the take path, its length and the fragments on screen.
        assertTrue("$take ${take.length()} ${activity.supportFragmentManager.fragments}", take.length() > 0)

        val preview = activity.supportFragmentManager.fragments.filterIsInstance<VideoRecorderPreviewFragment>().single()
        preview.requireView().findViewById<View>(R.id.tvShiftAdd).performClick()
        preview.requireView().findViewById<View>(R.id.tvShiftAdd).performClick()
        // Two taps must bring the offset to 0.1, within 0.001 for float rounding.
        assertEquals(0.1f, recorder.viewModel.beatOffset, 0.001f)
        preview.requireView().findViewById<View>(R.id.tvNext).performClick()
        AppHost.settle()

        val description = activity.supportFragmentManager.fragments.filterIsInstance<VideoRecorderDescriptionFragment>().single()
        // a new shift after the first mix makes a new final video
        val final = recorder.viewModel.finalVideoFile
        // Waits for the first mix to report a result before its time stamp is taken.
        for (i in 1..60) if (recorder.viewModel.muxResult.value == null) AppHost.settle(10)
        val firstMix = final.lastModified()
        recorder.viewModel.setBeatOffset(0.15f)
        recorder.viewModel.startProcessingIfNeeded()
        // Polls until the final video exists, then expects it to be newer than the first mix.
        for (i in 1..60) if (!final.exists()) AppHost.settle(10)
        assertTrue(final.lastModified() > firstMix)
        description.requireView().findViewById<View>(R.id.btnSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(60)

        var invites: GetInvitesResponse? = null
        WebApiManager.getApi().getInvites(me, object : ApiCallback<GetInvitesResponse>() {
            override fun onSuccess2(t: GetInvitesResponse?, response: Response) { invites = t }
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {}
        })
        AppHost.settle(10)
        // single() requires exactly one invite for the sender; it must target the opponent and
        // carry a video track.
        val invite = invites!!.result.single()
        assertEquals(opponent, invite.targetUser?.userId)
        assertTrue(invite.track!!.isVideo)
    }
}
