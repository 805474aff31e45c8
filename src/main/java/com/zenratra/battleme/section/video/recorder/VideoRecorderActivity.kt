/*
 * Drives a multi-step video recording screen. createIntent fills a fresh recording in
 * VoiceRecordingStore and clears old temp files, and the activity then reads that store rather
 * than intent extras. observeViewModel wires VideoRecorderViewModel LiveData to the UI. Recorder
 * state changes swap the description and preview fragments through showFragment and
 * replaceFragment. Headset state recolors the custom toolbar view, and the end result navigates to
 * the profile or the drafts. Back presses are routed by whichever fragment is last in the fragment
 * manager.
 */
package com.zenratra.battleme.section.video.recorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.BaseRecordActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.profile.ProfileSection
import java.io.File
import unnamed.AnalyticsTracker3
import unnamed.AppInfo2
import com.quanolin.superpowered.AudioEngine
import unnamed.BeatFileCache
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.FileUtils
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.RecordingFlow
import unnamed.UiUtils
import unnamed.VideoRecorderViewModel
import unnamed.VoiceRecordingStore

class VideoRecorderActivity : BaseRecordActivity() {
    private lateinit var viewModel: VideoRecorderViewModel
    /**
     * Custom toolbar view inflated in onCreate; it stays null if inflation does not yield a
     * TextView, and the headset observer then does nothing.
     */
    private var headphonesStatusView: TextView? = null

    override fun getScreenTitle() = ""

    override fun createContentFragment2() = VideoRecorderFragment()

    override fun getBeatId3(): Int {
        return VoiceRecordingStore.currentRecording.beatId
    }

    /**
     * Reports whether the beat file chosen by onBeatLoaded exists, and logs the beat id and path
     * when it does not.
     */
    override fun isBeatReady(): Boolean {
        val exists = viewModel.beatFile.exists()
        if (!exists) {
            Logger.error("Video: beat not ready ${getBeatId3()} ${viewModel.beatFile}")
        }
        return exists
    }

    /**
     * On success, points the view model and the current recording at the cached beat file and
     * deletes the old eWav file. On failure, shows an alert whose dismissal finishes the activity.
     */
    override fun onBeatLoaded(success: Boolean, beat: Beat?) {
        if (success && beat != null) {
            viewModel.beatFile = File(BeatFileCache.getBeatPath(beat))
            VoiceRecordingStore.currentRecording.beatOriginalPath = viewModel.beatFile.absolutePath
            File(AppInfo2.eWavPath).delete()
        } else {
            DialogHelper.showResAlertSimple(this, R.string.select_beat_again, android.R.string.ok, object : DialogCallback() {
                override fun onResult(positive: Boolean) {
                    finish()
                }
            })
        }
    }

    override fun onBackPressed() {
        // The most recently added fragment decides how back is handled.
        val contentFragment = supportFragmentManager.fragments.last()
        when (contentFragment) {
            is VideoRecorderFragment -> {
                // A back press first collapses an expanded notepad and only leaves the screen when
                // there was nothing to collapse.
                if (!contentFragment.collapseNotepadIfExpanded()) {
                    superOnBackPressed()
                }
            }
            is VideoRecorderPreviewFragment -> {
                // Leaving the preview loses the recorded track, so the user is asked first; once
                // the dialog returns, the screen goes back and the view model is reset.
                DialogHelper.showResAlertNegative(this, R.string.dialog_loss_track_notification, android.R.string.yes, android.R.string.no, object : DialogCallback() {
                    override fun onResult(positive: Boolean) {
                        superOnBackPressed()
                        viewModel.reset()
                    }
                })
            }
            is VideoRecorderDescriptionFragment -> {
                // Back proceeds only when isSelectionValid returns false; otherwise the press is
                // swallowed.
                if (!contentFragment.isSelectionValid()) {
                    superOnBackPressed()
                }
            }
        }
    }

    /**
     * Lets the dialog callbacks reach the base back behavior.
     */
    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the lateinit viewModel is already set; reading it earlier
        // would throw UninitializedPropertyAccessException.
        observeViewModel()

        super.onCreate(savedInstanceState)

