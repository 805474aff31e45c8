/*
 * Records a square camera video while a beat plays, with a lyrics notepad in a bottom sheet that
 * slides over the waveform. The flow runs as follows. onViewCreated wires the sheet and buttons,
 * decodes the beat into waveform samples and starts playback. onResume opens the camera through
 * CameraRecorderBuilder, and onPause releases it. A start click disables editing and shows a
 * countdown dialog whose finish calls recorder.start. onRecordStart then starts the beat and
 * RecordingCountdownTimer, whose onFinish stops recording the same way the stop buttons do. The
 * recorder, previewView, isStarting and bottomSheet fields are shared by these callbacks.
 */
package com.zenratra.battleme.section.video.recorder

import android.Manifest
import android.graphics.PorterDuff
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quanolin.superpowered.AudioEngine
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zenratra.battleme.R
import com.zenratra.battleme.section.notepad.NotepadWithRhymesFragment
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.ui.view.ProgressCircleDialogFragment
import java.io.File
import kotlinx.android.synthetic.main.fragment_video_recorder_v2.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppInfo2
import unnamed.AudioConfig
import unnamed.AudioMixer
import com.daasuu.camerarecorder.LensFacing
import com.daasuu.camerarecorder.CameraRecorder
import com.daasuu.camerarecorder.CameraRecorderBuilder
import com.daasuu.camerarecorder.CameraRecordListener
import unnamed.DraftRepository
import unnamed.FfmpegAudioProcessor
import unnamed.Logger
import unnamed.NoOpSeekBarListener
import unnamed.PermissionHelper
import unnamed.TextUtils2
import unnamed.ThemeColorModeStore
import unnamed.ThemeColors
import unnamed.ToastHelper
import unnamed.UiUtils
import unnamed.UserSession
import unnamed.VideoRecorderViewModel
import unnamed.VoiceRecordingStore

class VideoRecorderFragment : BaseFragment() {
    /**
     * Built on first use of value, so viewModel must already be set in onCreate. It reads
     * availableTimeMs at that moment and ticks every 500 ms. The one instance is reused, and each
     * start counts the full length again.
     */
    private val countdownTimerHolder = lazy {
        RecordingCountdownTimer(viewModel.availableTimeMs, 500L)
    }
    /**
     * Null while the camera is closed. openCamera builds a new one each time, and releaseCamera
     * stops, releases and clears it.
     */
    private var recorder: CameraRecorder? = null

    private var previewView: GLSurfaceView? = null
    /**
     * Read only when openCamera builds the recorder. The switch button changes it, and the reopen
     * in onCameraThreadFinish applies it.
     */
    private var cameraFacing = LensFacing.FRONT
    /**
     * Created in onViewCreated and cleared in onDestroyView. It is handed to every startPlayback
     * call so that playback position drives the waveform.
     */
    private var playbackListener: AudioEngine.OnPlaybackUpdateListener? = null
    private var bottomSheet: BottomSheetBehavior<*>? = null

    lateinit var viewModel: VideoRecorderViewModel
    lateinit var uiHandler: Handler
    var notepadFragment: NotepadWithRhymesFragment? = null

