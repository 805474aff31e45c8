/*
 * Runs an audio latency measurement through SuperpoweredLatency and returns the chosen value to
 * the calling activity as a result. onCreate picks the starting phase from any measured or stored
 * latency, saves the stream volume and builds the measurer. The start and retest buttons go
 * through a headphone check and a volume check before the test starts. While the test runs, the
 * measurer is polled every 40 ms on the main looper, and each poll turns its state and result into
 * a TestPhase plus an optional error message, which applyPhase renders by switching view groups.
 * onStop cancels polling and stops the test, and onDestroy hands the saved volume back to
 * AudioConfig and releases the measurer.
 */
package com.zenratra.battleme.section.studio.latency

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.quanolin.superpowered.SuperpoweredLatency
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseActivity
import unnamed.AudioConfig
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.TextUtils2
import unnamed.VoiceRecordingStore

class LatencyTestActivity : BaseActivity() {

    /**
     * Each phase makes exactly one of containerInit, containerTesting or containerStatus visible
     * in applyPhase.
     */
    private enum class TestPhase {
        INIT,
        IN_PROGRESS,
        STATUS,
    }

    private var handler: Handler? = null
    /**
     * startLatencyTest resets this to -1000, and pollLatencyState compares each new state against
     * it so the UI is refreshed only on a change or a negative result.
     */
    private var lastState = -1000
    /**
     * -1 means no volume was saved; onDestroy writes the volume back only when this is 0 or more.
     */
    private var savedVolume = -1
    private var phase = TestPhase.INIT
    private var latency: SuperpoweredLatency? = null