        val headphonesStatusView = layoutInflater.inflate(R.layout.layout_toolbar_video_recorder_headphones, null) as? TextView
        if (headphonesStatusView != null) {
            supportActionBar?.setCustomView(headphonesStatusView, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT))
            // The padding is posted because it needs the view's x and width, which are known only
            // after layout.
            headphonesStatusView.post(ToolbarPaddingRunnable(headphonesStatusView))
            this.headphonesStatusView = headphonesStatusView
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops audio whenever the screen leaves the foreground. The active-time event is set to
        // false here and back to true in onResume.
        AudioEngine.getInstance().stop()
        AnalyticsTracker3.trackActiveEvent("time.active.video.recording", false)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker3.trackActiveEvent("time.active.video.recording", true)
    }

    override fun onStart() {
        super.onStart()
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The tag is the fragment's simple class name, the same key showFragment looks up. The first
     * fragment goes in without animation or back stack, so back from it leaves the activity.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val tag = fragment.javaClass.simpleName
        val fragmentManager = supportFragmentManager.beginTransaction()
        if (!supportFragmentManager.fragments.isEmpty()) {
            fragmentManager.setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right)
            if (addToBackStack) {
                fragmentManager.addToBackStack(null)
            }
        }
        fragmentManager.replace(findViewById<FrameLayout>(R.id.containerContent).id, fragment, tag)
        fragmentManager.commit()
    }

    /**
     * Does nothing when the fragment for this class is already added. A found but detached
     * instance is reused; otherwise a new one is built by reflection, which needs a public
     * no-argument constructor.
     */
    fun showFragment(
        fragmentClazz: Class<out BaseFragment>,
        addToBackStack: Boolean = true
    ) {
        val tag = fragmentClazz.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null && fragment.isAdded) {
            return
        }
        replaceFragment(fragment ?: fragmentClazz.newInstance(), addToBackStack)
    }

    private fun observeViewModel() {
        // The observers are bound to this activity's lifecycle, and the view model survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(VideoRecorderViewModel::class.java).also { viewModel ->
            viewModel.errorMessage.observe(this, MessageObserver)
            viewModel.recorderState.observe(this, Observer {
                showStep()
            })
            viewModel.headsetConnected.observe(this, Observer { connected ->
                headphonesStatusView?.let { textView ->
                    textView.setTextColor(UiUtils.getColor(if (connected) R.color.video_toolbar_headphones_ok else R.color.video_toolbar_headphones_warn))
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, if (connected) R.drawable.ic_video_toolbar_headphones_ok else R.drawable.ic_video_toolbar_headphones_warn, 0, 0)
                    textView.setText(if (connected) R.string.video_toolbar_headphones_ok else R.string.video_toolbar_headphones_warn_need)
                }
            })
            viewModel.isProcessing.observe(this, Observer {
                // Maps the processing flag to the base class's progress indicator.
                if (it) {
                    showProgress()
                } else {
                    hideProgress()
                }
            })
            viewModel.endResult.observe(this, Observer {
                if (it == VideoRecorderViewModel.EndResult.SUCCESS) {
                    // An opponent's successful upload first confirms that the invite was sent,
                    // worded for a random or a chosen opponent, then opens the profile's invites.
                    if (viewModel.isOpponent) {
                        DialogHelper.showResAlertCancelable(this, if (RecordingFlow.noOpponent) R.string.dialog_battle_invite_sent_random else R.string.dialog_battle_invite_sent, android.R.string.ok, 0, 0, object : DialogCallback() {
                            override fun onResult(positive: Boolean) {
                                NavigationHelper.openProfileTab(this@VideoRecorderActivity, ProfileSection.INVITES, fromPush = true)
                            }
                        }, false)
                    } else {
                        // Any other success goes straight to a profile tab chosen by these flags,
                        // and BATTLES is the fallback.
                        val section = when {
                            viewModel.isInvite -> ProfileSection.BATTLES
                            viewModel.isOpponent -> ProfileSection.INVITES
                            else -> ProfileSection.BATTLES
                        }
                        NavigationHelper.openProfileTab(this, section, fromPush = true)
                    }
                } else {
                    // A cancel opens the drafts; any other result leaves the screen as it is.
                    if (it == VideoRecorderViewModel.EndResult.CANCEL) {
                        NavigationHelper.openDraftsStack(this, true)
                    }
                }
            })
        }
    }

    private fun showStep() {
        // DESCRIPTION starts processing if needed before showing its fragment; PREVIEW only shows
        // its fragment; any other state changes nothing.
        when (viewModel.recorderStateValue) {
            VideoRecorderViewModel.RecorderState.DESCRIPTION -> {
                viewModel.startProcessingIfNeeded()
                showFragment(VideoRecorderDescriptionFragment::class.java)
            }
            VideoRecorderViewModel.RecorderState.PREVIEW -> {
                showFragment(VideoRecorderPreviewFragment::class.java)
            }
        }
    }

    companion object {
        /**
         * Sets up state as soon as the intent is built, even if it is never started. It rotates to
         * a new recording, fills it from the arguments and deletes the old eWav file and video
         * directory contents. The returned intent carries no extras.
         */
        fun createIntent(context: Context, beatId: Int, beatSpec: String? = null, beatOriginalPath: String? = null, inviteId: Int = -1, opponentId: Int = -1, hashTag: String? = null): Intent {
            val recording = VoiceRecordingStore.rotateRecording()
            if (beatOriginalPath != null) {
                recording.beatOriginalPath = beatOriginalPath
            }
            recording.beatId = beatId
            recording.beatName = beatSpec ?: ""
            recording.isVideo = true
            recording.inviteId = inviteId
            recording.opponentId = opponentId
            recording.hashTag = hashTag
            // For example, the hashTag "rap" gives the description "\n#rap"; a null or empty tag
            // leaves the description unchanged.
            if (hashTag != null && hashTag.isNotEmpty()) {
                recording.trackDescription = "\n#$hashTag"
            }

            val eWavFile = File(AppInfo2.eWavPath)
            eWavFile.delete()
            val videoDir = File(AppInfo2.videoDir)
            FileUtils.clearDirectory(videoDir)

            val intent = Intent(context, VideoRecorderActivity::class.java)
            return intent
        }
    }
}