    /**
     * True from a start click until the countdown dialog finishes and recorder.start has been
     * called.
     */
    private var isStarting = false
    /**
     * Counts the countdown as recording, so the stop buttons already show before the recorder
     * reports isRecording.
     */
    private val isRecording: Boolean
        get() = isStarting || recorder?.isRecording == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
        uiHandler = Handler(Looper.getMainLooper())
    }

    private fun initViewModel() {
        activity?.let {
            // Scoped to the activity, so every fragment of the same activity gets this same
            // ViewModel instance.
            viewModel = ViewModelProviders.of(it).get(VideoRecorderViewModel::class.java)
        }
    }

    override fun onPageHide() {
        super.onPageHide()
        viewModel.setHeadsetMonitoring(activity, false)
    }

    /**
     * Returns true only when it collapsed an expanded sheet. It returns false when the fragment is
     * not added, the sheet is null or the sheet is in any other state.
     */
    fun collapseNotepadIfExpanded(): Boolean =
        (isAdded && bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED).also {
            if (it) {
                bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

    override fun onPageShow(isNestedFragment: Boolean) {
        super.onPageShow(isNestedFragment)
        viewModel.setHeadsetMonitoring(activity, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_video_recorder_v2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the listener on the engine singleton so it no longer refers to this fragment's
        // views.
        playbackListener = null
        AudioEngine.getInstance().setPlaybackListener(null)
        bottomSheet = null
    }

    override fun onPause() {
        super.onPause()

        // forcePause stops playback whatever the play button shows. The camera is released each
        // pause and reopened in onResume.
        togglePlayback(false, true)
        releaseCamera()
        // Drops pending posts, such as the delayed preview after recording or a camera reopen, so
        // they cannot run while paused.
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    override fun onStart() {
        super.onStart()
        (activity as? BaseActivity)?.supportActionBar?.setShowHideAnimationEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        (activity as? BaseActivity)?.supportActionBar?.setShowHideAnimationEnabled(false)
    }

    override fun onPermissionResult(permission: String, isGranted: Boolean) {
        super.onPermissionResult(permission, isGranted)

        // onStartClicked and openCamera return early while a permission is being requested, so a
        // grant re-runs the step that was stopped.
        if (permission == Manifest.permission.CAMERA && isGranted) {
            openCamera()
        } else if (permission == Manifest.permission.RECORD_AUDIO && isGranted) {
            onStartClicked()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must exist before togglePlayback below passes it to startPlayback.
        playbackListener = createPlaybackListener()
        setupBottomSheet()
        prepareBeat()
        togglePlayback(playWholeBeat = true, forcePause = false)
    }

    private fun prepareBeat() {
        // The last reachable position is one below the media duration, so a duration of 180 gives
        // positions 0 to 179.
        viewWaveform.max = AudioConfig.getMediaDuration(viewModel.beatFile) - 1
        // Runs off the main thread. A failed conversion is only logged, and the decode is still
        // tried. If decoding throws, the coroutine ends and the waveform keeps no data.
        CoroutineScope(Dispatchers.Default).launch {
            convertBeatToWav(viewModel.beatFile, viewModel.workDir)
            val waveformSamples = try {
                getWaveformSamples(viewModel.workDir)
            } catch (ignored: Exception) {
                null
            } ?: return@launch
            setWaveformSamplesToView(waveformSamples)
        }
    }

    private fun setupBottomSheet() {
        // Starts collapsed, with a peek equal to the header height, and cannot be hidden.
        bottomSheet = BottomSheetBehavior.from(containerBottomNotepad).apply {
            state = BottomSheetBehavior.STATE_COLLAPSED
            peekHeight = UiUtils.getDimensionPixels(R.dimen.video_bottom_notepad_header_height)
            isHideable = false
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // slideOffset goes from 0 when collapsed to 1 when expanded. With a parent
                    // 1000 px tall and a waveform 200 px tall, the waveform moves down 800 × 0.5 =
                    // 400 px at half slide.
                    val parentView = containerWaveform?.parent as? View ?: return
                    val translationMax = parentView.height - containerWaveform.height
                    containerWaveform.translationY = translationMax * slideOffset

                    // Cross-fades the bottom-bar buttons out and the notepad-header buttons in as
                    // the sheet opens.
                    btnStop.alpha = slideOffset
                    btnStopBottom.alpha = 1 - slideOffset
                    btnStart.alpha = 1 - slideOffset
                    btnStartNotepad.alpha = slideOffset
                    viewBgCornersHeader.alpha = slideOffset

                    // Alpha only fades the buttons. Visibility still follows isRecording, so
                    // hidden buttons stay hidden during the slide.
                    updateRecordButtons()
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // Only the settled states change the hint. Dragging and settling states
                        // are ignored.
                        BottomSheetBehavior.STATE_EXPANDED -> showExpandedHint()
                        BottomSheetBehavior.STATE_COLLAPSED -> showCollapsedHint()
                    }
                }
            })
            showCollapsedHint()
        }

        ivPlayPause.setOnClickListener {
            togglePlayback(playWholeBeat = false, forcePause = false)
        }
        btnStart.setOnClickListener {
            onStartClicked()
        }
        btnStartNotepad.setOnClickListener {
            onStartClicked()
        }
        btnStop.setOnClickListener {
            onStopClicked()
        }
        btnStopBottom.setOnClickListener {
            onStopClicked()
        }
        viewWaveform.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Progress set by the playback listener does not feed back
                // into seekTo.
                if (fromUser && seekBar != null) {
                    viewModel.seekTo(progress)
                }
            }
        })
        containerSwipeHeader.setOnClickListener {
            // A tap expands the sheet from any state other than expanded.
            bottomSheet?.state = if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior.STATE_COLLAPSED
            } else {
                BottomSheetBehavior.STATE_EXPANDED
            }
        }
        ivSwitchCamera.setOnClickListener {
            // A disabled button marks a pending switch. onCameraThreadFinish sees it, re-enables
            // the button and reopens the camera with the new facing.
            it.animate().rotationBy(360f)
            it.isEnabled = false
            releaseCamera()
            // Selected means the back camera is in use, so the facing flips on each tap.
            cameraFacing = if (it.isSelected) LensFacing.FRONT else LensFacing.BACK
            it.isSelected = !it.isSelected
        }
        ivNotepadSwitchColorMode.setOnClickListener {
            toggleBackgroundTheme()
        }
        applyTheme(ThemeColorModeStore.getThemeColorMode())
    }

    private fun showCollapsedHint() {
        updateRecordButtons()
        ivNotepadExpandArrow.rotation = 0f
        tvNotepadExpand.setText(R.string.notepad_swipe_up_to_open)
    }

    private fun showExpandedHint() {
        updateRecordButtons()
        ivNotepadExpandArrow.rotation = 180f
        tvNotepadExpand.setText(R.string.notepad_swipe_down_to_minimize)
    }

    private fun toggleBackgroundTheme() {
        // Any mode other than LIGHT_BG switches to LIGHT_BG.
        val nextThemeColorMode = if (ThemeColorModeStore.getThemeColorMode() == ThemeColors.LIGHT_BG) {
            ThemeColors.DARK_BG
        } else {
            ThemeColors.LIGHT_BG
        }
        ThemeColorModeStore.setThemeColorMode(nextThemeColorMode)
        applyTheme(nextThemeColorMode)
    }

    private fun applyTheme(themeColorMode: ThemeColors) {
        // SRC_ATOP tints the header drawable with the theme color while keeping its shape.
        containerSwipeHeader.background.setColorFilter(UiUtils.getColor(themeColorMode.backgroundColor), PorterDuff.Mode.SRC_ATOP)
        viewBgCornersHeader.setBackgroundResource(themeColorMode.backgroundColor)
        viewBgCornersNotepad.setBackgroundResource(themeColorMode.backgroundColor)
        when (themeColorMode) {
            ThemeColors.LIGHT_BG -> {
                ivNotepadExpandArrow.setImageResource(R.drawable.ic_video_notepad_arrow_up_light)
                ivNotepadSwitchColorMode.setImageResource(R.drawable.ic_video_notepad_switch_color_mode)
            }
            else -> {
                ivNotepadExpandArrow.setImageResource(R.drawable.ic_video_notepad_arrow_up_dark)
                ivNotepadSwitchColorMode.setImageResource(R.drawable.ic_video_notepad_switch_color_mode_dark)
            }
        }
        // The notepad may not be attached yet, so onAttachFragment applies the theme again later.
        notepadFragment?.applyColorMode(themeColorMode)
    }

    private fun onStartClicked() {
        // Returns when the permission is being requested. onPermissionResult calls this again
        // after a grant.
        if (!PermissionHelper.requestRecordAudioPermission(fragment = this)) return

        // Counts as recording until the countdown dialog finishes and the recorder actually starts
        isStarting = true
        UiUtils.hideKeyboard(view)
        viewModel.stopPlayback()
        containerWaveform.isEnabled = false
        ivPlayPause.isEnabled = false
        viewWaveform.isEnabled = false
        notepadFragment?.setEditingEnabled(isEnabled = false, hideActions = true)
        ivSwitchCamera.visibility = View.INVISIBLE
        // The peek grows to sit above the bottom controls. With controls at y 1500 and a header of
        // 120 px, the peek is 1620.
        val basicBottomNotepadPeekHeight = containerBottomControls.y.toInt()
        containerBottomNotepad.setPadding(0, basicBottomNotepadPeekHeight, 0, 0)
        bottomSheet?.peekHeight = basicBottomNotepadPeekHeight + UiUtils.getDimensionPixels(R.dimen.video_bottom_notepad_header_height)
        // An empty or blank notepad collapses the sheet, and one with text expands it so the
        // lyrics can be read while recording.
        val prevSheetState = bottomSheet?.state
        bottomSheet?.state =
                if (notepadFragment?.getEditorText().isNullOrBlank())
                    BottomSheetBehavior.STATE_COLLAPSED
                else
                    BottomSheetBehavior.STATE_EXPANDED

        // Setting the state it already has fires no onStateChanged, so the hint and buttons are
        // refreshed here instead.
        if (prevSheetState == bottomSheet?.state) {
            when (prevSheetState) {
                BottomSheetBehavior.STATE_COLLAPSED -> showCollapsedHint()
                else -> showExpandedHint()
            }
        }

        // Removes any earlier take so the recorder writes a fresh file.
        viewModel.recordingFile.delete()
        val isHeadsetConnected = viewModel.isHeadsetConnected
        // Counts 4 with a headset, or 6 without one, along with the headset hint text and icon.
        ProgressCircleDialogFragment.show(
            childFragmentManager,
            if (isHeadsetConnected) 4 else 6,
            actionOnFinish = object : ProgressCircleDialogFragment.OnProgressFinishedListener() {
                override fun onFinished() {
                    // The dialog can finish after the fragment is detached, and then nothing is
                    // started.
                    if (!isAdded) return

                    recorder?.start(viewModel.recordingFile.absolutePath)
                    isStarting = false
                }
            },
            bottomText = if (isHeadsetConnected) null else TextUtils2.getString(R.string.use_headset),
            bottomIcon = if (isHeadsetConnected) 0 else R.drawable.ic_tooltip_user_headset_happy
        )
    }

    private fun onStopClicked() {
        // Restores the controls the start click disabled, and returns the peek and padding to
        // their idle sizes.
        recorder?.stop()
        btnStart.visibility = View.VISIBLE
        btnStartNotepad.visibility = View.INVISIBLE
        btnStop.visibility = View.INVISIBLE
        viewModel.stopPlayback()
        tvRecordingCountdown.visibility = View.INVISIBLE
        ivPlayPause.isEnabled = true
        viewWaveform.isEnabled = true
        containerBottomNotepad.setPadding(0, 0, 0, UiUtils.getDimensionPixels(R.dimen.video_container_waveform_height))
        bottomSheet?.peekHeight = UiUtils.getDimensionPixels(R.dimen.video_bottom_notepad_header_height)
        // A sheet that is already collapsed gets no state callback from the assignment below, so
        // its hint is refreshed directly.
        if (bottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            showCollapsedHint()
        }
        bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        notepadFragment?.setEditingEnabled(isEnabled = true)
        ivSwitchCamera.visibility = View.VISIBLE
    }

    private fun updateRecordButtons() {
        // Called from sheet callbacks that can run while the fragment is not added.
        if (!isAdded) return
        btnStop.visibility = if (isRecording) View.VISIBLE else View.INVISIBLE
        btnStopBottom.visibility = if (isRecording) View.VISIBLE else View.INVISIBLE
        btnStart.visibility = if (isRecording) View.INVISIBLE else View.VISIBLE
        btnStartNotepad.visibility = if (isRecording) View.INVISIBLE else View.VISIBLE
        viewBgCornersHeader.visibility = if (isRecording) View.INVISIBLE else View.VISIBLE
    }

    private suspend fun convertBeatToWav(beatFile: File, workDir: File) {
        withContext(Dispatchers.IO) {
            // A null or unsuccessful result is logged. Only errors whose text contains "space left
            // on device" also show a toast and log an exception.
            val res = FfmpegAudioProcessor(activity).resampleWav(beatFile, workDir, -1)
            if (res == null || !res.isSuccess) {
                val errorMessage = res?.errorMessage ?: "errorNull"
                Logger.logError("Audio: convertToWAV failed: $errorMessage")

                if (errorMessage.contains("space left on device")) {
                    if (isAdded) {
                        // The toast is posted to the UI thread because this block runs on the IO
                        // dispatcher.
                        activity?.runOnUiThread {
                            ToastHelper.showToast(
                                R.string.message_low_disk_space,
                                useLongDuration = false
                            )
                        }
                    }

                    val debugInfo = AppInfo2.buildDebugInfo("", "Low space", "")
                    Logger.logException(Exception(debugInfo))
                }
            }
        }
    }

    /**
     * Decodes the given file into a ShortArray of samples on the IO dispatcher. Exceptions reach
     * the caller.
     */
    suspend fun getWaveformSamples(workFile: File): ShortArray = withContext(Dispatchers.IO) {
        AudioMixer.decodeToPcm(workFile)
    }

    private suspend fun setWaveformSamplesToView(waveformSamples: ShortArray) {
        withContext(Dispatchers.IO) {
            // The view may be gone by the time decoding ends.
            if (!isAdded) return@withContext
            viewWaveform?.setData(waveformSamples)
        }
    }

    private fun openCamera() {
        // If the permission is being requested, onPermissionResult calls this again after a grant.
        if (!PermissionHelper.requestCameraPermission(fragment = this)) return

        // Makes a new GLSurfaceView because releaseCamera removed the previous one.
        createPreview()
        recorder = CameraRecorderBuilder(activity, previewView).apply {
            setAutoRotate(true)
            cameraRecordListener(object : CameraRecordListener {
                override fun onError(error: Exception) {
                    // Restores the start button and cancels the countdown so it cannot auto-stop a
                    // recording that failed.
                    Log.e("CameraRecorder", error.toString())
                    btnStart.visibility = View.VISIBLE
                    btnStop.visibility = View.INVISIBLE
                    countdownTimerHolder.value.cancel()
                }

                override fun onCameraThreadFinish() {
                    if (!isAdded) return

                    // A disabled switch button means a camera switch is pending. Otherwise the
                    // thread ended through a release, and the camera is not reopened.
                    val shouldReleaseCamera = ivSwitchCamera?.isEnabled == false

                    if (shouldReleaseCamera) {
                        // Reopening goes through uiHandler so it runs on the main looper. onPause
                        // can drop it with removeCallbacksAndMessages.
                        uiHandler.post {
                            ivSwitchCamera.isEnabled = true
                            openCamera()
                        }
                    }
                }

                override fun onRecordStart() {
                    ivPlayPause.isSelected = true
                    // The beat starts only once the recorder reports that recording began,
                    // together with the time-limit countdown.
                    viewModel.startPlayback(true, playbackListener)
                    countdownTimerHolder.value.start()
                }

                override fun onRecordComplete() {
                    btnStart.visibility = View.VISIBLE
                    btnStop.visibility = View.INVISIBLE
                    viewModel.stopPlayback()
                    ivPlayPause.isSelected = false
                    showCenterText()
                    // Stops the GL preview from rendering while the recorded take is handed off.
                    previewView?.onPause()

                    // The player reset, action bar reset and preview wait one second after the
                    // recording stops.
                    uiHandler.postDelayed({
                        // Runs one second after completion. A pause inside that second removes it
                        // through removeCallbacksAndMessages.
                        resetActionBar()

                        viewModel.resetPlayer()
                        viewModel.showPreviewIfRecorded()
                    }, 1000)
                    // Cancels the timer so its onFinish does not call onStopClicked again after a
                    // manual stop.
                    countdownTimerHolder.value.cancel()
                }

                override fun onGetFlashSupport(focused: Boolean) {

                }
            })
            // Both camera and video size are 600 × 600. The facing comes from cameraFacing as it
            // stands at build time.
            cameraSize(600, 600)
            videoSize(600, 600)
            lensFacing(cameraFacing)
        }.build()
    }

    /**
     * Install auto focus on tap
     */
    private fun createPreview() {
        // Clears any earlier preview so the container holds only the new surface.
        containerPreview.removeAllViews()
        previewView = GLSurfaceView(activity).apply {
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Only the first touch sets a focus point. Returning false leaves the event to
                    // other handlers.
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        recorder?.changeManualFocusPoint(event.x, event.y, v.width, v.height)
                    }
                    return false
                }
            })
        }
        containerPreview.addView(previewView)
    }

    private fun releaseCamera() {
        // Rendering stops before the recorder is stopped and released. The view is then removed,
        // and both references are cleared so openCamera starts fresh.
        previewView?.onPause()
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        if (previewView != null) {
            containerPreview.removeView(previewView)
        }
        previewView = null
    }

    private fun togglePlayback(playWholeBeat: Boolean, forcePause: Boolean) {
        // forcePause always stops playback. Otherwise the play button's selected state decides
        // between stopping and starting.
        if (forcePause || ivPlayPause.isSelected) {
            // When forcePause is false, the play button's selected state decides between stopping
            // and starting.
            viewModel.stopPlayback()
            ivPlayPause.isSelected = false
        } else {
            viewModel.startPlayback(playWholeBeat, playbackListener)
            ivPlayPause.isSelected = true
        }
    }


    private fun updateCountdown(millisUntilFinished: Long) {
        // The text updates on every tick, but it becomes visible only once the recorder reports
        // that it is recording.
        tvRecordingCountdown.text = viewModel.formatTime(millisUntilFinished)
        if (recorder?.isRecording == true) {
            tvRecordingCountdown.visibility = View.VISIBLE
        }
    }

    /**
     * The engine callback is moved to the UI thread. The waveform progress takes the seconds
     * value, and total is not used.
     */
    private fun createPlaybackListener() = object : AudioEngine.OnPlaybackUpdateListener {
        override fun onPositionChanged(seconds: Int, total: Int) {
            activity?.runOnUiThread {
                viewWaveform?.progress = seconds
            }
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is NotepadWithRhymesFragment) {
            // Every save request is reported as handled by returning true. Lyrics that are empty
            // or arrive while the fragment is not added are dropped in saveLyricsDraft.
            childFragment.setSaveCallback(object : NotepadWithRhymesFragment.SaveHandler {
                override fun handleSave(lyrics: String?): Boolean {
                    saveLyricsDraft(lyrics)
                    return true
                }
            })
            // Runs only if the child already has a view, and then applies the stored theme after
            // that view's pending layout.
            childFragment.view?.post {
                applyTheme(ThemeColorModeStore.getThemeColorMode())
            }
            notepadFragment = childFragment
        }
    }

    private fun saveLyricsDraft(lyrics: String?) {
        // Null or empty lyrics are not saved.
        if (!isAdded || lyrics.isNullOrEmpty()) return

        val voiceRecording = VoiceRecordingStore.currentRecording
        // Reuses the current recording's draft, or creates a new one for the signed-in user.
        val draftBeat = VoiceRecordingStore.currentRecording.draft
            ?: DraftItem(UserSession.getUserId())
        draftBeat.lyrics = lyrics
        draftBeat.isVideo = true
        VoiceRecordingStore.currentRecording.lyrics = lyrics

        // The draft is marked as video and takes the current beat's id and name before being
        // saved. It is then stored back on the recording so later saves update it.
        draftBeat.beatId = VoiceRecordingStore.currentRecording.beatId
        draftBeat.beatName = VoiceRecordingStore.currentRecording.beatName
        DraftRepository.getInstance().saveDraft(draftBeat)
        voiceRecording.draft = draftBeat
    }

    /**
     * Ticks update the on-screen countdown. Reaching zero stops the recording.
     */
    private inner class RecordingCountdownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            updateCountdown(millisUntilFinished)
        }

        override fun onFinish() {
            Logger.logDebug("countdown onFinish")
            // Time running out stops the recording through the same path as the stop buttons.
            onStopClicked()
        }
    }
}
