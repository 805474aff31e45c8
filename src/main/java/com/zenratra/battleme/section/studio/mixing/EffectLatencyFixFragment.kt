/*
 * Screen for the latency-fix effect: the user nudges the time shift of up to two voices in steps
 * of 0.05, or turns on an automatic fix measured by LatencyTestActivity. The switch and the prompt
 * text both launch that test with request code 111. A returned fix of zero or more milliseconds is
 * saved in VoiceRecordingStore and written, in seconds, as the first value of each voice. A failed
 * test or any manual shift clears the enabled flag instead. The switch's state is set through
 * updateSwitch, which detaches the listener while it changes the check so that the test is not
 * launched again.
 */
package com.zenratra.battleme.section.studio.mixing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.latency.LatencyTestActivity
import com.zenratra.battleme.section.studio.model.FxItem
import com.zenratra.battleme.v2.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_effect_latency_fix.*
import unnamed.AudioConfig
import unnamed.TextUtils2
import unnamed.VoiceRecordingStore
import kotlin.math.max

class EffectLatencyFixFragment : EffectsBaseFragment() {

    private var latencyListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * This is read on first use from the host's applied effect and throws if none is set, so
     * setupViews and every shift need an effect applied beforehand.
     */
    private val fxItem: FxItem by lazy {
        listener?.appliedEffect ?: throw RuntimeException("fx not selected for Latency")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_effect_latency_fix, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * This runs the whole setup again, which re-reads the stored state, re-pushes both voice
     * levels and binds every listener again.
     */
    override fun onInnerContentReady() {
        setupViews()
    }

    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)
        // A negative stored fix means there is no usable measurement, so the test prompt takes the
        // place of the switch. The switch state is then restored without calling its listener.
        if (VoiceRecordingStore.getLatencyFixMs() >= 0) {
            tvLatencyFix.isInvisible = true
            switchLatencyFix.isVisible = true
        } else {
            tvLatencyFix.isVisible = true
            switchLatencyFix.isInvisible = true
        }
        updateSwitch(VoiceRecordingStore.isLatencyFixEnabled(), false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            111 -> {
                // A missing intent or extra becomes -1, so a cancelled or empty result falls to
                // the else branch, which unchecks the switch and clears the enabled flag.
                val fixToApply = data?.getIntExtra("EXTRA_LATENCY_FIX_TO_APPLY", -1) ?: -1
                if (resultCode == Activity.RESULT_OK && fixToApply >= 0) {
                    applyLatencyFix(fixToApply)
                } else {
                    updateSwitch(false, false)
                    resetLatencyFix()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        latencyListener = null
        // The listener is detached here so that a later state change to the switch view cannot
        // start the test or reset the shifts.
        switchLatencyFix.setOnCheckedChangeListener(null)
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        tvDescription.setText(fxItem.preset.description)

        // Any manual shift makes the measured fix no longer valid, so the flag is cleared and the
        // switch is unchecked without starting the test.
        val shiftFixClickListener = View.OnClickListener {
            when (it) {
                tvShiftSubVoiceOne -> shiftVoice(0, -0.05f)
                tvShiftAddVoiceOne -> shiftVoice(0, 0.05f)
                tvShiftSubVoiceTwo -> shiftVoice(1, -0.05f)
                tvShiftAddVoiceTwo -> shiftVoice(1, 0.05f)
            }
            resetLatencyFix()
            updateSwitch(false, false)
        }

        tvShiftSubVoiceOne.text = (-0.05f).toString()
        tvShiftSubVoiceOne.setOnClickListener(shiftFixClickListener)
        tvShiftAddVoiceOne.text = "+0.05"
        tvShiftAddVoiceOne.setOnClickListener(shiftFixClickListener)

        tvShiftSubVoiceTwo.text = (-0.05f).toString()
        tvShiftSubVoiceTwo.setOnClickListener(shiftFixClickListener)
        tvShiftAddVoiceTwo.text = "+0.05"
        tvShiftAddVoiceTwo.setOnClickListener(shiftFixClickListener)

        // With no host listener, one effect is assumed, so only voice one's controls are shown.
        val effectCount = listener?.effectCount ?: 1
        containerParamsVoiceOne.isVisible = (effectCount > 0)
        containerParamsVoiceTwo.isVisible = (effectCount > 1)

        // A zero step clamps the stored value to at least zero, refreshes the label and pushes the
        // level to the host.
        shiftVoice(0, 0f)
        shiftVoice(1, 0f)

        switchLatencyFix.isChecked = VoiceRecordingStore.isLatencyFixEnabled()
        // Checking the switch starts the test. Unchecking it by hand also moves every voice shift
        // back to zero.
        latencyListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) startActivityForResult(Intent(activity, LatencyTestActivity::class.java), 111)
            else resetLatencyFix(true)
        }
        switchLatencyFix.setOnCheckedChangeListener(latencyListener)

        val testClickListener = View.OnClickListener { startActivityForResult(Intent(activity, LatencyTestActivity::class.java), 111) }
        tvLatencyFix.setOnClickListener(testClickListener)

        containerLatencyFix.isVisible = AudioConfig.isUseForRecordingEnabled()

        tvDone.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun shiftVoice(index: Int, inc: Float) {
        // Shifts never go below zero: for example, 0.03 plus -0.05 gives 0, not -0.02.
        val value = max(0f, fxItem.voices[index].values[0] + inc)
        updateVoiceShiftLabel(index, value)

        listener?.setEffectLevel(fxItem.voices[index], 0)
    }

    private fun updateVoiceShiftLabel(index: Int, value: Float) {
        // The value is stored in the voice before formatting, so the label shows what was stored.
        fxItem.voices[index].setValue(0, value)

        val formattedText = if (index == 0) {
            TextUtils2.getHtmlFormatted(
                    R.string.shift_value_voice_one_template,
                    fxItem.voices[index].values[0]
            )
        } else {
            TextUtils2.getHtmlFormatted(
                    R.string.shift_value_voice_two_template,
                    fxItem.voices[index].values[0]
            )
        }

        (if(index == 0) tvShiftVoiceValueOne else tvShiftVoiceValueTwo)
                .text = formattedText
    }

    private fun resetLatencyFix(isCheckResetNeeded: Boolean = false) {
        VoiceRecordingStore.setLatencyFixEnabled(false)
        // Move every voice shift back to zero
        if (isCheckResetNeeded) for (i in 0 until (listener?.effectCount ?: 0)) {
            // Adding the negative of the current value gives zero: for example, 0.15 plus -0.15
            // gives 0.
            shiftVoice(index = i, inc = -fxItem.voices[i].values[0])
        }
    }

    private fun applyLatencyFix(fixMs: Int) {
        // The fix is stored only when at least one applied effect exists. Otherwise the result is
        // dropped and the switch stays checked.
        listener?.appliedEffects?.getOrNull(0)?.let { _ ->
            VoiceRecordingStore.setLatencyFixEnabled(true)
            VoiceRecordingStore.setLatencyFixMs(fixMs)
            // For example, 120 ms becomes 0.12 s, and each voice gets that same shift, replacing
            // any manual value.
            val fixInSeconds = fixMs / 1_000f

            for (i in 0 until (listener?.effectCount ?: 0)) {
                updateVoiceShiftLabel(i, fixInSeconds)
                listener?.setEffectLevel(fxItem.voices[i], 0)
            }
        }
    }

    private fun updateSwitch(isChecked: Boolean, isCallListener: Boolean) {
        // Detaching first stops the change in check state from starting the test or resetting the
        // shifts. The listener is attached again in both cases.
        if (!isCallListener) switchLatencyFix.setOnCheckedChangeListener(null)
        switchLatencyFix.isChecked = isChecked
        switchLatencyFix.setOnCheckedChangeListener(latencyListener)
    }

    companion object {
        fun newInstance(): BaseFragment = EffectLatencyFixFragment()
    }
}
