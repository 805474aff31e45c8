/*
 * Holds the state of a video recording screen: the beat offset and beat and vocal volumes, each
 * kept both as a field and as LiveData, plus the recorded and final video files and one background
 * job that builds the final video. startProcessingIfNeeded runs muxFinalVideo on a coroutine and
 * posts the result to muxResult. Each mix setter and reset cancels that job and deletes the final
 * file, so the next start rebuilds it. Beat playback drives the shared AudioEngine singleton.
 * openUploadScreen needs the final file, saves a draft into the shared currentRecording and hands
 * it to BattleInviteCreator, whose callback reports through isProcessing and endResult.
 */
package unnamed

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quanolin.superpowered.AudioEngine
import com.quanolin.superpowered.AudioPlayerListener
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.DraftItem

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TextUtils2.getString2
import unnamed.VoiceRecordingStore.currentRecording

class VideoRecorderViewModel : ViewModel() {

    enum class ShareAction {
        CHOOSE_OPPONENT, JUST_UPLOAD, SHARE
    }

    /**
     * Written by postError, which picks setValue or postValue by thread, so engine errors from any
     * thread reach observers.
     */
    val errorMessage = MutableLiveData<String>()
    val recorderState = MutableLiveData(RecorderState.RECORD)

    val headsetConnected = MutableLiveData<Boolean>()
    val isProcessing = MutableLiveData<Boolean>()
    val endResult = MutableLiveData<EndResult>()
    /**
     * Posted from the background job, so observers get each result asynchronously;
     * startProcessingIfNeeded may re-set the same value to notify them again.
     */
    val muxResult = MutableLiveData<ProcessingResult?>()
    val beatOffsetLive = MutableLiveData<Float>()
    val beatVolumeLive = MutableLiveData<Float>()
    val vocalVolumeLive = MutableLiveData<Float>()
    /**
     * Resolved once when the ViewModel is created; startPlayback does nothing while this file is
     * missing.
     */
    var beatFile = File(currentRecording.beatOriginalPath)
    /**
     * The three mix values change only through their setters, which also update LiveData and
     * invalidate the final video.
     */
    var beatVolume = 1f
        private set
    var beatOffset = 0f
        private set
    var vocalVolume = 1f
        private set
    private var headsetMonitor: HeadsetMonitor? = null
    /**
     * Null before the first run and after any setter or reset clears it; startProcessingIfNeeded
     * reads its state to decide whether to run again.
     */
    private var processingJob: Job? = null

    /**
     * Directory for working wav-files of current recording
     */
    val workDir: File = File(AppInfo2.eWavPath)

    /**
     * Video file of current recording
     */
    val recordingFile: File by lazy {
        // Lazy, so the millisecond timestamp in "video<millis>.mp4" is fixed on first access and
        // every later use, including after reset, refers to that same path; the directory is
        // created if absent.
        File(AppInfo2.videoDir).apply { mkdirs() }.let {
            File(it, "video${System.currentTimeMillis()}.mp4")
        }
    }

    /**
     * Final video file of current recording
     */
    val finalVideoFile: File by lazy {
        // Uses the recording's file name inside the final directory. On first access it removes
        // any leftover file of that name and stores its path in currentRecording.finalTrackPath,
        // which prepareDraft later copies into the draft.
        File(AppInfo2.finalVideoDir).apply { mkdirs() }.let {
            File(it, recordingFile.name).apply {
                delete()
                currentRecording.finalTrackPath = absolutePath
            }
        }
    }

