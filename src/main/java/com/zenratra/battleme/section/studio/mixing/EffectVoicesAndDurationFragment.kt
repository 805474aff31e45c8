/*
 * Shows an editor for an effect with two voices. Each voice can be switched on or off, given a
 * time range within the effect's offset, and opened in a nested settings screen. Every edit
 * changes the shared effect object that the listener supplies and is passed to the listener. The
 * Apply and Remove buttons are then refreshed by comparing that effect with the version the
 * listener finds for its preset. When the nested screen closes, a child back-stack listener copies
 * or re-applies the edited voice. Leaving with unapplied changes can ask the user first.
 */
package com.zenratra.battleme.section.studio.mixing

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.model.FxAutoTuneParams
import com.zenratra.battleme.section.studio.model.FxReverbParams
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_effect_voices_and_duration.*
import org.florescu.android.rangeseekbar.RangeSeekBar
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DialogPrompt
import unnamed.AutoTuneParam
import unnamed.FxPreset

class EffectVoicesAndDurationFragment : EffectsBaseFragment() {

    companion object {
        fun newInstance(): BaseFragment = EffectVoicesAndDurationFragment()
    }

    /**
     * Working copy of the voice opened in the settings screen, whose index says which voice it
     * belongs to. It is not cleared after the screen closes, so a later empty back stack handles
     * it again.
     */
    private var selectedParams: FxVoiceParams? = null
    /**
     * setupViews runs from both onViewCreated and onInnerContentReady, so this flag keeps its
     * back-stack listener from being added twice.
     */
    private var backStackListenerAdded = false

    /**
     * Resolved on first use and then kept. It throws if there is no listener or no applied effect
     * yet, so setupViews must not run before the listener holds an effect.
     */
    private val fxItem by lazy { listener?.appliedEffect ?: throw RuntimeException("fx not selected for VoiceDuration") }

    override fun onInnerContentReady() {
        setupViews()
    }

    /**
     * When doOnTop is set, super's answer is returned as is. When nothing was popped and Apply is
     * enabled, meaning the effect differs from the stored preset, the back press is used up if the
     * helper reports that it showed the prompt. Confirming the prompt pops the top effect.
     */
    override fun popInnerFragment(doOnTop: Boolean): Boolean {
        val needPop = super.popInnerFragment(doOnTop)
        if (doOnTop) return needPop

        if (!needPop) {
            if (tvApply.isEnabled && DialogHelper.showOnceDialogCheckable(activity, DialogPrompt.STUDIO_EFFECT_NOT_APPLIED, false, object : DialogCallback() {
                        override fun onPositiveClicked(checked: Boolean) {
                            listener?.popTopEffect(true)
                        }
                    })) {
                return true
            }
        }
        return needPop
    }

