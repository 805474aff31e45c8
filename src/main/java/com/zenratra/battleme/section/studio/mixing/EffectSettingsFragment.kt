/*
 * Shows up to two seek bars for editing one voice's effect parameters, picked by the preset in the
 * passed FxVoiceParams. Each slider move converts progress to a parameter value, writes it into
 * params, sends it to the listener through setEffectLevel, then compares params with the
 * listener's stored voice to enable or disable the apply button. Apply hands params to
 * onEffectApplyCancel and pops the effect. Leaving with unapplied changes may first show a
 * one-time prompt. Params is read lazily from arguments filled by newInstance, so the fragment
 * must be built through that factory.
 */
package com.zenratra.battleme.section.studio.mixing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.base.BaseFragment
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_effect_settings.*
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DialogPrompt
import unnamed.AutoTuneParam
import unnamed.FxPreset
import unnamed.NoOpSeekBarListener
import unnamed.UiUtils

class EffectSettingsFragment : EffectsBaseFragment() {

    /**
     * Because the cast is non-null, missing arguments throw on first access. The lazy holder
     * yields the same instance every time, so every slider edits one shared object.
     */
    private val paramsLazy = lazy { arguments?.getParcelable<FxVoiceParams>(ARG_VOICE_PARAMS) as FxVoiceParams }

    private val params: FxVoiceParams
        get() = paramsLazy.value

    override fun onInnerContentReady() {
        // If the voice index lies beyond the listener's effect count, the parent pops this page.
        // With no listener the count falls back to 1, so only index 0 stays.
        if (params.index >= (listener?.effectCount ?: 1)) {
            (parentFragment as? EffectsBaseFragment)?.popInnerFragment()
        }
    }

    override fun popInnerFragment(log: Boolean): Boolean {
        val popState = super.popInnerFragment(log)
        // When log is true, the base result is returned as is and no prompt can appear.
        if (log) return popState
        // The prompt is considered only when the base class popped nothing and apply is enabled,
        // meaning the current values differ from the stored voice.
        if (!popState && tvApply.isEnabled) {
            val showed = DialogHelper.showOnceDialogCheckable(
                activity,
                DialogPrompt.STUDIO_EFFECT_NOT_APPLIED, false,
                object : DialogCallback() {
                    // The top effect is popped whatever isActive holds.
                    override fun onResult(isActive: Boolean) {
                        listener?.popTopEffect(true)
                    }
                }
            )
            // A shown dialog counts as handled. If it was not shown, popState, which is false
            // here, is returned.
            if (showed) return true
        }
        return popState
    }

    private fun updateApplyButton() {
        // Null if the listener, the effect or the voice at this index is missing. That null is
        // passed on to isSameSettings.
        val findVoice = listener?.findEffect(params.preset)?.voices?.getOrNull(params.index)
        tvApply.isEnabled = !params.isSameSettings(findVoice)
        tvApply.setText(if (tvApply.isEnabled) R.string.apply else R.string.applied)
    }

