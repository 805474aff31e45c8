/*
 * Runs MixingActivity on the intent RecordVocalsTest.record returns. The tests cover mixing the
 * final track, recording and discarding a second voice, the recording survey, and the time labels
 * under a half-hour time zone. Results are checked on VoiceRecordingStore.currentRecording, the
 * files under AppInfo2, the mixing fragment and the backend's complaint list. mix in the companion
 * launches and mixes in one step.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.view.View
import android.widget.TextView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.backend.BackendServer
import com.zenratra.battleme.fragment.studio.RecordingSurveyDialogFragment
import com.zenratra.battleme.fragment.studio.TrackDescrFragment
import com.zenratra.battleme.v2.service.TrackUploadService
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppInfo2
import unnamed.AudioConfig
import unnamed.RecordingSurveyBinding
import unnamed.VoiceRecordingStore
import java.io.File
import java.util.TimeZone

/**
 * Mixing prepares the beat, and "next" mixes beat and voice into the final track and opens the description; a
 * second voice recorded to the beat's end is mixed in, a discarded one stays out.
 * The recording-quality survey on the mixing screen.
 */
@RunWith(RobolectricTestRunner::class)
class MixingTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun next_mixesBeatAndVoiceIntoTheFinalTrack() {
        val mixing = mix(RecordVocalsTest.record())
        val track = File(VoiceRecordingStore.currentRecording.finalTrackPath!!)
        // the mix lasts as long as the beat, longer than the take
        assertTrue(AudioConfig.getMediaDuration(track) > AudioConfig.getMediaDuration(File(AppInfo2.d1WavPath)))
        // Tapping next opens the description fragment under its tag. as? yields null, failing
        // assertNotNull, if it is absent or of another type.
        assertNotNull(mixing.supportFragmentManager.findFragmentByTag("TrackDescrFragment") as? TrackDescrFragment)
    }

    @Test
    fun secondVoice_recordedToTheBeatsEndIsMixedIn_aDeletedOneStaysDeleted() {
        val mixing = AppHost.launch(MixingActivity::class.java, RecordVocalsTest.record())
        val fragment = mixing.findMixingFragment()!!
        val addVoice = mixing.findViewById<View>(R.id.ibtn_add_voice)
        // The first tap starts a second-voice take, and the tap after 40 settles stops it.
        addVoice.performClick()
        AppHost.settle(40)
        addVoice.performClick() // a manual stop discards the take
        AppHost.settle(40)
        assertFalse(fragment.voice2Recorded)

        addVoice.performClick()
        AppHost.settle(160) // the beat plays to its end (about 11 s)
        assertTrue(fragment.voice2Recorded)
        // Both the second voice and, further down, the final mix must stay under 11000 ms.
        assertTrue(AudioConfig.getMediaDuration(File(AppInfo2.d2WavPath)) < 11000)
        mixing.findViewById<View>(R.id.btnNext).performClick()
        AppHost.settle(80)
        // Next carries the second voice into the stored recording.
        assertTrue(VoiceRecordingStore.currentRecording.isVoice2Recorded)
        assertTrue(AudioConfig.getMediaDuration(File(VoiceRecordingStore.currentRecording.finalTrackPath!!)) < 11000)
    }

    /** The store of the backend stand-in running in this process (it offers no call that lists complaints). */
    private fun complaints(): List<*> {
        // store is a static field, so get(null) reads it; its complaints field is read the same
        // way and cast to a list.
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)
        return store.javaClass.getDeclaredField("complaints").apply { isAccessible = true }.get(store) as List<*>
    }

    private fun survey(mixing: MixingActivity): RecordingSurveyBinding {
        mixing.findMixingFragment()!!.showSurvey()
        AppHost.settle(5)
        // The survey is taken as the newest child fragment of the mixing fragment after
        // showSurvey; the cast fails if anything else was added last.
        return (mixing.findMixingFragment()!!.childFragmentManager.fragments.last() as RecordingSurveyDialogFragment).binding
    }

    @Test
    fun survey_stagesTheVoiceForTheDevelopersOrPostsTheComplaint() {
        val mixing = AppHost.launch(MixingActivity::class.java, RecordVocalsTest.record())
        var survey = survey(mixing)
        survey.robotCheck.isChecked = true
        survey.actionButtons.submitFeedbackButton.performClick()
        // Walks the started services until the first TrackUploadService intent. generateSequence
        // ends at the first null, so first throws if none was started.
        val staged = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .first { it.component?.className == TrackUploadService::class.java.name }
        // The source must exceed 44 bytes, the header length wav() builds in
        // SaveToDeviceServiceTest. The target path must contain ROBOT, the first argument
        // TrackUploadServiceTest passes to buildUploadPath.
        assertTrue(File(staged.getStringExtra("EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_FROM")!!).length() > 44)
        assertTrue(staged.getStringExtra("EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_TO")!!.contains("ROBOT"))

        // "other" needs a text: without one the survey stays open and posts nothing
        survey = survey(mixing)
        survey.otherCheck.isChecked = true
        survey.actionButtons.submitFeedbackButton.performClick()
        // The missing text shows as an error on the complaint input.
        assertNotNull(survey.complaintInput.error)
        assertTrue(complaints().isEmpty())
        survey.complaintInput.setText("echo in my voice")
        survey.actionButtons.submitFeedbackButton.performClick()
        AppHost.settle(10)
        // The posted complaint is prefixed with Recording survey:.
        assertTrue(complaints().toString().contains("Recording survey: echo in my voice"))
    }

    @Test
    fun timeLabels_showMinutesOfTheTrack_inAHalfHourTimeZone() {
        val zone = TimeZone.getDefault()
        // India's zone is UTC+5:30; the default is restored in finally so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val mixing = AppHost.launch(MixingActivity::class.java, RecordVocalsTest.record())
            val total = mixing.findViewById<TextView>(R.id.finalTime).text.toString()
            // The track is under a minute, so its total must start with 0: whatever offset the
            // zone has.
            assertTrue(total, total.startsWith("0:"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    companion object {
        /**
         * Launches mixing on the given recording intent, taps next and settles 80 rounds before
         * returning the activity.
         */
        fun mix(intent: android.content.Intent): MixingActivity {
            val mixing = AppHost.launch(MixingActivity::class.java, intent)
            mixing.findViewById<View>(R.id.btnNext).performClick()
            AppHost.settle(80)
            return mixing
        }
    }
}