    /**
     * Uses the measured value when it is positive, otherwise falls back to the stored fix. If the
     * measurer is null or returns 0 and the stored fix is 0, the result is 0, which callers treat
     * as having no latency.
     */
    private val currentLatencyMs: Int
        get() {
            val latencyResult = latency?.getLatencyMs() ?: -1
            return if (latencyResult <= 0) VoiceRecordingStore.getLatencyFixMs() else latencyResult
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_latency_test)
        setActionBarTitle(TextUtils2.getString2(R.string.latency_test_screen_title))
        // A screen with an existing positive latency opens on the result view instead of the start
        // view.
        phase = if (currentLatencyMs > 0) TestPhase.STATUS else TestPhase.INIT
        savedVolume = AudioConfig.getStreamVolume2()
        setupViews()
        initSuperpowered()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (savedVolume >= 0) {
            AudioConfig.setStreamVolume2(null, savedVolume)
        }
        latency?.release()
        latency = null
    }

    override fun onStart() {
        super.onStart()
        // Falls back to INIT if the status phase no longer has a positive latency to show.
        if (phase == TestPhase.STATUS && currentLatencyMs <= 0) phase = TestPhase.INIT
        applyPhase(phase)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen cancels polling, so no poll touches views while the activity is
        // stopped.
        stopTesting()
    }

    private fun initSuperpowered() {
        if (latency == null) {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            // getProperty may return null, so fixed defaults are used; toLong throws if a property
            // is not numeric.
            val sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) ?: "48000"
            val buffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) ?: "960"
            // The first argument, 5, is the same value setupViews uses as the progress bar max.
            latency = SuperpoweredLatency(
                5,
                sampleRate.toLong(),
                buffer.toLong(),
            )
        }
    }

    private fun setupViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.tvDescriptionStart)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_latency_test_mic, 0, 0)
        findViewById<TextView>(R.id.tvDescriptionTesting)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_latency_test_testing, 0, 0)
        findViewById<ProgressBar>(R.id.progressTesting).max = 5
        findViewById<TextView>(R.id.tvRetest).text = TextUtils2.getHtmlFormatted(R.string.retake_test)
        findViewById<TextView>(R.id.tvStart).setOnClickListener { startTestWithChecks() }
        findViewById<TextView>(R.id.tvApply).setOnClickListener { applyLatencyFix() }
        findViewById<TextView>(R.id.tvRetest).setOnClickListener { retest() }
    }

    private fun applyLatencyFix() {
        // Defaults to 0 rather than -1 when the measurer is null, but both fall into the
        // stored-fix branch, so the result matches currentLatencyMs.
        val latencyResult = latency?.getLatencyMs() ?: 0
        val latencyFixed = if (latencyResult <= 0) VoiceRecordingStore.getLatencyFixMs() else latencyResult
        val data = Intent()
        // The caller reads the value under this key from the RESULT_OK intent.
        data.putExtra("EXTRA_LATENCY_FIX_TO_APPLY", latencyFixed)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun retest() {
        startTestWithChecks()
    }

    private fun startTestWithChecks() {
        // When a headset is connected, the dialog callback continues to the volume check, so the
        // test is only deferred, not cancelled.
        if (checkHeadphonesUnplugged()) return
        checkVolumeAndStart()
    }

    private fun checkHeadphonesUnplugged(): Boolean {
        if (AudioConfig.isWiredHeadsetConnected(null)) {
            DialogHelper.showResAlertSimple(
                this,
                R.string.latency_test_unplug_headphones_warn,
                android.R.string.ok,
                object : DialogCallback() {
                    // The ok flag is ignored, so dismissing the dialog either way proceeds.
                    override fun onResult(ok: Boolean) {
                        checkVolumeAndStart()
                    }
                },
            )
            return true
        }
        return false
    }

    private fun checkVolumeAndStart() {
        // Any volume below the maximum triggers the warning.
        if (AudioConfig.getStreamMaxVolume2() != AudioConfig.getStreamVolume2()) {
            DialogHelper.showResAlertNegative(
                this,
                R.string.latency_test_increase_volume_warn,
                R.string.action_continue,
                R.string.no_button,
                object : DialogCallback() {
                    // Raises the volume and starts the test whatever the ok flag says.
                    override fun onResult(ok: Boolean) {
                        AudioConfig.setStreamVolume2(true, null)
                        startLatencyTest()
                    }
                },
            )
        } else {
            startLatencyTest()
        }
    }

    private fun startLatencyTest() {
        // If the measurer was never created or was already released, nothing starts and no polling
        // is scheduled.
        val latencyObj = latency ?: return
        lastState = -1000
        latencyObj.startLatencyTest()
        scheduleStatusPolling()
    }

    private fun scheduleStatusPolling() {
        val pollRunnable: Runnable = object : Runnable {
            override fun run() {
                // The runnable reposts itself only while polling should continue and the handler
                // still exists.
                if (pollLatencyState() && handler != null) {
                    handler!!.postDelayed(this, 40)
                }
            }
        }
        // The handler is created lazily on the main looper so that polls can update views
        // directly.
        if (handler == null) handler = Handler(Looper.getMainLooper())
        handler!!.postDelayed(pollRunnable, 40)
    }

    private fun stopTesting() {
        cancelPolling()
        // Only an interrupted test changes phase, returning to STATUS if a positive latency is
        // available and to INIT otherwise.
        if (phase == TestPhase.IN_PROGRESS) {
            phase = if (currentLatencyMs <= 0) TestPhase.INIT else TestPhase.STATUS
            applyPhase(phase)
        }
        latency?.stopLatencyTest()
    }

    private fun cancelPolling() {
        if (handler != null) {
            // A null token removes every pending callback, including the self-reposting poll.
            handler!!.removeCallbacksAndMessages(null)
        }
    }

    // Updates the UI from the test state; returns whether polling should continue.
    private fun pollLatencyState(): Boolean {
        val latencyObj = latency ?: return false
        val newState = latencyObj.getState()
        val latencyResult = latencyObj.getLatencyMs()
        var continuePoll = true
        // While the result is negative, the UI is re-evaluated on every poll even if the state has
        // not changed.
        if (lastState != newState || latencyResult < 0) {
            lastState = newState
            var error: Int
            when {
                // State 0 shows the start view again, and polling keeps going.
                newState == 0 -> {
                    phase = TestPhase.INIT
                    error = 0
                }
                // Any state above 5 ends polling. A non-positive result at that point is reported
                // as an error instead of a value.
                newState > 5 -> {
                    phase = TestPhase.STATUS
                    continuePoll = false
                    error = if (latencyResult <= 0) {
                        R.string.latency_test_dispersion_too_long_warn
                    } else {
                        0
                    }
                }
                // State 1 resets the progress bar. A negative result here stops the test and
                // reports the environment as too loud.
                newState == 1 -> {
                    if (latencyResult >= 0) {
                        phase = TestPhase.IN_PROGRESS
                        error = 0
                        findViewById<ProgressBar>(R.id.progressTesting).progress = 0
                    } else {
                        phase = TestPhase.STATUS
                        continuePoll = false
                        error = R.string.latency_test_environment_too_loud_warn
                        latencyObj.stopLatencyTest()
                    }
                }
                // For states 2 to 5 with a non-negative result, the phase is left unchanged and
                // progress becomes state minus 1. For example, state 3 gives a progress of 2 out
                // of 5.
                latencyResult >= 0 -> {
                    error = 0
                    findViewById<ProgressBar>(R.id.progressTesting).progress = lastState - 1
                }
                else -> {
                    phase = TestPhase.STATUS
                    continuePoll = false
                    error = R.string.latency_test_environment_too_loud_warn
                    latencyObj.stopLatencyTest()
                }
            }
            // Called even when only progress changed, which re-renders the current phase with no
            // error.
            applyPhase(phase, error)
        }
        return continuePoll
    }

    private fun applyPhase(newPhase: TestPhase, messageId: Int = 0) {
        when (newPhase) {
            TestPhase.INIT -> {
                findViewById<Group>(R.id.containerInit).visibility = View.VISIBLE
                findViewById<Group>(R.id.containerTesting).visibility = View.GONE
                findViewById<Group>(R.id.containerStatus).visibility = View.GONE
                findViewById<Group>(R.id.containerLatencyValue).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvApply).visibility = View.INVISIBLE
            }
            TestPhase.IN_PROGRESS -> {
                findViewById<Group>(R.id.containerInit).visibility = View.GONE
                findViewById<Group>(R.id.containerTesting).visibility = View.VISIBLE
                findViewById<Group>(R.id.containerStatus).visibility = View.GONE
                findViewById<Group>(R.id.containerLatencyValue).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvApply).visibility = View.INVISIBLE
            }
            TestPhase.STATUS -> {
                findViewById<Group>(R.id.containerInit).visibility = View.GONE
                findViewById<Group>(R.id.containerTesting).visibility = View.GONE
                findViewById<Group>(R.id.containerStatus).visibility = View.VISIBLE
                // A non-zero messageId shows the error icon and text and hides the value and the
                // apply button.
                if (messageId != 0) {
                    findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_latency_test_status_error)
                    findViewById<Group>(R.id.containerLatencyValue).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvLatencyStatusText).setText(messageId)
                    findViewById<TextView>(R.id.tvApply).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_latency_test_status_ok)
                    // Shows currentLatencyMs, which may be the stored fix rather than a fresh
                    // measurement.
                    findViewById<TextView>(R.id.tvLatencyValue).text =
                        TextUtils2.getStringFormatted(R.string.time_ms_template, currentLatencyMs)
                    findViewById<Group>(R.id.containerLatencyValue).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvLatencyStatusText).setText(R.string.latency_test_apply_fix)
                    findViewById<TextView>(R.id.tvApply).visibility = View.VISIBLE
                }
            }
        }
    }
}
