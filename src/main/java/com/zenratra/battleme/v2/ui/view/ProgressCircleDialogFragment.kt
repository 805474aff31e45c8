/*
 * Shows a full-screen, non-cancelable countdown dialog that counts from a start value down to a
 * final word, then dismisses itself. The companion's show packs every setting into the fragment
 * arguments, which the lazy fields read back on first use. onResume starts a java.util.Timer; each
 * tick on the timer thread snapshots and decrements the shared progress counter, and posts the UI
 * update to the main thread through mainHandler. When the count goes below zero, the finish
 * receiver gets result code 1 and the dialog closes; pausing instead cancels everything and closes
 * without reporting.
 */
package com.zenratra.battleme.v2.ui.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenratra.battleme.R
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import unnamed.Logger

/**
 * The dialog has no instance state of its own: onPause dismisses it, so it is never restored
 * mid-countdown.
 */
class ProgressCircleDialogFragment : DialogFragment() {

    /**
     * Fields read from arguments fall back to 0 or null when no arguments are set.
     */
    private val maxProgressSec by lazy { arguments?.getInt(ARG_MAX_PROGRESS_SEC) ?: 0 }
    private val minProgressSec by lazy { arguments?.getInt(ARG_MIN_PROGRESS_SEC) ?: 0 }
    private val stepProgressMs by lazy { arguments?.getInt(ARG_STEP_PROGRESS_MS) ?: 0 }
    private val lastWord by lazy { arguments?.getString(ARG_LAST_WORD) }
    private val bottomText by lazy { arguments?.getString(ARG_BOTTOM_TEXT) }
    private val bottomIcon by lazy { arguments?.getInt(ARG_BOTTOM_ICON, 0) ?: 0 }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set to null in onPause, so a countdown interrupted by a pause never reports completion.
     */
    private var actionOnFinish: ResultReceiver? = null

    /**
     * Written on the timer thread and reset on the main thread by startTimer.
     */
    private var progress: Int = 0
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * With the defaults (max 4, min 0) the ticks are 4, 3, 2, 1, 0 and show "3", "2", "1", "Go!",
     * "Go!". The final tick also triggers the finish.
     */
    private fun createTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                if (!isAdded) return

                // The value is copied before posting because the decrement below runs before the
                // posted block does.
                val tick = progress
                mainHandler.post {
                    Logger.log("tick: $tick")
                    updateUi(tick, maxProgressSec, minProgressSec, lastWord)
                }
                progress--
                if (progress < 0) {
                    // Sending and dismissing are posted, so they run on the main thread after the
                    // last UI update already queued.
                    mainHandler.post {
                        // result code 1 signals that the countdown has finished
                        actionOnFinish?.send(1, null)
                        dismissAllowingStateLoss()
                    }
                    // Cancels only this task. Reaching zero again cannot happen because later runs
                    // never occur.
                    cancel()
                }
            }
        }
    }

    /**
     * Any earlier timer and task are cancelled first, so a repeated onResume never runs two
     * countdowns at once. The first tick fires immediately, with delay 0.
     */
    private fun startTimer() {
        timer?.cancel()
        timerTask?.cancel()

        timer = Timer()

        progress = maxProgressSec
        val task = createTimerTask()
        timerTask = task

        timer?.scheduleAtFixedRate(task, 0, stepProgressMs.toLong())
    }

    /**
     * The displayed value is one less than the tick, clamped at 0. For example, tick 4 shows 3,
     * and ticks 1 and 0 both show 0. The progress bar max is maxSec - 1, so the bar runs from full
     * down to empty.
     */
    private fun updateUi(tick: Int, maxSec: Int, minSec: Int, lastWord: String?) {
        if (!isAdded) return

        Logger.log("updateUi: $tick")

        val roundValue = max((tick - 1), 0)
        // The final word replaces the number only when the shown value equals minSec. A null
        // lastWord falls back to "Go!".
        val textValue = if (roundValue == minSec) {
            lastWord ?: "Go!"
        } else {
            roundValue.toString()
        }

        requireView().findViewById<ProgressBar>(R.id.progressCircle).max = maxSec - 1
        // Animated progress changes are used only where the platform offers them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<ProgressBar>(R.id.progressCircle).setProgress(roundValue, true)
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressCircle).progress = roundValue
        }
        requireView().findViewById<TextView>(R.id.tvProgressTextCenter).text = textValue
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting isCancelable to false makes back presses and outside touches leave the countdown
        // running.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog)
        this.isCancelable = false

        actionOnFinish = arguments?.getParcelable(ARG_ACTION_ON_FINISH)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // The feature is requested here, before the content view is set, which is what
            // requestFeature needs.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.view_progress_circle, container, false)
    }

    /**
     * The view is about to go away, so pending posted updates are removed to keep updateUi from
     * calling requireView on a missing view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        timer?.cancel()
        timerTask?.cancel()

        timer = null
        timerTask = null

        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()

        timer?.cancel()
        actionOnFinish = null
        mainHandler.removeCallbacksAndMessages(null)

        // ...don't save state
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()

        startTimer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!bottomText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvDescription).text = bottomText
            requireView().findViewById<TextView>(R.id.tvDescription).setCompoundDrawablesRelativeWithIntrinsicBounds(0, bottomIcon, 0, 0)
        }
    }

    /**
     * With a null Handler, onReceiveResult runs on the thread that calls send, here the main
     * thread. Only result code 1 counts as a finish.
     */
    abstract class OnProgressFinishedListener : ResultReceiver(null) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (resultCode == 1) {
                onFinished()
            }
        }

        abstract fun onFinished()
    }

    companion object {
        private const val ARG_MAX_PROGRESS_SEC = "ARG_MAX_PROGRESS_SEC"
        private const val ARG_MIN_PROGRESS_SEC = "ARG_MIN_PROGRESS_SEC"
        private const val ARG_STEP_PROGRESS_MS = "ARG_STEP_PROGRESS_MS"
        private const val ARG_LAST_WORD = "ARG_LAST_WORD"
        private const val ARG_BOTTOM_TEXT = "ARG_BOTTOM_TEXT"
        private const val ARG_BOTTOM_ICON = "ARG_BOTTOM_ICON"
        private const val ARG_ACTION_ON_FINISH = "ARG_ACTION_ON_FINISH"

        /**
         * Returns false instead of throwing when show hits an IllegalStateException, such as
         * committing after the host's state was saved.
         */
        fun show(
                fragmentManager: FragmentManager,
                maxProgressSec: Int = 4,
                minProgressSec: Int = 0,
                stepProgressMs: Int = 700,
                lastWord: String? = "Go!",
                bottomText: String? = null,
                @DrawableRes bottomIcon: Int = 0,
                actionOnFinish: ResultReceiver? = null): Boolean {
            
            val fragment = ProgressCircleDialogFragment()
            val args = Bundle().apply {
                putInt(ARG_MAX_PROGRESS_SEC, maxProgressSec)
                putInt(ARG_MIN_PROGRESS_SEC, minProgressSec)
                putInt(ARG_STEP_PROGRESS_MS, stepProgressMs)
                putString(ARG_LAST_WORD, lastWord)
                putString(ARG_BOTTOM_TEXT, bottomText)
                putInt(ARG_BOTTOM_ICON, bottomIcon)
                putParcelable(ARG_ACTION_ON_FINISH, actionOnFinish)
            }
            fragment.arguments = args
            return try {
                fragment.show(fragmentManager, ProgressCircleDialogFragment::class.java.name)
                true
            } catch (ignored: IllegalStateException) {
                false
            }
        }
    }
}
