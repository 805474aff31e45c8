/*
 * Runs the recording screen around RecordingFragment, keeping beat and recording details in
 * VoiceRecordingStore rather than in the Intent. createIntent fills a recording from
 * rotateRecording before the activity starts, and the beat hooks read and update currentRecording.
 * Only the back style travels as the ARG_IS_USUAL_BACK extra, which picks the home icon and where
 * back leads. On exit, onboarding analytics are logged and the audio engine is released.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.studio.RecordingFragment
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.studio.BaseRecordActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import unnamed.AnalyticsTracker2
import com.quanolin.superpowered.AudioEngine
import unnamed.BeatFileCache
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.Logger
import unnamed.VoiceRecordingStore

class NotepadActivity : BaseRecordActivity() {
    /**
     * Module-visible and false by default; it alone decides isBackEnabled, separately from the
     * intent flag.
     */
    internal var usualBack: Boolean = false
    /**
     * Set after the loss-of-recording dialog answers, so the re-entered onBackPressed stops
     * asking.
     */
    private var confirmedExit: Boolean = false

    /**
     * Defaults to true when the extra or the intent is missing. A value of false gives a close
     * icon and a back press that clears the task into MainTabActivity.
     */
    private val isUsualBackFromIntent: Boolean by lazy { intent?.getBooleanExtra("ARG_IS_USUAL_BACK", true) ?: true }

    override val isBackEnabled: Boolean
        get() = usualBack

    override fun createContentFragment2(): BaseFragment = RecordingFragment.newInstance()

    override fun getHomeIcon(): Int {
        return if (isUsualBackFromIntent) {
            super.getHomeIcon()
        } else {
            R.drawable.ic_close_white_transparent
        }
    }

    override fun getScreenTitle() = getString(R.string.record_track)

    override fun onContentReady() {
        releaseMediaPlayer()
    }

    override fun getBeatId3() = VoiceRecordingStore.currentRecording.beatId

    override fun isBeatReady(): Boolean {
        val currentRecording = VoiceRecordingStore.currentRecording
        // Onboarding recordings count as ready without a beat file; otherwise a non-empty path is
        // needed. For example, an empty path with isOnboarding false returns false and logs an
        // error.
        val result = currentRecording.isOnboarding || currentRecording.beatOriginalPath.isNotEmpty()
        if (!result) {
            Logger.e("Notepad: beat not ready " + currentRecording.beatId + " " + currentRecording.beatOriginalPath)
        }
        return result
    }

    override fun onBeatLoaded(success: Boolean, beat: Beat?) {
        // On success the cached file path, id, hash and name replace what createIntent stored,
        // with a null hash or name becoming empty. A failure or a null beat shows an alert that
        // finishes the activity once answered.
        if (success && beat != null) with(VoiceRecordingStore.currentRecording) {
            beatOriginalPath = BeatFileCache.getBeatPath(beat)
            beatId = beat.id
            beatHash = beat.md5 ?: ""
            beatName = beat.name ?: ""
        } else {
            DialogHelper.showResAlertSimple(this, R.string.select_beat_again, android.R.string.ok, object : DialogCallback() {
                override fun onResult(result: Boolean) {
                    finish()
                }
            })
        }
    }

    override fun onBackPressed() {
        val recFragment = findFragmentByClass(RecordingFragment::class.java) as? RecordingFragment
        // When the fragment reports notepad content the press stops here, so neither the dialog
        // nor the exit runs.
        if (recFragment != null && recFragment.hasNotepadContent()) {
            return
        }

        // if recording is active and we are not confirmed loss of record - show dialog
        if (!confirmedExit && (recFragment?.isRecordingActive() ?: false)) {
            // show alert with warning
            DialogHelper.showResAlertNegative(this, R.string.dialog_loss_track_notification, android.R.string.yes, android.R.string.no, object : DialogCallback() {
                // Marks the exit confirmed and calls onBackPressed again, which now takes the exit
                // branch.
                override fun onResult(result: Boolean) {
                    confirmedExit = true
                    onBackPressed()
                }
            })
        } else {
            if (!isUsualBackFromIntent) {
                BattleMeIntent.startClearTask(this, MainTabActivity.buildIntent(this))
                finish()
            } else {
                super.onBackPressed()
            }

            val currentRecording = VoiceRecordingStore.currentRecording
            if (currentRecording.isOnboarding) {
                AnalyticsTracker2.logKaraokeRecorded(currentRecording.beatName, currentRecording.isRecorded, currentRecording.isSaved, currentRecording.isKaraokeAfterRegistration)
            }

            // Runs on every exit path, after the navigation call.
            AudioEngine.getInstance().release()
        }
    }

    companion object {

        fun createIntent(context: Context,
                         beatOriginalPath: String = "",
                         beatId: Int = 0,
                         beatHash: String? = null,
                         beatName: String? = null,
                         isFeat: Boolean = false,
                         inviteId: Int = -1,
                         opponentId: Int = -1,
                         contestUid: String? = null,
                         battleType: String? = null,
                         isCallToBattleSong: Boolean = false, isEditLyrics: Boolean = false, draftItem: DraftItem? = null, isFromTutorial: Boolean = false, usualBack: Boolean = true): Intent {
            // Example: createIntent(context, usualBack = false) stores isKaraokeAfterRegistration
            // true and puts ARG_IS_USUAL_BACK false, giving the close icon and a back press that
            // leads to MainTabActivity. isVideo is reset to false on each call.
            with(VoiceRecordingStore.rotateRecording()) {
                this.isFeat = isFeat
                this.inviteId = inviteId
                this.opponentId = opponentId
                this.contestUid = contestUid
                hashTag = battleType
                this.beatOriginalPath = beatOriginalPath
                this.beatHash = beatHash ?: ""
                this.beatName = beatName ?: ""
                this.beatId = beatId
                this.isCallToBattle = isCallToBattleSong
                this.isStartedFromEditLyrics = isEditLyrics
                this.draft = draftItem
                this.isOnboarding = isFromTutorial
                this.isKaraokeAfterRegistration = !usualBack
                this.isVideo = false
            }

            return Intent(context, NotepadActivity::class.java).apply {
                putExtra("ARG_IS_USUAL_BACK", usualBack)
            }
        }
    }
}
