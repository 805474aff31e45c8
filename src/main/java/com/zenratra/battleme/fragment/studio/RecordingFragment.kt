/*
 * Runs the studio recording screen: it previews the beat, records the voice in one or more
 * segments against a time limit, and hands the result to the mixing screen. State moves through
 * RecordingState, and setRecordingState redraws every control from it. A start goes through
 * prepareAndStartRecording to startRecording, which creates a new voice file and then either
 * launches RecordingService or initialises the shared AudioEngine and records after a countdown
 * dialog. Each stop, whether it comes from the engine's onRecordFinished or the service's result
 * receiver, lands in handleRecorderStopped, which acts on the stopReason set beforehand.
 * finishRecording checks the total recorded length and either discards the take or concatenates
 * the segments and opens mixing.
 */
package com.zenratra.battleme.fragment.studio

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.section.notepad.NotepadWithRhymesFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.record.RecordRequest
import com.zenratra.battleme.v2.model.rest.request.BeatMetricsRequest
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.service.RecordingService
import com.zenratra.battleme.v2.ui.activity.section.MixingActivity
import com.zenratra.battleme.v2.ui.view.ProgressCircleDialogFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.max
import kotlinx.android.synthetic.main.fragment_notepad.*
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker3
import unnamed.AppInfo2
import unnamed.AudioConfig
import com.quanolin.superpowered.AudioEngine
import com.quanolin.superpowered.AudioPlayerListener
import unnamed.BeatFileCache
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DraftRepository
import unnamed.HeadsetMonitor
import unnamed.Logger
import unnamed.NetworkUtil
import unnamed.PermissionHelper
import unnamed.PlaybackManager
import unnamed.PurchaseSection
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.UiUtils
import unnamed.ToastHelper
import unnamed.VoiceRecordingStore
import unnamed.WavNormalizeTask

/**
 * Recording screen with a lyrics notepad. It has two recording paths: when
 * AudioConfig.isUseForRecordingEnabled() is true the audio engine records, otherwise
 * RecordingService records while the engine plays the beat.
 */
class RecordingFragment : BillingFragment() {
    /**
     * Read once, when the fragment is constructed; it is only used for logging in openMixing.
     */
    private val isCallToBattle = VoiceRecordingStore.currentRecording.isCallToBattle
    /**
     * Saved to and restored from the instance state bundle, so a recreated fragment redraws the
     * same controls.
     */
    private var recordingState: RecordingState = RecordingState.INIT
    /**
     * Absolute path of the voice file for the current segment; a new one is created on every
     * startRecording call.
     */
    private var recordPath: String? = null
    private var resultReceiver: ResultReceiver? = null
    /**
     * Used for general main-thread posts; its queue is cleared in onStop, onDestroyView and
     * finishRecording, which drops any pending UI work.
     */
    private val primaryHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Only carries the delayed resetActionBar from resetRecording, and its queue is cleared in
     * onPause.
     */
    private val secondaryHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Drives the 100 ms seek bar sync loop, so clearing it in onStop or scheduleSeekBarSync(true)
     * stops that loop.
     */
    private val tertiaryHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Duration of engine player 0 in milliseconds, taken when the players are prepared and copied
     * to the seek bar maximum by updateSeekBar.
     */
    private var seekBarMax: Long = 0
    private var progressAnimator: ValueAnimator? = null
    /**
     * Built for the service path only and sent again with the stop intent, so the service gets the
     * same request object it was started with.
     */
    private var recordRequest: RecordRequest? = null
    private var countdownTimer: CountDownTimer? = null
    /**
     * Set before a stop is requested; handleRecorderStopped reads it to decide whether to pause,
     * ignore the stop or finish.
     */
    private var stopReason: StopReason = StopReason.NONE

    /**
     * elapsedRealtime at the start of the current timed segment, or 0 while no segment is being
     * timed. expectedDuration is the total wall-clock recording time in ms and is checked against
     * the real file length in finishRecording.
     */
    private var recordStartTime = 0L
    private var expectedDuration = 0

    /**
     * Recording limit in milliseconds; it drives the countdown and the progress bar and is
     * replaced by 90000 after a successful trial purchase.
     */
    private var maxTrackDuration = SettingsManager.getPollIntervalMillis()

    /**
     * Formats millisecond counts as elapsed minutes and seconds; UTC keeps the local offset out,
     * so 90000 shows as 01:30.
     */
    private val timeFormat = SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Created in onViewCreated, registered in onResume and unregistered in onPause; its
     * isConnected picks the volume and the countdown length.
     */
    private var headsetDetector: HeadsetMonitor? = null
    /**
     * Set in prepareAndStartRecording, 1 with a headset and 0.7 without, and applied to player 0
     * when engine recording starts.
     */
    private var volume = 1f
    private val draft: DraftItem? = VoiceRecordingStore.currentRecording.draft

    /**
     * Keeps the beat metrics call to at most one per fragment instance; it is not saved, so a
     * recreated fragment may send it again.
     */
    private var beatMetricsSent = false

