/*
 * Plays back a recorded video with ExoPlayer and, when a headset is connected, keeps the view
 * model's separate audio playback in step with it, delayed by an adjustable beat offset. The
 * fragment shares an activity-scoped VideoRecorderViewModel, whose offset and volume LiveData
 * drive the shift labels, audio seeking and player volume. Reaching the ready state while playing
 * starts a 20 ms handler loop that moves the waveform seek bar, updates the remaining time and
 * starts audio once the video passes the offset. The view model is fetched in onCreate, before
 * views and player are built in onViewCreated, and onDestroyView releases the player and cancels
 * the loop.
 */
package com.zenratra.battleme.section.video.recorder

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_video_recorder_preview.*

import kotlin.math.max

import unnamed.AudioConfig
import com.google.android.exoplayer2.ExoPlaybackException
import unnamed.ExoCacheManager
import unnamed.Logger
import unnamed.NoOpSeekBarListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.Player
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.VideoRecorderViewModel
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

class VideoRecorderPreviewFragment : BaseFragment() {

    /**
     * Assigned in setupViewModel, after the observers are registered there; every later callback
     * reads it.
     */
    private lateinit var viewModel: VideoRecorderViewModel
    /**
     * Null before preparePlayer and after onDestroyView, so every use goes through a safe call.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * A single listener instance, built once with the fragment and added to each player that
     * preparePlayer creates.
     */
    private val playerListener = createPlayerListener()
    /**
     * Bound to the main looper so the progress loop can touch views directly.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private fun createPlayerListener(): Player.EventListener {
        return object : Player.EventListener {

            /**
             * Stays true until the first ready state has been handled, and is passed to
             * startPlayback so the first start can be told apart from resumes.
             */
            private var isFirstState = true

            // Playback error
            override fun onPlayerError(error: ExoPlaybackException) {
                Logger.logError(error)
                ToastHelper.showToast(R.string.error_playing_video)
                resetActionBar()
            }

            // Player state changed
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                updatePlayPauseIcon()
                when (playbackState) {
                    // Ready
                    3 -> {
                        // Only a playing ready state starts the loop; on pause the loop ends by
                        // itself because scheduleProgressUpdate checks playWhenReady.
                        if (playWhenReady) scheduleProgressUpdate()
                        // Play audio when player playing
                        if (viewModel.isHeadsetConnected) {
                            if (playWhenReady) {
                                val time = player?.currentPosition ?: 0L
                                // Audio lags the video by the offset in milliseconds: at video
                                // 1500 ms with offset 0.5 the audio goes to 1000 ms, while at 300
                                // ms the value is -200, so audio stays stopped until
                                // updateProgress sees a non-negative time.
                                val audioTime = time - viewModel.beatOffset * 1000
                                if (audioTime >= 0) {
                                    viewModel.startPlayback(isFirstState, null)
                                    viewModel.seekTo(audioTime.toInt())
                                } else {
                                    viewModel.stopPlayback()
                                }
                            } else {
                                viewModel.stopPlayback()
                            }
                        }
                        ivPlayPause.isSelected = playWhenReady
                        if (isFirstState) isFirstState = false
                    }

                    // Ended
                    4 -> {
                        // Return to the first frame
                        player?.seekTo(0)
                        // Return audio & player state to time 0:00 if player finished playing
                        if (viewModel.isHeadsetConnected) {
                            viewModel.seekTo(0)
                            // With a positive offset the beat must not sound at video time 0, so
                            // audio is stopped; with offset 0 it is only rewound.
                            if (viewModel.beatOffset > 0) viewModel.stopPlayback()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_video_recorder_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupWaveform()
        preparePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        player = null
        // Drops pending progress updates so the loop cannot run against views that are gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Passes true to force a pause rather than a toggle when the fragment leaves the
        // foreground.
        pausePlayer(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.actions_video_recording_preview, menu)
        // Made visible only with a headset; otherwise the item keeps the visibility given by the
        // menu resource.
        if (viewModel.isHeadsetConnected) menu.findItem(R.id.actionVideoVolume)?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.actionVideoVolume -> {
            showVolumePopup()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        ivPlayPause.setOnClickListener { pausePlayer() }

        viewWaveform.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Ignores progress set by updateProgress, so the loop never seeks the player to
                // where it already is.
                if (!fromUser || seekBar == null) return
                player?.seekTo(seekBar.progress.toLong())
                // Audio position is clamped at 0: dragging to 300 ms with offset 0.5 gives -200,
                // so audio seeks to 0.
                if (viewModel.isHeadsetConnected) viewModel.seekTo(
                    max(0, seekBar.progress - (viewModel.beatOffset * 1000).toInt()))
            }
        })

        // INVISIBLE rather than GONE keeps the layout space when no headset is connected.
        containerShifts.visibility = if (viewModel.isHeadsetConnected) View.VISIBLE else View.INVISIBLE

        tvShiftSub.setOnClickListener {
            applyShiftDelta(-0.05f)
        }
        // The labels match the fixed 0.05 step used by applyShiftDelta.
        tvShiftSub.text = "-0.05"

        tvShiftAdd.setOnClickListener {
            applyShiftDelta(0.05f)
        }
        tvShiftAdd.text = "+0.05"

        tvNext.setOnClickListener { viewModel.setRecorderState(VideoRecorderViewModel.RecorderState.DESCRIPTION) }
    }