    /**
     * Processor for working with wav files
     */
    private val audioEngine: FfmpegAudioProcessor by lazy { FfmpegAudioProcessor() }
    /**
     * UTC keeps a millisecond count from being shifted by the local offset, e.g. 75000 formats as
     * "1:15"; "m" is minute within the hour, so 3600000 formats as "0:00".
     */
    private val timeFormat: SimpleDateFormat by lazy { SimpleDateFormat("m:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Set only on the mixing path of muxFinalVideo; it stays 0 when the final file is copied or
     * already exists, and then trackRecordingEvent sends nothing.
     */
    private var trackDuration = 0
    private var mixTime = 0
    var shareAction: ShareAction? = null
    private var recordingCallback: StateListener? = null
    /**
     * Both flags are computed on first read and then kept, so later changes to currentRecording
     * don't change them.
     */
    private val inviteCheckLazy = lazy { currentRecording.inviteId > 0 }
    val isInvite by inviteCheckLazy
    private val opponentCheckLazy =
        lazy { currentRecording.inviteId <= 0 && (currentRecording.opponentId > 0 || RecordingFlow.noOpponent) }
    val isOpponent by opponentCheckLazy

    /**
     * False while headsetConnected has no value yet, so muxFinalVideo then takes the plain copy
     * path.
     */
    val isHeadsetConnected: Boolean
        get() = headsetConnected.value == true

    val isEngineReady: Boolean
        get() = AudioEngine.getInstance().isPrepared

    val isJobActive: Boolean
        get() = processingJob?.isActive == true

    val availableTimeMs: Long
        get() = SettingsManager.getRetryIntervalMillis()

    /**
     * Falls back to RECORD when the LiveData holds null.
     */
    val recorderStateValue: RecorderState
        get() = recorderState.value ?: RecorderState.RECORD

    /**
     * Drops the upload callback so it isn't kept once the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        recordingCallback = null
    }

    /**
     * A null context does nothing. Enabling reuses or creates the monitor, attaches a listener,
     * registers it and stores it. Disabling unregisters and detaches the listener but keeps the
     * instance for the next enable.
     */
    fun setHeadsetMonitoring(context: Context?, enabled: Boolean) {
        if (context == null) return
        if (enabled) {
            (headsetMonitor ?: HeadsetMonitor()).also {
                it.setListener(object : HeadsetMonitor.Listener {
                    override fun onStateChanged(
                        isConnectableAudioOutputDevice: Boolean,
                        isHeadsetPlugged: Boolean,
                        isHeadsetConnectable: Boolean
                    ) {
                        // Only the plugged flag is used; the other two states passed to the
                        // listener are ignored.
                        headsetConnected.value = isHeadsetPlugged
                    }
                })
                it.register(context)
            }.also { headsetMonitor = it }
        } else {
            headsetMonitor?.unregister(context)
            headsetMonitor?.setListener(null)
        }
    }

    fun setRecorderState(state: RecorderState) {
        recorderState.value = state
    }

    private fun onHeadsetChanged(headsetConnected: Boolean) {
    }

    /**
     * Runs on the IO dispatcher. Without a headset, the recorded video is copied as the final one.
     * Otherwise concatWav fills ecWavFile, which the rest of this path uses as the beat. Audio is
     * taken from the video into a trimmed wav, and the beat is shifted by beatOffset and cut to
     * that wav's duration. Both are then mixed with the two volumes, and the mix is muxed with the
     * video into finalVideoFile.
     */
    suspend fun muxFinalVideo(): ProcessingResult = withContext(Dispatchers.IO) {
        // An existing final file counts as done and is returned without rebuilding. Reset and each
        // new mix value delete it.
        if (finalVideoFile.exists()) {
            ProcessingResult.getSuccess()
        } else if (!isHeadsetConnected) {
            // The video is copied unchanged, so beat offset and volumes have no effect on this
            // path.
            FileUtils.copyFile(recordingFile, finalVideoFile)
            ProcessingResult.getSuccess()
        } else {
            val ecWavFile = File(AppInfo2.ecWavPath)
            val concatOperation = audioEngine.concatWav(
                File(AppInfo2.recordingDir),
                workDir,
                recordingFile,
                ecWavFile,
                0
            )
            when {
                // A null operation counts as failure. A message containing "space left on device"
                // maps to LOW_SPACE, so ProcessingResult.message shows the low-disk text.
                concatOperation?.isSuccess != true -> {
                    Logger.error("Video: concatWAVs failed: " + concatOperation?.message)
                    ProcessingResult.error(if (concatOperation?.message?.contains("space left on device") == true) ProcessingResult.ErrorType.LOW_SPACE else ProcessingResult.ErrorType.GENERAL)
                }
                else -> {
                    val trimmedWavFile = File(AppInfo2.d1WavPath)
                    // Deleted first so a stale file from an earlier run can't be taken as this
                    // run's output.
                    trimmedWavFile.delete()
                    val trimAudioOperation =
                        audioEngine.trimWav(recordingFile, 0, trimmedWavFile)
                    when {
                        trimAudioOperation?.isSuccess != true -> {
                            Logger.error("Video: get audio from video and to wav failed: " + trimAudioOperation?.message)
                            ProcessingResult.error()
                        }
                        else -> {
                            // This duration becomes the cut length for the beat below, so the beat
                            // ends where the vocal audio ends.
                            trackDuration = AudioConfig.getMediaDuration(trimmedWavFile)
                            // The offset is scaled by 1000 and truncated, e.g. 0.25 gives 250 and
                            // 0.0015 gives 1. Zero or negative offsets use ecWavFile unchanged,
                            // and so does a failed prepend that leaves no output file.
                            val fixedBeatFile = if (beatOffset > 0) {
                                File(ecWavFile.parentFile, "beat_with_silence.wav").apply {
                                    delete()
                                    audioEngine.prependSilence(
                                        ecWavFile,
                                        (1000 * beatOffset).toInt(),
                                        this
                                    )
                                }.let { if (it.exists()) it else ecWavFile }
                            } else {
                                ecWavFile
                            }
                            val trimmedBeatFile = File(
                                fixedBeatFile.parentFile,
                                ecWavFile.nameWithoutExtension + "_trim.wav"
                            ).apply {
                                // A failed cut returns the error from withContext at once,
                                // skipping the mixing and the cleanup below.
                                delete()
                                val cutWavOperation =
                                    audioEngine.cutWav(fixedBeatFile, 0, trackDuration, this)
                                val isBeatTrimmedSuccess = cutWavOperation?.isSuccess == true
                                if (!isBeatTrimmedSuccess) {
                                    Logger.error("Video: trim beat wav failed: " + cutWavOperation?.message)
                                    return@withContext ProcessingResult.error()
                                }
                            }
                            val resultAudioFile = File(recordingFile.parentFile, "audio.mp4")
                            resultAudioFile.delete()
                            // Both start offsets are 0 because any beat offset is already built
                            // into the beat file as silence.
                            val isMixed = AudioMixer.mixWavs(
                                trimmedWavFile,
                                0L,
                                vocalVolume,
                                trimmedBeatFile,
                                0L,
                                beatVolume,
                                resultAudioFile
                            )
                            // Removed before muxing so the exists check at the top of this method
                            // reflects only a successful new mux.
                            if (finalVideoFile.exists()) {
                                finalVideoFile.delete()
                            }
                            // The && skips muxing entirely when mixing failed.
                            val isMuxed = isMixed && AudioMixer.muxAudioVideo(
                                resultAudioFile,
                                0L,
                                recordingFile,
                                0L,
                                finalVideoFile
                            )
                            // Intermediate files are removed only on this path, whether mixing and
                            // muxing succeeded or not.
                            ecWavFile.delete()
                            // When no silence was prepended, fixedBeatFile is ecWavFile itself, so
                            // this delete does nothing.
                            fixedBeatFile.delete()
                            trimmedBeatFile.delete()
                            trimmedWavFile.delete()
                            resultAudioFile.delete()
                            if (isMuxed) ProcessingResult.getSuccess() else ProcessingResult.error()
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the setters, which call LiveData.setValue, so this must run on the main thread. The
     * setters also cancel the job and delete the final file again, which is harmless.
     */
    fun reset() {
        processingJob?.cancel()
        processingJob = null
        recordingFile.delete()
        finalVideoFile.delete()
        setBeatOffset(0f)
        setBeatVolume(1f)
        setVocalVolume(1f)
    }

    /**
     * LiveData.setValue is allowed only on the main thread, so other threads use postValue.
     */
    private fun postError(errorMessage: String) {
        if (UiUtils.isMainThread()) {
            this.errorMessage.value = errorMessage
        } else {
            this.errorMessage.postValue(errorMessage)
        }
    }

    fun showPreviewIfRecorded() {
        if (recordingFile.exists()) {
            // Moves to PREVIEW only when a recording file is on disk; otherwise the state is left
            // as is.
            recorderState.value = RecorderState.PREVIEW
        }
    }

    fun stopPlayback() {
        AudioEngine.getInstance().setPlaying(false)
    }

    fun resetPlayer() = AudioEngine.getInstance().reset()

    fun seekTo(position: Int) {
        AudioEngine.getInstance().seekTo(position.toLong())
    }

    fun setTrackVolume(volume: Float) {
        AudioEngine.getInstance().setVolume(0, volume)
    }

    /**
     * A new mix value cancels and clears the job and deletes the final file, so the next
     * startProcessingIfNeeded starts a new run instead of resending the old result.
     */
    fun setBeatOffset(beatOffset: Float) {
        this.beatOffset = beatOffset
        this.beatOffsetLive.value = beatOffset
        processingJob?.cancel()
        processingJob = null
        finalVideoFile.delete()
    }

    fun setVocalVolume(vocalVolume: Float) {
        this.vocalVolume = vocalVolume
        this.vocalVolumeLive.value = vocalVolume
        processingJob?.cancel()
        processingJob = null
        finalVideoFile.delete()
    }

    fun setBeatVolume(beatVolume: Float) {
        this.beatVolume = beatVolume
        this.beatVolumeLive.value = beatVolume
        processingJob?.cancel()
        processingJob = null
        finalVideoFile.delete()
    }

    /**
     * Does nothing if the beat file is missing. An idle engine is reset, set up with the recording
     * parameters and loaded with the beat, and the requested play state is applied only once the
     * players are prepared. A playing engine just gets the new listener and play state, so passing
     * false pauses it.
     */
    fun startPlayback(isPlaying: Boolean, listener: AudioEngine.OnPlaybackUpdateListener?) {
        val isFileExists = beatFile.exists()
        if (!isFileExists) {
            return
        }
        val isEnginePlaying = AudioEngine.getInstance().isPlaying
        if (!isEnginePlaying) {
            val engine = AudioEngine.getInstance()
            engine.reset()
            // The pair holds the sampling rate first and the buffer size second.
            val recordingParamsPair = AudioConfig.getRecordingParamsFor(true)
            val samplingRate = recordingParamsPair.first
            val recordingBufferSize = recordingParamsPair.second
            engine.init(
                samplingRate,
                recordingBufferSize,
                AudioConfig.getSuperpoweredPresetId(),
                AudioConfig.getSuperpoweredNumBuffersIo(),
                AudioConfig.getChannelCount(),
                1,
                false,
                true,
                0
            )
            engine.setListener(object : AudioPlayerListener() {
                override fun onError(error: Int, msg: String) {
                    super.onError(error, msg)
                    // Engine errors are shown as the generic processing text followed by the
                    // engine's own message on a new line.
                    postError(getString2(R.string.error_audio_processing) + "\n" + msg)
                }

                override fun onPlayersPrepared() {
                    super.onPlayersPrepared()
                    AudioEngine.getInstance().setPlaying(isPlaying)
                }
            })
            engine.setPlaybackListener(listener)
            engine.loadFile(beatFile)
        } else {
            val engine = AudioEngine.getInstance()
            engine.setPlaybackListener(listener)
            engine.setPlaying(isPlaying)
        }
    }

    fun formatTime(timeMs: Long): String {
        return timeFormat.format(timeMs)
    }

    /**
     * Returns false and does nothing else until the final video exists. Checking it also triggers
     * the lazy that sets finalTrackPath, which prepareDraft reads. The isHeadsetPlugged argument
     * is applied as inviteSent only for recordings that are not invites.
     */
    fun openUploadScreen(billingFragment: BillingFragment, isHeadsetPlugged: Boolean, inviteOnSelectOpponent: Boolean): Boolean {
        val isFileExists = finalVideoFile.exists()
        if (!isFileExists) {
            return false
        }
        val draftItem = prepareDraft()
        Logger.info("video trackDuration: $trackDuration, mixTime: $mixTime")
        trackRecordingEvent(false)
        // One callback per ViewModel, reused across repeated upload attempts.
        recordingCallback = recordingCallback ?: createRecordingCallback()
        if (currentRecording.inviteId > 0) {
            BattleInviteCreator(billingFragment).apply {
                shareController = recordingCallback
                retryCount = currentRecording.inviteId
                userId = currentRecording.opponentId
                friendInvite = true
                setupDraft(draftItem, RecordingType.RECORDED, InviteMode.STUDIO, null, null, null)
            }
        } else {
            BattleInviteCreator(billingFragment).apply {
                shareController = recordingCallback
                retryCount = currentRecording.inviteId
                userId = currentRecording.opponentId
                friendInvite = true
                inviteSent = isHeadsetPlugged
                invitePending = RecordingFlow.noOpponent
                closeRequested = inviteOnSelectOpponent
                opponents = RecordingFlow.judges
                setupDraft(draftItem, RecordingType.RECORDED, InviteMode.STUDIO, null, null, null)
            }
        }
        return true
    }

    /**
     * While a job is running, this does nothing. A job that completed without cancellation
     * re-sends its result. Anything else, including no job or a cancelled one, starts a fresh run.
     * The job runs in its own CoroutineScope, so only cancel through processingJob stops it.
     */
    fun startProcessingIfNeeded() {
        val isJobActive = processingJob?.isActive == true
        if (isJobActive) {
            return
        } else if (processingJob?.isCompleted == true && processingJob?.isCancelled != true) {
            // Deliver the already finished result to observers again
            muxResult.value = muxResult.value
        } else {
            processingJob?.cancel()
            // mixTime covers the whole of muxFinalVideo, including the quick copy and
            // already-exists paths.
            processingJob = CoroutineScope(Dispatchers.Default).launch {
                val start = System.currentTimeMillis()
                muxResult.postValue(muxFinalVideo())
                mixTime = (System.currentTimeMillis() - start).toInt()
            }
        }
    }

    /**
     * Fills in an empty track name first. An existing draft gets its fields updated and is saved
     * through DraftRepository, while a missing one is created by saveDraftWithOwner. Either result
     * is stored back into currentRecording.draft and returned.
     */
    private fun prepareDraft(): DraftItem? {
        val isTrackNameEmpty = currentRecording.trackName.isNullOrEmpty()
        if (isTrackNameEmpty) {
            currentRecording.trackName = buildTrackName(currentRecording.beatName)
        }
        var currentRecordingDraft = currentRecording.draft
        currentRecordingDraft = if (currentRecordingDraft != null) {
            currentRecordingDraft.mediaLocalPath = currentRecording.finalTrackPath
            currentRecordingDraft.name = currentRecording.trackName
            currentRecordingDraft.description = currentRecording.trackDescription
            currentRecordingDraft.isHeadset = isHeadsetConnected
            currentRecordingDraft.lyrics = currentRecording.lyrics
            currentRecordingDraft.isVideo = true
            DraftRepository.getInstance().saveDraft(currentRecordingDraft)
            currentRecordingDraft ?: TrackUploadHelper.saveDraftWithOwner(
                currentRecording.finalTrackPath,
                null,
                currentRecording.trackName,
                isHeadsetConnected,
                currentRecording.beatId,
                currentRecording.beatName,
                currentRecording.trackDescription,
                null,
                true,
                currentRecording.lyrics
            )
        } else {
            TrackUploadHelper.saveDraftWithOwner(
                currentRecording.finalTrackPath,
                null,
                currentRecording.trackName,
                isHeadsetConnected,
                currentRecording.beatId,
                currentRecording.beatName,
                currentRecording.trackDescription,
                null,
                true,
                currentRecording.lyrics
            )
        }
        currentRecording.draft = currentRecordingDraft
        return currentRecording.draft
    }

    private fun trackRecordingEvent(isForJudges: Boolean) {
        if (trackDuration > 0) {
            // Judges' recordings map to SOLO, invites to BATTLE_ACCEPT, and everything else to
            // BATTLE_INVITE.
            val mediaEvent = when {
                isForJudges -> AnalyticsEvent.SOLO
                isInvite -> AnalyticsEvent.BATTLE_ACCEPT
                else -> AnalyticsEvent.BATTLE_INVITE
            }
            // The name flag compares against the exact text "video", so generated names like
            // "videoMidni_21-05" count as changed.
            AnalyticsTracker3.trackMediaSave(
                true,
                mediaEvent,
                currentRecording.beatId,
                "video" != currentRecording.trackName,
                (currentRecording.trackDescription?.length ?: 0) > 0,
                false,
                isHeadsetConnected,
                null,
                (currentRecording.draft?.lyrics?.length ?: 0) > 0,
                false,
                trackDuration,
                mixTime,
                0
            )
        }
    }

    /**
     * The callbacks use setValue, so they must be invoked on the main thread. The restore result
     * is mapped as success to SUCCESS, the EXTRA_ACTION_CANCELLED flag to CANCEL, and anything
     * else to ERROR, with a toast of EXTRA_ERROR_MESSAGE when a bundle is given.
     */
    private fun createRecordingCallback(): StateListener {
        return object : StateListener {
            override fun onFinish() {
                isProcessing.value = true
            }

            override fun onRestoreState(success: Boolean, bundle: Bundle?) {
                isProcessing.value = false
                when {
                    success -> {
                        onHeadsetChanged(true)
                        endResult.value = EndResult.SUCCESS
                    }
                    bundle?.getBoolean("EXTRA_ACTION_CANCELLED", false) == true -> endResult.value = EndResult.CANCEL
                    else -> {
                        Logger.info("onEndAction failure")
                        bundle?.let { ToastHelper.showToast(it.getString("EXTRA_ERROR_MESSAGE"), false) }
                        endResult.value = EndResult.ERROR
                    }
                }
            }
        }
    }

    /**
     * Beat names longer than four characters are cut to five. At 21:05, "Midnight" gives
     * "videoMidni_21-05", "Storm" stays whole as "videoStorm_21-05", and null gives "video_21-05".
     */
    private fun buildTrackName(beatName: String?): String {
        val time = SimpleDateFormat("HH-mm", Locale.US).format(Date())
        val cropSuffix = if ((beatName?.length ?: 0) > 4) beatName?.substring(0, 5) else beatName
        return "video" + (cropSuffix ?: "") + "_" + time
    }

    enum class RecorderState {
        RECORD, PREVIEW, DESCRIPTION
    }

    enum class EndResult {
        SUCCESS, ERROR, CANCEL
    }

    /**
     * Success results share one instance, while each error is a new object.
     */
    class ProcessingResult(val state: ResultState, val errorType: ErrorType? = null) {
        enum class ResultState {
            SUCCESS, ERROR
        }
        enum class ErrorType {
            LOW_SPACE, GENERAL
        }

        companion object {
            private val successResult = ProcessingResult(ResultState.SUCCESS)

            fun getSuccess(): ProcessingResult {
                return successResult
            }

            fun error(error: ErrorType = ErrorType.GENERAL): ProcessingResult {
                return ProcessingResult(ResultState.ERROR, error)
            }
        }

        /**
         * Any errorType other than LOW_SPACE, including null, gives the generic processing error
         * text.
         */
        val message: String
            get() = when (errorType) {
                ErrorType.LOW_SPACE -> getString2(R.string.message_low_disk_space)
                else -> getString2(R.string.error_audio_processing)
            }
        val isError: Boolean
            get() = state == ResultState.ERROR
    }
}