    /**
     * Set when the child notepad attaches and cleared in onDestroyView, so every use goes through
     * a null-safe call.
     */
    private var notepadFragment: NotepadWithRhymesFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The layout's views are reached through the synthetic properties imported from
        // fragment_notepad.
        return inflater.inflate(R.layout.fragment_notepad, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stop playback if it was on
        PlaybackManager.pause()

        Logger.info("Trying to record with beat: ${VoiceRecordingStore.currentRecording.beatOriginalPath} | ${VoiceRecordingStore.currentRecording.beatName} | ${VoiceRecordingStore.currentRecording.beatId}")


        // Recorded files are wiped only on a fresh start; on recreation they are kept because the
        // restored state refers to them.
        if (savedInstanceState == null) {
            VoiceRecordingStore.deleteAllFiles()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setRecordingState below so that the restored state, not INIT, is drawn.
        restoreState(savedInstanceState)

        headsetDetector = HeadsetMonitor()

        setRecordingState(recordingState)
        // The inner OR is false only when the recording is both onboarding and
        // karaoke-after-registration, so the auto-start is skipped only in that case or when the
        // microphone permission is missing.
        if (recordingState == RecordingState.INIT && ((!VoiceRecordingStore.currentRecording.isOnboarding) || !VoiceRecordingStore.currentRecording.isKaraokeAfterRegistration) && PermissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            showCenterText()

            // The beat starts 500 ms later, and only if the fragment is still attached by then.
            primaryHandler.postDelayed({
                if (isAdded) {
                    resetActionBar()
                    setBeatPlaying(true)
                }
            }, 500)
        }

        // The studio-changed dialog is shown only when this call returns true.
        if (BattleMeApplication.updateAudioStudioChangedFlag(false)) {
            showStudioChangedDialog()
        }

        containerBeatPlayPause.setOnClickListener(clickListener)
        containerRecordResumePause.setOnClickListener(clickListener)
        containerRestart.setOnClickListener(clickListener)
        containerNext.setOnClickListener(clickListener)
        tvGetPremium.setOnClickListener(clickListener)

        seekBarPlayback.setOnSeekBarChangeListener(PlaybackSeekBarListener())

        if (VoiceRecordingStore.currentRecording.isOnboarding) {
            tvBeatPlayPause.setText(R.string.recording_play_beat)
        } else {
            tvBeatPlayPause.text = VoiceRecordingStore.currentRecording.beatName
            tvBeatPlayPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_icon_note, 0, 0, 0)
        }

        // Extra time a premium purchase offers; the format keeps a decimal only for partial
        // minutes, so 90 % 60 = 30 picks "%.1f" and 90 / 60f prints "1.5".
        val extraTimeSec = 90
        val extraTimeInMinutesStr = TextUtils2.format(if (extraTimeSec % 60 == 0) "%.0f" else "%.1f", extraTimeSec / 60f)
        tvGetPremium.text = TextUtils2.getStringFormatted(R.string.record_longer_with_premium, extraTimeInMinutesStr)
    }

    override fun onStart() {
        super.onStart()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Files left at these two paths are deleted every time the fragment starts.
        File(AppInfo2.eWavPath).delete()
        File(AppInfo2.ecWavPath).delete()
    }