    private fun applyShiftDelta(delta: Float) {
        // Only the lower bound is clamped here; the upper bound of 2 is kept by updateShiftLabels
        // disabling the add button.
        viewModel.setBeatOffset(max(0f, viewModel.beatOffset + delta))
    }

    private fun setupViewModel() {
        activity?.let { activity ->
            with(ViewModelProviders.of(activity)[VideoRecorderViewModel::class.java]) {

                // Observers follow the fragment lifecycle and skip null values; they fire only
                // once the fragment is started, by which time viewModel is set.
                beatOffsetLive.observe(this@VideoRecorderPreviewFragment, Observer { beatOffset ->
                    beatOffset ?: return@Observer
                    updateShiftLabels(beatOffset)
                    // Each offset change re-aligns the audio with the current video position at
                    // once.
                    syncPlayerPosition(beatOffset)
                })

                beatVolumeLive.observe(this@VideoRecorderPreviewFragment, Observer { beatVolume ->
                    beatVolume ?: return@Observer
                    // Player volume
                    player?.setVolume(beatVolume)
                })

                vocalVolumeLive.observe(this@VideoRecorderPreviewFragment, Observer { vocalVolume ->
                    vocalVolume ?: return@Observer
                    setTrackVolume(vocalVolume)
                })

                viewModel = this
            }
        }
    }

    private fun preparePlayer() {
        val activity = activity ?: return
        player = ExoCacheManager.createPlayer(activity).apply {
            // Listen to player events
            addListener(playerListener)
            // Start playing once ready
            setPlayWhenReady(true)
            // DefaultDataSourceFactory wraps the HTTP factory and handles the file URI of the
            // local recording itself.
            val dataSourceFactory = DefaultHttpDataSourceFactory("android", null)
            val mediaSourceFactory = DefaultDataSourceFactory(activity, null, dataSourceFactory)
            val extractorsFactory = DefaultExtractorsFactory()
            val uri = Uri.fromFile(viewModel.recordingFile)
            val mediaSource = ExtractorMediaSource(uri, mediaSourceFactory, extractorsFactory, null, null)
            // Prepare the media source
            prepare(mediaSource, true, false)
        }
        exoPlayerView.player = player

        // Aligns labels and audio immediately with the current offset rather than waiting for the
        // LiveData callback.
        if (viewModel.isHeadsetConnected) {
            updateShiftLabels(viewModel.beatOffset)
            syncPlayerPosition(viewModel.beatOffset)
        }
    }

    private fun setupWaveform() {
        if (viewModel.recordingFile.exists()) {
            // Seek bar units are player positions in milliseconds, matching the values written by
            // updateProgress and read by the seek listener.
            viewWaveform.max = AudioConfig.getMediaDuration(viewModel.recordingFile) - 1
        }
    }