    private fun setupViews() {
        tvDescription.setText(fxItem.preset.description)

        tvRemove.setOnClickListener {
            // Warn before removing when both voices are enabled; the dialog removes the effect on confirm
            if ((listener?.effectCount ?: 1) > 1 && fxItem.voices[0].enabled && fxItem.voices[1].enabled
                    && DialogHelper.showOnceDialogCheckable(activity, DialogPrompt.STUDIO_EFFECT_REMOVE_WARN, false, object : DialogCallback() {
                        override fun onPositiveClicked(checked: Boolean) {
                            removeEffect()
                        }
                    })) {
                return@setOnClickListener
            }
            // Reached when no warning is needed or the helper did not show one.
            removeEffect()
        }

        tvApply.setOnClickListener { applyVoices(true) }


        switchEnableVoiceOne.isChecked = fxItem.voices[0].enabled
        containerFakeDisabledOne.visibility = if (switchEnableVoiceOne.isChecked) View.GONE else View.VISIBLE
        switchEnableVoiceOne.setOnCheckedChangeListener { buttonView, isChecked -> onVoiceToggled(buttonView, 0, isChecked) }
        containerFakeDisabledOne.setOnClickListener { switchEnableVoiceOne.isChecked = true }

        tvVoiceOne.setOnClickListener { tvSettingsVoiceOne.performClick() }

        switchEnableVoiceTwo.isChecked = fxItem.voices[1].enabled
        containerFakeDisabledTwo.visibility = if (switchEnableVoiceTwo.isChecked) View.GONE else View.VISIBLE
        switchEnableVoiceTwo.setOnCheckedChangeListener { buttonView, isChecked -> onVoiceToggled(buttonView, 1, isChecked) }

        containerFakeDisabledTwo.setOnClickListener { switchEnableVoiceTwo.isChecked = true }
        tvVoiceTwo.setOnClickListener { tvSettingsVoiceTwo.performClick() }

        (seekBarRangeVoiceOne as RangeSeekBar<Long>).setRangeValues(0L, fxItem.offset)
        // Both sliders span 0 to fxItem.offset, so range values use the same units as offset. For
        // example, an offset of 5000 gives a slider from 0 to 5000.
        seekBarRangeVoiceOne.selectedMinValue = fxItem.voices[0].range.first
        seekBarRangeVoiceOne.selectedMaxValue = fxItem.voices[0].range.second
        (seekBarRangeVoiceOne as RangeSeekBar<Long>).setOnRangeSeekBarChangeListener { _, min: Long, max: Long ->
            applyVoiceRange(0, min to max)
        }

        (seekBarRangeVoiceTwo as RangeSeekBar<Long>).setRangeValues(0L, fxItem.offset)
        seekBarRangeVoiceTwo.selectedMinValue = fxItem.voices[1].range.first
        seekBarRangeVoiceTwo.selectedMaxValue = fxItem.voices[1].range.second
        (seekBarRangeVoiceTwo as RangeSeekBar<Long>).setOnRangeSeekBarChangeListener { _, min: Long, max: Long ->
            applyVoiceRange(1, min to max)
        }

        tvSettingsVoiceOne.setOnClickListener { openVoiceSettings(0) }
        tvSettingsVoiceTwo.setOnClickListener { openVoiceSettings(1) }

        // Sets how many voice rows appear: 0 hides both, 1 shows only the first, and 2 or more
        // shows both. With no listener, one row is shown.
        val count = listener?.effectCount ?: 1
        containerParamsVoiceOne.visibility = if (count > 0) View.VISIBLE else View.GONE
        containerParamsVoiceTwo.visibility = if (count > 1) View.VISIBLE else View.GONE

        // When the voice settings screen is closed, keep or re-apply the edited voice
        if (!backStackListenerAdded) {
        backStackListenerAdded = true
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                // If the edited copy matches the stored preset's voice at the same index, it is
                // copied into the live voice. Otherwise the live voice at that index is passed to
                // isEffectApplied.
                selectedParams?.let { param ->
                    val default = listener?.findEffect(fxItem.preset)?.voices?.getOrNull(param.index)
                    if (param.isSameSettings(default)) {
                        fxItem.voices[param.index].copyFrom(param)
                    } else {
                        listener?.isEffectApplied(fxItem.voices[param.index])
                    }

                    updateApplyButtons()
                }
            }
        }
        }

        updateApplyButtons()
    }

    /**
     * Passes both voices to onEffectApplyCancel with true, then pops this screen only when isPop
     * is set.
     */
    private fun applyVoices(isPop: Boolean) {
        listener?.onEffectApplyCancel(fxItem.voices[0], true)
        listener?.onEffectApplyCancel(fxItem.voices[1], true)

        if (isPop) {
            listener?.popTopEffect(true)
        }
    }

    /**
     * Apply stays enabled only while the live effect's state differs from the one the listener
     * finds for its preset, and its label switches to match. Remove follows isActive.
     */
    private fun updateApplyButtons() {
        val default = listener?.findEffect(fxItem.preset)
        tvApply.isEnabled = !fxItem.isSameState(default)
        tvApply.setText(if (tvApply.isEnabled) R.string.apply else R.string.applied)
        tvRemove.isEnabled = fxItem.isActive
    }

    /**
     * The range is stored even on a disabled voice, so it is kept for later, but it is sent to the
     * listener only while the voice is enabled.
     */
    private fun applyVoiceRange(idx: Int, range: Pair<Long, Long>) {
        val voice = fxItem.voices[idx]
        voice.range = range
        if (voice.enabled) {
            listener?.isEffectApplied(voice)
        }

        updateApplyButtons()
    }

    /**
     * Same two voices as applyVoices, but with the flags false and true, and the screen is always
     * popped.
     */
    private fun removeEffect() {
        listener?.onEffectApplyCancel(fxItem.voices[0], false, true)
        listener?.onEffectApplyCancel(fxItem.voices[1], false, true)

        listener?.popTopEffect(true)
    }

    /**
     * Picks the copy type by the voice's exact runtime class, so any other class gives null and
     * nothing opens. The reverb copy is built with apply, so the new instance is kept whatever
     * copyFrom returns. AUTO_TUNE_SIMPLE opens the details screen and other presets open the
     * generic settings screen, tagged with its class name.
     */
    private fun openVoiceSettings(idx: Int) {
        val currentVoiceParams = fxItem.voices[idx]
        selectedParams = when (currentVoiceParams::class) {
            FxAutoTuneParams::class -> FxAutoTuneParams(idx, fxItem.preset).copyFrom(currentVoiceParams)
            FxReverbParams::class -> FxReverbParams(idx).apply { copyFrom(currentVoiceParams) }
            else -> null
        }

        selectedParams?.let { params ->
            val newFragment: BaseFragment = when (fxItem.preset) {
                FxPreset.AUTO_TUNE_SIMPLE -> EffectAutoTuneDetailsFragment.newInstance(params)
                else -> EffectSettingsFragment.newInstance(params)
            }

            showInnerFragment(newFragment, R.id.containerDetailsFragment, newFragment.javaClass.simpleName)
        }
    }

    /**
     * The overlay is updated first, so it always follows the switch.
     */
    private fun onVoiceToggled(buttonView: CompoundButton, index: Int, isOn: Boolean) {
        when (index) {
            0 -> containerFakeDisabledOne
            else -> containerFakeDisabledTwo
        }.visibility = if (isOn) View.GONE else View.VISIBLE

        val params = fxItem.voices[index]
        // Resetting the switch below fires this listener again, and this early return stops that
        // second call.
        if (params.enabled == isOn) return

        params.enabled = isOn
        // If the listener rejects the change, the flag and the switch are put back. With no
        // listener, the comparison with false fails, so the change is kept.
        if (listener?.isEffectApplied(params) == false) {
            params.enabled = !isOn
            buttonView.isChecked = params.enabled
        } else if (isOn) {
            // Only when a voice is turned on, some presets push fixed parameter levels. LOW_VOICE
            // and HIGH_VOICE push pitch shift, DUET adds mix, ROBOT and ALIEN push four LFO
            // settings, and other presets push none.
            when (fxItem.preset) {
                FxPreset.LOW_VOICE, FxPreset.HIGH_VOICE -> {
                    listener?.setEffectLevel(params, AutoTuneParam.PITCH_SHIFT.index)
                }
                FxPreset.DUET -> {
                    listener?.setEffectLevel(params, AutoTuneParam.PITCH_SHIFT.index)
                    listener?.setEffectLevel(params, AutoTuneParam.MIX.index)
                }
                FxPreset.ROBOT, FxPreset.ALIEN -> {
                    listener?.setEffectLevel(params, AutoTuneParam.LFO_QUANT.index)
                    listener?.setEffectLevel(params, AutoTuneParam.LFO_DEPTH_AMP.index)

                    listener?.setEffectLevel(params, AutoTuneParam.LFO_RATE.index)
                    listener?.setEffectLevel(params, AutoTuneParam.LFO_SHAPE.index)
                }
                else -> {}
            }
        }
        updateApplyButtons()
    }

    /**
     * super is called for its side effects and its result is dropped in favour of this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_effect_voices_and_duration, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Refreshes the buttons on every child back-stack change, added on top of the guarded
        // listener in setupViews.
        childFragmentManager.addOnBackStackChangedListener {
            updateApplyButtons()
        }
        setupViews()

    }
}