    /**
     * The value is stored first so that setEffectLevel and the apply check both see the new value.
     */
    private fun updateParam(paramIndex: Int, value: Float) {
        params.setValue(paramIndex, value)
        listener?.setEffectLevel(params, paramIndex)
        updateApplyButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is discarded, and only the inflated layout is used.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_effect_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A title resource of 0 means there is no description, so the text view is hidden.
        if (params.preset.lastLevelTitle == 0) {
            tvDescription.visibility = View.GONE
        } else {
            tvDescription.setText(params.preset.lastLevelTitle)
        }
        tvApply.setOnClickListener {
            listener?.onEffectApplyCancel(params, true)
            listener?.popTopEffect(true)
        }

        // Voice index 0 gets the first drawable and any other index gets the second, the same for
        // all three bars.
        seekBarValueOne.progressDrawable =
                UiUtils.getDrawable(when (params.index) {
                    0 -> R.drawable.bg_seekbar_effect_voice_one
                    else -> R.drawable.bg_seekbar_effect_voice_two
                })
        seekBarValueTwo.progressDrawable =
                UiUtils.getDrawable(when (params.index) {
                    0 -> R.drawable.bg_seekbar_effect_voice_one
                    else -> R.drawable.bg_seekbar_effect_voice_two
                })
        seekBarValueThree.progressDrawable =
                UiUtils.getDrawable(when (params.index) {
                    0 -> R.drawable.bg_seekbar_effect_voice_one
                    else -> R.drawable.bg_seekbar_effect_voice_two
                })

        // Presets not matched here get no slider range, progress or listener set.
        when (params.preset) {
            FxPreset.REVERB -> {
                containerValueOne.visibility = View.VISIBLE
                tvValueOne.setText(R.string.effect_param_mix_title)
                seekBarValueOne.max = 100
                // Mix 0..1 maps to progress 0..100. For example, 0.35 becomes 35, and the listener
                // turns it back into 0.35.
                seekBarValueOne.progress = (params.values[0] * 100).toInt()
                seekBarValueOne.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        updateParam(0, progress.toFloat() / 100)
                    }
                })
            }
            FxPreset.HIGH_VOICE, FxPreset.LOW_VOICE -> {
                containerValueOne.visibility = View.VISIBLE
                tvValueOne.setText(R.string.effect_param_pitch_title)
                seekBarValueOne.max = 120 //[-12;12] * 10
                // abs folds the stored pitch into 0..120. For LOW_VOICE, -7.5 shows as 75, and the
                // listener multiplies by -1 so 75 becomes -7.5 again.
                seekBarValueOne.progress = abs((params.values[AutoTuneParam.PITCH_SHIFT.index] * 10).toInt())
                seekBarValueOne.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        val k = if (params.preset == FxPreset.LOW_VOICE) -1 else 1
                        updateParam(AutoTuneParam.PITCH_SHIFT.index, k * (progress.toFloat() / 10))
                    }
                })
            }
            FxPreset.DUET -> {
                containerValueOne.visibility = View.VISIBLE
                tvValueOne.setText(R.string.effect_param_pitch_title)
                seekBarValueOne.max = 240 //[-6;6] * 20
                // The +120 offset puts pitch 0 at the middle. Pitch -6..6 maps to 0..240, so 1.5
                // gives 150, and (150 - 120) / 20 gives 1.5 back.
                seekBarValueOne.progress = (params.values[AutoTuneParam.PITCH_SHIFT.index] * 20).toInt() + 120
                seekBarValueOne.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        updateParam(AutoTuneParam.PITCH_SHIFT.index, (progress - 120f) / 20)
                    }
                })
            }
            FxPreset.ALIEN, FxPreset.ROBOT -> {
                containerValueOne.visibility = View.VISIBLE
                tvValueOne.setText(R.string.effect_param_depth_title)
                seekBarValueOne.max = 100 // [0;1] * 100
                seekBarValueOne.progress = (params.values[AutoTuneParam.LFO_DEPTH_AMP.index] * 100).toInt()
                seekBarValueOne.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        updateParam(AutoTuneParam.LFO_DEPTH_AMP.index, progress.toFloat() / 100)
                    }
                })
                containerValueTwo.visibility = View.VISIBLE
                tvValueTwo.setText(R.string.effect_param_rate_title)
                // Rate is kept in hundredths, so progress 250 becomes 2.5.
                seekBarValueTwo.max = 1000 //[0;10] * 100
                seekBarValueTwo.progress = (params.values[AutoTuneParam.LFO_RATE.index] * 100).toInt()
                seekBarValueTwo.setOnSeekBarChangeListener(object : NoOpSeekBarListener() {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        updateParam(AutoTuneParam.LFO_RATE.index, progress.toFloat() / 100)
                    }
                })
            }
        }
        // Progress is set before each listener is attached, so setup never calls updateParam. This
        // call sets the button's initial state.
        updateApplyButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_VOICE_PARAMS = "ARG_VOICE_PARAMS"

        /**
         * This is the only place shown that fills ARG_VOICE_PARAMS, which params needs.
         */
        fun newInstance(fxVoiceParams: FxVoiceParams): BaseFragment {
            return EffectSettingsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_VOICE_PARAMS, fxVoiceParams)
                }
            }
        }
    }
}