    override fun onStop() {
        super.onStop()

        Logger.debug("onStop")

        // Stops pending main-thread work and the seek bar loop while the fragment is not visible.
        primaryHandler.removeCallbacksAndMessages(null)
        tertiaryHandler.removeCallbacksAndMessages(null)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        // Paired with the false call in onPause so the active time on this screen is measured
        // between resume and pause.
        AnalyticsTracker3.trackActiveEvent("time.active.studio.notepad", true)

        headsetDetector?.register(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        primaryHandler.removeCallbacksAndMessages(null)
        resultReceiver = null

        // The child notepad goes with the view, so the reference is dropped to keep the methods
        // below from touching it.
        notepadFragment = null

        with(progressAnimator) {
            this?.cancel()
            this?.removeAllUpdateListeners()
        }
        progressAnimator = null
    }

    override fun onPause() {
        headsetDetector?.unregister(activity)

        super.onPause()

        AnalyticsTracker3.trackActiveEvent("time.active.studio.notepad", false)

        // Drops the delayed resetActionBar queued by resetRecording.
        secondaryHandler.removeCallbacksAndMessages(null)


        when (recordingState) {
            RecordingState.RECORDING -> {
                //Stop recording copy in Superpowered
                if (AudioConfig.isUseForRecordingEnabled()) {
                    toggleRecording(false)
                }
                //Stop recording using standard Android tools
                else {
                    resetRecording()
                }
            }

            RecordingState.INIT -> {
                // Stops the beat preview and redraws the INIT controls.
                AudioEngine.getInstance().stop()
                // Reset state
                setRecordingState(RecordingState.INIT)
            }

            else -> {}
        }

        // Runs on every pause, whatever the state.
        saveLyricsToDraft()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    /**
     * Compares the clicked view with the synthetic views; Next does not finish at once but goes
     * through requestStop.
     */
    private val clickListener = View.OnClickListener {
        when (it) {
            containerBeatPlayPause -> toggleBeatPlayback()
            containerRecordResumePause -> onRecordResumePausePressed()
            containerRestart -> onRestartPressed()
            containerNext -> requestStop()
            tvGetPremium -> PurchaseBottomDialogFragment.showForSection(childFragmentManager, PurchaseSection.EXTRA_TIME)
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (childFragment is NotepadWithRhymesFragment) {
            // Loads the draft's lyrics into the notepad, and the notepad's save action stores them
            // back through saveLyricsToDraft.
            childFragment.setLyrics(draft?.lyrics)
            childFragment.setSaveCallback {
                saveLyricsToDraft()
                true
            }

            notepadFragment = childFragment
        }
    }

    private fun openMixing() {
        // Mark the beat as recorded
        VoiceRecordingStore.currentRecording.isRecorded = true
        VoiceRecordingStore.currentRecording.startOffsetBeatMs = AppInfo2.eventTimeB
        Logger.debug("RecordingFragment beatOriginalPath = ${VoiceRecordingStore.currentRecording.beatOriginalPath}")
        Logger.debug("RecordingFragment beatHash = ${VoiceRecordingStore.currentRecording.beatHash}")
        Logger.debug("RecordingFragment beatName = ${VoiceRecordingStore.currentRecording.beatName}")
        Logger.debug("RecordingFragment beatId = ${VoiceRecordingStore.currentRecording.beatId}")
        Logger.debug("showMixingFragment isCallToBattle = $isCallToBattle")

        // The same trimmed lyrics go to the draft and, when nothing has been set before, to the
        // track description; the draft is only changed in memory here and saveDraft is not called.
        val lyrics = notepadFragment?.getEditorText()?.trim()?.toString()

        draft?.apply {
            this.lyrics = lyrics
            beatId = VoiceRecordingStore.currentRecording.beatId
            beatName = VoiceRecordingStore.currentRecording.beatName
        }

        if (lyrics != null && lyrics.isNotEmpty() && VoiceRecordingStore.currentRecording.trackDescription == null) {
            VoiceRecordingStore.currentRecording.trackDescription = lyrics
        }

        showCenterText()
        // Every voice segment from index 0 is concatenated into d1WavPath on a single background
        // thread before mixing opens.
        val voiceFiles = VoiceRecordingStore.listVoiceFiles(0)
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(object : WavNormalizeTask(concatOutputFile = File(AppInfo2.d1WavPath), inputFiles = *voiceFiles) {
            // The mixing screen is started through the main-thread handler; if the fragment has
            // already detached, activity is null and nothing starts.
            override fun onProgress(progress: Double) {
                resetActionBar()
                primaryHandler.post {
                    BattleMeIntent.startIntent(activity, MixingActivity.createIntent(activity ?: return@post))
                }
            }
        })
        // shutdown lets the queued task run to completion and then ends the thread.
        executor.shutdown()
    }

    /**
     * Checks that the beat is usable, sends metrics once, and starts a new segment; it returns
     * false when the beat path is empty or its hash check fails.
     */
    private fun prepareAndStartRecording(): Boolean {
        val headsetPlugged = headsetDetector?.isConnected ?: false
        Logger.info("preRecordingPressed: used headset: $headsetPlugged")

        // Without a headset the beat plays at 0.7 so less of it reaches the microphone recording.
        volume = if (headsetPlugged) 1f else 0.7f

        val beatPath = VoiceRecordingStore.currentRecording.beatOriginalPath
        if (beatPath.isEmpty()) {
            ToastHelper.showToast(R.string.choose_beat)
            return false
        }

        val hash = VoiceRecordingStore.currentRecording.beatHash
        val beatId = VoiceRecordingStore.currentRecording.beatId
        // A beat whose hash check fails ends the whole activity, whether the alert is confirmed or
        // cancelled.
        if (!BeatFileCache.isHashValid(hash, File(beatPath))) {
            DialogHelper.showResAlertSimple(activity, R.string.warn_message_beat_corrupted, android.R.string.ok, object : DialogCallback() {
                override fun onConfirmed(isChecked: Boolean) {
                    activity?.finish()
                }

                override fun onCanceled() {
                    activity?.finish()
                }
            })
            return false
        }

        // The flag is set before the beat-id check, so custom or onboarding beats also use up the
        // single attempt; when offline nothing is set and a later start tries again.
        if (!beatMetricsSent && NetworkUtil.isConnected) {
            beatMetricsSent = true

            if (!BeatFileCache.isCustomBeatId(beatId) && !VoiceRecordingStore.currentRecording.isOnboarding) {
                WebApiManager.getApi().setBeatMetrics(beatId, BeatMetricsRequest(BeatMetricsRequest.State.MIC), BeatMetricsCallback())
            }
        }

        AppInfo2.eventTimeB = 0
        Logger.info("Notepad: start recording")
        startRecording()

        return true
    }

    /**
     * true starts or resumes recording and false pauses it. A start from INIT or RECORDED, or with
     * the engine stopped, begins from scratch with a new segment.
     */
    private fun toggleRecording(isPlaying: Boolean) {
        if (!isAdded) return
        // Without microphone permission the call stops here.
        if (!PermissionHelper.requestRecordAudioPermission(fragment = this)) {
            return
        }

        if (isPlaying) {
            // Not started yet or already finished: start from scratch
            if (recordingState == RecordingState.INIT || recordingState == RecordingState.RECORDED) {
                prepareAndStartRecording()
                return
            }

            // Engine not running: start from scratch
            if (!AudioEngine.getInstance().isRunning) {
                prepareAndStartRecording()
                return
            }
        }

        if (isPlaying) {
            stopReason = StopReason.NONE
            setRecordingState(RecordingState.RECORDING)

            // Resume on the engine path waits for the countdown dialog before the timer restarts.
            // This fragment calls setPlaying(true) when resuming and setPlaying(false) when pausing
            // or stopping.
            if (AudioConfig.isUseForRecordingEnabled()) {
                val headsetPlugged = headsetDetector?.isConnected ?: false
                ProgressCircleDialogFragment.show(childFragmentManager, if (headsetPlugged) 4 else 6,
                        bottomText = if (!headsetPlugged) TextUtils2.getString(R.string.use_headset) else null,
                        bottomIcon = if (headsetPlugged) 0 else R.drawable.ic_tooltip_user_headset_happy,
                        actionOnFinish = object : ProgressCircleDialogFragment.OnProgressFinishedListener() {
                            override fun onFinished() {
                                resetActionBar()
                                recordStartTime = SystemClock.elapsedRealtime()
                                startCountdownTimer()

                                AudioEngine.getInstance().setPlaying(true)
                            }
                        })
            } else {
                // On the service path a resume records a new segment file through a full start.
                prepareAndStartRecording()
            }
        } else {
            // Adds the finished stretch to expectedDuration; with recordStartTime 10000 and now
            // 14500 it adds 4500 ms. Zeroing recordStartTime keeps handleRecorderStopped from
            // counting it again.
            expectedDuration += (SystemClock.elapsedRealtime() - recordStartTime).toInt()
            recordStartTime = 0

            if (AudioConfig.isUseForRecordingEnabled()) {
                VoiceRecordingStore.currentRecording.numberOfPausesWhileRecording++

                cancelCountdown()
                AudioEngine.getInstance().setPlaying(false)
            } else {
                // On the service path a pause goes through requestStop, which sets BY_USER, so
                // when the service reports back handleRecorderStopped calls finishRecording.
                requestStop()
            }

            setRecordingState(RecordingState.RECORDING_PAUSED)
        }
    }

    fun onRecordResumePausePressed() {
        // Only RECORDING leads to a pause; every other state starts or resumes.
        toggleRecording(recordingState == RecordingState.INIT || recordingState == RecordingState.RECORDING_PAUSED || recordingState == RecordingState.RECORDED)
    }

    fun onRestartPressed() {
        resetRecording()
    }

    /**
     * Discards the whole take and returns to INIT.
     */
    private fun resetRecording() {
        VoiceRecordingStore.currentRecording.numberOfPausesWhileRecording = 0
        // RESTART makes handleRecorderStopped ignore the stop callback that may follow, so a
        // discarded take never reaches finishRecording.
        stopRecordingProcedure(StopReason.RESTART)

        AudioEngine.getInstance().stop()
        VoiceRecordingStore.resetRecording()

        seekBarPlayback.progress = 0
        setRecordingState(RecordingState.INIT)


        // The UI reset waits one main-thread turn and is skipped when the fragment has detached;
        // resetActionBar follows 500 ms later.
        primaryHandler.post {
            if (!isAdded) return@post

            showCenterText()

            secondaryHandler.postDelayed({
                resetActionBar()
            }, 500)
        }
    }

    /**
     * Decides from the total recorded length whether the take goes to mixing or is thrown away;
     * recorded is true on every call in this class.
     */
    private fun finishRecording(recorded: Boolean) {
        setRecordingState(RecordingState.RECORDED)

        if (!isAdded) return

        // Cancels pending posts such as an auto-start of the beat, so they cannot run after the
        // outcome below.
        primaryHandler.removeCallbacksAndMessages(null)

        Logger.debug(" stop  afterRecording beforeCheck")

        val file = File(recordPath.orEmpty())

        // The total length of all voice files is compared in ms with expectedDuration.
        val recordingDuration = VoiceRecordingStore.getVoiceFilesSize()
        var message = "afterRecording: recorded duration: $recordingDuration , expected: $expectedDuration"
        Logger.info(message)

        when {
            // The sanity checks only log, and only for takes over 3 s. With expected 6000 a real
            // length above 8000 logs "slow"; with expected 6000 and real 4000, 6000 is above 4000
            // × 4 / 3 = 5333, so it logs "fast".
            recordingDuration > expectedDuration * 4.0f / 3 && expectedDuration > 3000 -> {
                message = AppInfo2.buildDebugInfo("", message, "slow, fsize=" + file.length())
                Logger.error(Exception(message), message)
            }

            expectedDuration > recordingDuration * 4.0f / 3 && expectedDuration > 3000 -> {
                message = AppInfo2.buildDebugInfo("", message, "fast")
                Logger.error(Exception(message), message)
            }
        }


        when {
            // Under 500 ms counts as nothing recorded and under 3000 ms as too short; both reset
            // the take. Only 3000 ms or more with recorded true goes to mixing.
            recordingDuration < 500 -> {
                ToastHelper.showToast(R.string.not_recorded)
                resetRecording()
            }

            recordingDuration < 3000 -> {
                ToastHelper.showToast(R.string.record_too_small)
                resetRecording()
            }

            recorded -> {
                AudioEngine.getInstance().stop()
                openMixing()
            }

            else -> {
                ToastHelper.showToast(R.string.not_recorded)
                resetRecording()
            }
        }

        resetActionBar()
    }

    /**
     * Finishes at once when already RECORDED, when the service path is paused (its segment has
     * already stopped), or when the engine is not running; otherwise it asks the recorder to stop
     * and finishes later through handleRecorderStopped.
     */
    private fun requestStop() {
        var shouldStopImmediately = recordingState == RecordingState.RECORDED
        if (!AudioConfig.isUseForRecordingEnabled() && recordingState == RecordingState.RECORDING_PAUSED) {
            shouldStopImmediately = true
        }

        if (shouldStopImmediately || !AudioEngine.getInstance().isRunning) {
            finishRecording(true)
        } else {
            stopRecordingProcedure(StopReason.BY_USER)
        }
    }

    /**
     * Stores the reason before anything stops, because the stop callbacks read it. Countdown
     * cancel and engine reset run in every state.
     */
    private fun stopRecordingProcedure(reason: StopReason) {
        stopReason = reason

        // showCenterText is used only mid-take while the engine is running.
        if (recordingState != RecordingState.INIT && recordingState != RecordingState.RECORDED) {
            if (AudioEngine.getInstance().isRunning) {
                showCenterText()
            }
        }

        if (recordingState == RecordingState.RECORDING) {
            Logger.debug("stop stopRecordingProcedure ")
            if (!AudioConfig.isUseForRecordingEnabled()) {
                // The service is told to stop only while RECORDING, using the same RecordRequest
                // it was launched with, and the beat playback is paused with it.
                val intent = Intent(activity, RecordingService::class.java)
                intent.action = "co.raptech.studios.battleme.android.action.STOP_RECORDING"
                intent.putExtra("co.raptech.studios.battleme.android.extra.RECORD_REQUEST", recordRequest)
                activity?.startService(intent)

                AudioEngine.getInstance().setPlaying(false)
            }
        }

        cancelCountdown()

        AudioEngine.getInstance().reset()
    }

    /**
     * Does nothing while the engine is stopped; the maximum is rewritten only when it has changed,
     * and progress is player 0's position.
     */
    private fun updateSeekBar() {
        if (!AudioEngine.getInstance().isRunning) return

        seekBarPlayback.let { bar ->
            if (bar.max.toLong() != seekBarMax) {
                bar.max = seekBarMax.toInt()
            }
            bar.progress = AudioEngine.getInstance().getPosition(0).toInt()
        }
    }

    /**
     * Every call first clears the pending tick so only one loop runs; with forceDisabled the loop
     * just stops, otherwise it syncs now and again every 100 ms.
     */
    private fun scheduleSeekBarSync(forceDisabled: Boolean = false) {
        tertiaryHandler.removeCallbacksAndMessages(null)
        if (!forceDisabled) {
            updateSeekBar()
            tertiaryHandler.postDelayed({
                scheduleSeekBarSync()
            }, 100)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setRecordingState(state: RecordingState = recordingState) {
        if (!isAdded) return

        Logger.debug("updateState $state")
        recordingState = state

        val action = Runnable {
            if (!isAdded) return@Runnable

            // beatPlay
            containerBeatPlayPause.isVisible = recordingState == RecordingState.INIT
            ivBeatPlayPause.isSelected = AudioEngine.getInstance().isPlaying

            // restart
            containerRestart.isVisible = recordingState != RecordingState.INIT

            // pause/stop
            containerRecordResumePause.isVisible = (recordingState != RecordingState.RECORDED
                    && recordingState != RecordingState.RECORDING_PAUSED) || hasTimeLeft()
            tvGetPremium.isVisible = false
            // When the limit is used up, premium and onboarding users see the limit over itself,
            // while others see it over 01:30 plus the premium offer.
            if ((recordingState == RecordingState.RECORDED
                            || recordingState == RecordingState.RECORDING_PAUSED) && !hasTimeLeft()) {
                val extraStr: String
                if (SettingsManager.isPremium() || VoiceRecordingStore.currentRecording.isOnboarding) {
                    extraStr = timeFormat.format(maxTrackDuration)
                } else {
                    tvGetPremium.isVisible = true
                    extraStr = timeFormat.format(90000L)
                }
                tvTrackCurrentTime.text = "${timeFormat.format(maxTrackDuration)} / $extraStr"
            }
            ivRecordResumePause.isSelected = recordingState == RecordingState.RECORDING
            // Labels: RECORDING shows pause, INIT in onboarding shows record, any other non-INIT
            // state shows resume, and plain INIT shows start.
            tvRecordResumePause.setText(when {
                recordingState == RecordingState.RECORDING -> R.string.pause
                recordingState == RecordingState.INIT && VoiceRecordingStore.currentRecording.isOnboarding -> R.string.record
                recordingState != RecordingState.INIT -> R.string.resume
                else -> R.string.start
            })

            // next
            if (recordingState == RecordingState.INIT) {
                containerNext.isVisible = false
                containerNextDisabled.isVisible = true

                // The disabled Next placeholder fades to 0.3 alpha one second after INIT is drawn;
                // outside INIT it is only made invisible, so it keeps its layout space.
                containerNextDisabled.postDelayed({ containerNextDisabled?.alpha = 0.3f }, 1000)
            } else {
                containerNext.isVisible = true
                containerNextDisabled.isInvisible = true
            }

            // currentTime
            tvTrackCurrentTime.isVisible = recordingState != RecordingState.INIT

            // True only while RECORDING, so notepad editing is locked during recording and
            // unlocked in every other state.
            val needDisableMicInRecording = recordingState != RecordingState.INIT &&
                    recordingState != RecordingState.RECORDED &&
                    recordingState != RecordingState.RECORDING_PAUSED
            setMicVisibility(needDisableMicInRecording)
            notepadFragment?.setEditingEnabled(!needDisableMicInRecording)
            if (recordingState == RecordingState.INIT) {
                progressTrackTime.progress = 0
            }

            // seekBar
            seekBarPlayback.isInvisible = if (recordingState != RecordingState.INIT) {
                scheduleSeekBarSync(true)
                true
            } else {
                false
            }
        }

        // UI work runs directly on the main thread and is posted from any other thread, so engine
        // callbacks can call this method.
        if (UiUtils.isMainThread()) {
            action.run()
        } else {
            primaryHandler.post(action)
        }
    }

    /**
     * The mic icon changes only when a notepad exists and its text is shorter than 5 characters;
     * otherwise it is left as it is.
     */
    private fun setMicVisibility(visible: Boolean) {
        val text = notepadFragment?.getEditorText()
        if (text != null && text.length < 5) {
            ivMic.isVisible = visible
        }
    }

    /**
     * Common end point for both recorders; it runs on the main thread because it is posted or
     * delivered on the main looper.
     */
    private fun handleRecorderStopped(recorded: Boolean) {
        resetActionBar()

        // Add the time recorded since the last start
        if (recordStartTime > 0) {
            expectedDuration += (SystemClock.elapsedRealtime() - recordStartTime).toInt()
        }

        when (stopReason) {
            StopReason.PAUSE -> toggleRecording(false)
            StopReason.RESTART -> {
            }
            StopReason.BY_USER -> finishRecording(recorded)
            else -> {
                // A stop with no recorded reason ends an onboarding take at once, while other
                // takes are left RECORDED so the user can resume, restart or go next.
                if (VoiceRecordingStore.currentRecording.isOnboarding) {
                    finishRecording(recorded)
                } else {
                    setRecordingState(RecordingState.RECORDED)
                }
            }
        }
    }

    /**
     * Shows an already recorded amount: with a limit of 90000 and 30000 recorded the bar max
     * becomes 89000, progress 30000 and the text 01:00 left.
     */
    private fun updateProgressDisplay(recorded: Long) {
        val maxTrackDurationInt = maxTrackDuration.toInt()

        progressTrackTime.max = maxTrackDurationInt - 1000
        progressTrackTime.progress = recorded.toInt()
        tvTrackCurrentTime.text = timeFormat.format(maxTrackDurationInt - recorded)
    }

    /**
     * Takes the countdown's remaining ms; with a limit of 90000 and 60000 remaining the bar shows
     * 30000 elapsed and the text shows 01:00.
     */
    private fun updateTrackProgress(value: Long) {
        val recording = (maxTrackDuration - value).toInt()
        val progressTime: String = timeFormat.format(value)

        // Countdown ticks are turned into UI updates on the main thread, and updates are skipped
        // after detach.
        primaryHandler.post {
            if (!isAdded) return@post
            progressTrackTime.progress = recording
            tvTrackCurrentTime.text = progressTime
        }
    }

    private fun setBeatPlaying(playing: Boolean) {
        if (!PermissionHelper.requestRecordAudioPermission(fragment = this)) {
            return
        }

        // Replaces the onboarding "play beat" label with the beat name once the beat is used.
        tvBeatPlayPause.text = VoiceRecordingStore.currentRecording.beatName
        tvBeatPlayPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_icon_note, 0, 0, 0)


        // The icon's selected flag is what toggleBeatPlayback reads as the current playing state.
        ivBeatPlayPause.isSelected = playing
        if (playing) {
            playBeat(false)
        } else {
            AudioEngine.getInstance().setPlaying(false)
        }

        // Beat preview always happens in INIT, so the controls are redrawn for it.
        setRecordingState(RecordingState.INIT)
    }

    private fun toggleBeatPlayback() {
        setBeatPlaying(!ivBeatPlayPause.isSelected)
    }

    /**
     * Counts down what is left of the limit from the bar's progress, ticking every 100 ms; with a
     * limit of 90000 and progress 30000 it runs 60000 ms.
     */
    private fun startCountdownTimer() {
        Logger.debug("countdown create")

        val millisInFuture = maxTrackDuration
        // The 100 ms floor keeps the timer length positive when progress is already at or past the
        // limit.
        val remainingTime = max(millisInFuture - progressTrackTime.progress, 100L)

        countdownTimer = object : CountDownTimer(remainingTime, 100) {
            override fun onTick(millisUntilFinished: Long) = updateTrackProgress(millisUntilFinished)

            override fun onFinish() {
                Logger.debug("countdown onFinish")

                // When the time runs out the take is paused, not finished.
                toggleRecording(false)
            }

        }.start()
    }

    /**
     * Loads and prepares the beat when the engine is stopped, in which case playback starts from
     * the listener's onPlayersPrepared; otherwise it only sets playing to the argument. The seek
     * bar sync always starts.
     */
    private fun playBeat(startRecordingAfterPlay: Boolean) {
        if (!isAdded || !PermissionHelper.requestRecordAudioPermission(fragment = this)) {
            return
        }

        //Load beat
        if (!AudioEngine.getInstance().isRunning) {
            val beatLoadParams = AudioConfig.getRecordingParamsFor(true)

            // initRecorder passes true where this call passes false in the seventh argument.
            AudioEngine.getInstance().init(
                    beatLoadParams.first.toInt(),
                    beatLoadParams.second.toInt(),
                    AudioConfig.getSuperpoweredPresetId(),
                    AudioConfig.getSuperpoweredNumBuffersIo(),
                    AudioConfig.getChannelCount(), 1, false, true, -1
            )

            // Start loading of all components
            AudioEngine.getInstance().setListener(RecordingEngineListener(false))
            AudioEngine.getInstance().loadFile(File(VoiceRecordingStore.currentRecording.beatOriginalPath))
        } else {
            AudioEngine.getInstance().setPlaying(startRecordingAfterPlay)
        }
        scheduleSeekBarSync()

    }

    /**
     * Re-initialises the engine for engine-path recording; it is skipped on the service path or
     * without microphone permission.
     */
    private fun initRecorder() {
        if (!AudioConfig.isUseForRecordingEnabled()) return
        if (!PermissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO)) return

        // Stops the engine first so the new init starts from a stopped engine.
        AudioEngine.getInstance().stop()
        val recordingParams = AudioConfig.getRecordingParamsFor(true)
        Logger.info("Notepad: initRecorder: $recordingParams")
        AudioEngine.getInstance().init(
            recordingParams.first.toInt(), recordingParams.second.toInt(),
                AudioConfig.getSuperpoweredPresetId(), AudioConfig.getSuperpoweredNumBuffersIo(),
                AudioConfig.getChannelCount(), 1, true, true, -1)

        // Track audio recording method and params
        AnalyticsTracker3.trackAudioRecordingStart(true, AudioConfig.getChannelCount())
    }

    fun isRecordingActive() = recordingState != RecordingState.INIT

    /**
     * More than 1000 ms must be left: with bar max 89000 and progress 88500 only 500 is left, so
     * this is false.
     */
    private fun hasTimeLeft() = progressTrackTime.max - progressTrackTime.progress > 1000

    fun hasNotepadContent() = notepadFragment?.clearHighlights() ?: false

    /**
     * Starts one segment; expectedDuration begins at the already recorded total so later segments
     * add to it.
     */
    private fun startRecording() {
        if (!isAdded) return

        stopReason = StopReason.NONE

        VoiceRecordingStore.currentRecording.isHeadsetUsed = headsetDetector?.isConnected ?: false

        VoiceRecordingStore.currentRecording.numberOfPausesWhileRecording = 0

        recordStartTime = SystemClock.elapsedRealtime()

        val useSuperpowered = AudioConfig.isUseForRecordingEnabled()

        AnalyticsTracker.setProperty("Audio Superpowered used", useSuperpowered, true)

        val beatPath = VoiceRecordingStore.currentRecording.beatOriginalPath
        val beatFile = File(beatPath)

        val recordingDuration = VoiceRecordingStore.getVoiceFilesSize()
        expectedDuration = recordingDuration.toInt()

        // The latency offset, computed from the recorded length and the beat file, is applied
        // below as a seek before engine recording starts.
        val latencyOffset = VoiceRecordingStore.computeLatencyOffset(recordingDuration, beatFile)

        updateProgressDisplay(recordingDuration)

        // Each start writes a new voice file, and openMixing later joins all of them.
        val recordFile = VoiceRecordingStore.createVoiceFile()
        recordPath = recordFile.absolutePath

        if (!useSuperpowered) {
            // The service path starts the countdown right away and leaves the beat to
            // playBeat(true), which starts it when the engine is ready or unpauses it when the
            // engine is already running.
            setRecordingState(RecordingState.RECORDING)
            startCountdownTimer()

            //Setup request for recording started
            val uuid = UUID.randomUUID().toString()
            val recordParams = AudioConfig.getRecordingParamsFor(false)
            recordRequest = RecordRequest(
                uuid, recordFile.absolutePath, maxTrackDuration, recordParams.first.toInt(), recordParams.second.toInt(), false)

            resultReceiver = createOldStudioResultReceiver()

            //Start recording
            RecordingService.launch(activity, recordRequest, resultReceiver)

            //Start beat
            playBeat(/*startRecordingAfterPlay=*/true)
            AppInfo2.eventTimeA = System.currentTimeMillis()
        } else {
            AppInfo2.eventTimeB = 0

            val eWavFile = VoiceRecordingStore.TEMP_FILE
            // The second engine output file sits next to the voice file and has the same name
            // without its extension.
            val eCleanWavFile = File(recordFile.parent, recordFile.nameWithoutExtension)

            initRecorder()

            AudioEngine.getInstance().setListener(object : RecordingEngineListener(true) {
                // This override does not call super, so the base onPlayersPrepared behaviour does
                // not run here and seekBarMax is set below instead.
                override fun onPlayersPrepared() {
                    // The beat is moved forward by the latency offset only when the offset is
                    // positive.
                    if (AudioEngine.getInstance().isRunning && latencyOffset > 0) {
                        AudioEngine.getInstance().seekTo(latencyOffset)
                    }

                    seekBarMax = AudioEngine.getInstance().getDuration(0).toLong()

                    primaryHandler.post {
                        with(object : Runnable {
                            override fun run() {
                                if (!isAdded) return

                                val headsetPlugged = headsetDetector?.isConnected ?: false

                                // The countdown dialog lasts 4 with a headset and 6 without;
                                // recording starts only in onFinished.
                                val shown = ProgressCircleDialogFragment.show(
                                    childFragmentManager, if (headsetPlugged) 4 else 6,
                                    bottomText = if (headsetPlugged) null else TextUtils2.getString(R.string.use_headset),
                                    bottomIcon = if (headsetPlugged) 0 else R.drawable.ic_tooltip_user_headset_happy,
                                    actionOnFinish = object : ProgressCircleDialogFragment.OnProgressFinishedListener() {
                                        override fun onFinished() {
                                            if (!isAdded) return

                                            // If the engine stopped during the countdown, the take
                                            // is stopped with reason NONE instead of recording.
                                            if (AudioEngine.getInstance().isRunning) {
                                                AudioEngine.getInstance().setVolume(0, volume)

                                                recordStartTime = SystemClock.elapsedRealtime()
                                                startCountdownTimer()
                                                Logger.info("Notepad: startRecorder before")

                                                AppInfo2.eventTimeA = System.currentTimeMillis()
                                                AudioEngine.getInstance().startRecording(eWavFile, eCleanWavFile)
                                                Logger.info("Notepad: startRecorder after")
                                            } else {
                                                // Engine is not running, recording can't start
                                                stopRecordingProcedure(StopReason.NONE)
                                            }
                                        }
                                    })

                                // When the dialog could not be shown the take is reset; otherwise
                                // the state becomes RECORDING while the countdown runs.
                                if (!shown) {
                                    resetRecording()
                                } else {
                                    setRecordingState(RecordingState.RECORDING)
                                }
                            }
                        }) {
                            run()
                        }
                    }
                }
            })
            // Loading the beat triggers onPlayersPrepared above, which starts the whole sequence.
            AudioEngine.getInstance().loadFile(beatFile)
        }

        // Try to save current text
        saveLyricsToDraft()
    }

    /**
     * Cancelling is harmless when the timer has already finished or was already cancelled.
     */
    private fun cancelCountdown() {
        countdownTimer?.cancel()
    }

    /**
     * Handles the service's stop report on the main looper. A missing success extra counts as
     * success; a failure only shows the mic-busy alert and leaves the state unchanged.
     */
    private fun createOldStudioResultReceiver(): ResultReceiver {
        return object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                Logger.debug(" startRecording onReceiveResult")
                if (resultData == null) return
                val recordSuccess = resultData.getBoolean("EXTRA_IS_RECORD_SUCCESS", true)
                if (!recordSuccess) {
                    if (this@RecordingFragment.isAdded) {
                        DialogHelper.showResAlertSimple(activity, R.string.recording_failed_mic_busy, android.R.string.ok, null)
                    }
                } else {
                    handleRecorderStopped(true)
                }
            }
        }
    }

    /**
     * Saves only when the fragment is attached, a notepad and a draft exist, and the text is not
     * empty; the text also goes to the current recording's lyrics.
     */
    private fun saveLyricsToDraft() {
        if (!isAdded) return
        val text = notepadFragment?.getEditorText() ?: return
        if (text.isNotEmpty()) {
            draft?.apply {
                lyrics = text
                VoiceRecordingStore.currentRecording.lyrics = lyrics
                beatId = VoiceRecordingStore.currentRecording.beatId
                beatName = VoiceRecordingStore.currentRecording.beatName
                DraftRepository.getInstance().saveDraft(this)
            }
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // A missing key falls back to INIT; only names written by saveState are read, which
        // valueOf resolves.
        recordingState = RecordingState.valueOf(savedInstanceState?.getString("SAVED_STATE_RECORDING_STATE", null) ?: RecordingState.INIT.name)
        recordPath = savedInstanceState?.getString("SAVED_STATE_RECORD_PATH", null)

        // A restored non-INIT state rebuilds the progress bar from the voice files on disk.
        if (recordingState != RecordingState.INIT) {
            if (savedInstanceState != null) {
                progressTrackTime.max = maxTrackDuration.toInt()
                progressTrackTime.progress = VoiceRecordingStore.getVoiceFilesSize(0).toInt()
            }
        }
    }

    /**
     * Writes the two keys read back by restoreState; recordPath may be null.
     */
    private fun saveState(outState: Bundle) {
        with(outState) {
            putString("SAVED_STATE_RECORDING_STATE", recordingState.name)
            putString("SAVED_STATE_RECORD_PATH", recordPath)
        }
    }

    private fun showStudioChangedDialog() = DialogHelper.showResAlert(activity, R.string.dialog_new_studio_changed_to_superpowered, android.R.string.ok)

    /**
     * Engine callbacks shared by both paths; the UI work in them is posted to the main thread.
     */
    private open inner class RecordingEngineListener(private val useSuperpowered: Boolean) : AudioPlayerListener() {
        override fun onError(code: Int, message: String?) {
            super.onError(code, message)

            Logger.error(Exception(), "Native engine error: $code: $message")

            // The error toast is posted only while the fragment is attached.
            if (isAdded) {
                primaryHandler.post {
                    resetActionBar()
                    ToastHelper.showText(TextUtils2.getString(R.string.error_audio_processing) + "\n" + message, false)
                }
            }
        }

        override fun onPlayersPrepared() {
            super.onPlayersPrepared()

            // With useSuperpowered true it posts startRecording; otherwise it starts beat playback
            // and redraws the current state.
            if (useSuperpowered) {
                primaryHandler.post {
                    startRecording()
                }
            } else {
                AudioEngine.getInstance().setPlaying(true)
                setRecordingState()
            }

            seekBarMax = AudioEngine.getInstance().getDuration(0).toLong()
        }

        override fun onRecordFinished() {
            super.onRecordFinished()

            // An engine recording stop goes through handleRecorderStopped, so stopReason decides
            // what follows.
            primaryHandler.post {
                handleRecorderStopped(true)
            }
        }
    }

    /**
     * INIT means no take or beat preview; RECORDING is active; RECORDING_PAUSED keeps the segments
     * so far; RECORDED means stopped but not yet sent to mixing.
     */
    enum class RecordingState {
        INIT,
        RECORDING,
        RECORDING_PAUSED,
        RECORDED
    }

    /**
     * Set before a stop and read by handleRecorderStopped: RESTART is ignored, BY_USER finishes,
     * PAUSE pauses, and the rest depend on onboarding.
     */
    enum class StopReason {
        NONE,
        RESTART,
        BY_USER,
        PAUSE,
        TIME_FINISHED
    }

    override fun handlePurchaseDialogResult(success: Boolean, mode: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, feature: Bundle?) {
        super.handlePurchaseDialogResult(success, mode, item, feature)

        // Only a successful trial purchase raises the limit, and it does so after settings have
        // been reloaded.
        if (success && mode == PurchaseBottomDialogFragment.PurchaseMode.TRIAL) {
            // Refresh limits if premium is purchased
            SettingsManager.loadSettings(activity, true) {
                // With the new 90000 ms limit the bar max becomes 89000; PAUSED brings the record
                // button back, since time is left again.
                maxTrackDuration = 90000L
                Logger.info("after premium duration is $maxTrackDuration")

                progressTrackTime.max = (maxTrackDuration - 1000).toInt()
                setRecordingState(RecordingState.RECORDING_PAUSED)
                updateTrackProgress(progressTrackTime.max.toLong() - progressTrackTime.progress)
            }
        }
    }

    companion object {
        fun newInstance(): BaseFragment {
            return RecordingFragment()
        }
    }
}