    // Toggles playback, or pauses when pause is true
    private fun pausePlayer(pause: Boolean = false) {
        // Toggle example: playing gives false, paused gives true; with pause true the result is
        // always false.
        player?.setPlayWhenReady(!pause && player?.playWhenReady != true)
    }

    private fun updateProgress() {
        val time = player?.currentPosition?.toInt() ?: 0
        // Remaining time is duration minus position, shown with a leading minus sign.
        val timeRemains = (player?.duration ?: 0) - time

        // Progress
        viewWaveform?.progress = time

        // Remaining text
        tvTimeRemaining.text = "-" + viewModel.formatTime(timeRemains)

        // Audio
        if (viewModel.isHeadsetConnected) {
            val audioTime = time - viewModel.beatOffset * 1000
            // Before the offset the audio is held stopped; once past it, audio is restarted only
            // while playing and when the engine reports not ready.
            if (audioTime < 0) {
                viewModel.stopPlayback()
            } else if (player?.playWhenReady == true && !viewModel.isEngineReady) {
                viewModel.startPlayback(false, null)
                viewModel.seekTo(audioTime.toInt())
            }
        }
    }

    private fun scheduleProgressUpdate() {
        // Clearing first keeps only one pending update, even when several state changes call this.
        handler.removeCallbacksAndMessages(null)
        // Only while ready and playing
        if (player?.playbackState == 3 && player?.playWhenReady == true) {
            // Each run re-posts itself after 20 ms until the player leaves the playing ready
            // state.
            handler.postDelayed({
                updateProgress()
                scheduleProgressUpdate()
            }, 20)
        }
    }

    private fun showVolumePopup() {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_video_change_volume, null)
        val seekBarBeat = view.findViewById<SeekBar>(R.id.seekBarVolumeVoice)
        // Volume is stored as a fraction scaled by 10 for the bar, so 0.5 shows as progress 5.
        seekBarBeat.progress = (viewModel.beatVolume * 10).toInt()
        seekBarBeat.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar == null) return
                // Progress divided by the bar's max turns it back into a fraction.
                viewModel.setBeatVolume(progress / seekBar.max.toFloat())
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}

            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        val seekBarVocal = view.findViewById<SeekBar>(R.id.seekBarVolumeBeat)
        seekBarVocal.progress = (viewModel.vocalVolume * 10).toInt()
        seekBarVocal.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar == null) return
                viewModel.setVocalVolume(progress / seekBar.max.toFloat())
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}

            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        // The popup's top edge is placed at the player view's on-screen y coordinate, spanning the
        // full width.
        val coordinates = IntArray(2)
        exoPlayerView.getLocationOnScreen(coordinates)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.animationStyle = R.style.TooltipPopupAnimation
        popupWindow.isFocusable = true
        popupWindow.isTouchable = true
        popupWindow.showAtLocation(this.view, Gravity.TOP, 0, coordinates[1])
    }

    private fun updatePlayPauseIcon() {
        // The player listener can fire while the fragment is not attached, when its views are
        // unavailable.
        if (!isAdded) return
        ivPlayPause.isSelected = player?.playWhenReady ?: false
    }

    private fun syncPlayerPosition(beatOffset: Float) {
        // Offset 0.25 becomes 250 ms; at video 100 ms audio is stopped and seeks to 0, and at 1000
        // ms it seeks to 750.
        val beatOffsetMillis = (beatOffset * 1000).toLong()

        val currentTime = player?.currentPosition ?: 0L
        if (currentTime < beatOffsetMillis) viewModel.stopPlayback()
        viewModel.seekTo(max(0, (currentTime - beatOffsetMillis).toInt()))
    }

    private fun updateShiftLabels(beatOffset: Float) {
        tvShiftCurrentValue.text = TextUtils2.getStringFormatted(R.string.video_shift_current_template, beatOffset)
        // Enables each button only while a step in its direction stays inside the 0 to 2 range.
        tvShiftSub.isEnabled = beatOffset > 0
        tvShiftAdd.isEnabled = beatOffset < 2
    }
}
