/*
 * Shows an equalizer editor for one voice of an effect, starting from the FxVoiceParams passed in
 * the arguments. Each band change from StudioEqualizerView updates those params, sends the level
 * to effectController and refreshes the apply button. The button is enabled only while the params
 * differ from the voice stored in the controller. Leaving without animation while changes are
 * unapplied shows a one-time prompt.
 */
package com.zenratra.battleme.section.studio.mixing

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.model.FxEqualizerParams
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.ui.view.studio.StudioEqualizerView
import kotlinx.android.synthetic.main.fragment_effect_equalizer_details.*
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DialogPrompt

class EffectEqualizerDetailsFragment : EffectsBaseFragment() {

    /**
     * Read lazily from the arguments; falls back to FxEqualizerParams(0) when the argument is
     * missing or is not FxVoiceParams.
     */
    private val params by lazy { arguments?.getParcelable(ARG_VOICE_PARAMS) as? FxVoiceParams ?: FxEqualizerParams(0) }

    override fun onInnerContentReady() {
        // With no controller the count defaults to 1, so only index 0 stays open; for example,
        // index 1 against a count of 1 pops the parent.
        val effectCount = effectController?.effectCount ?: 1
        // The voice no longer exists, so close the parent screen
        if (params.index >= effectCount) {
            (parentFragment as? EffectsBaseFragment)?.popInnerFragment()
        }
    }

    override fun popInnerFragment(animate: Boolean): Boolean {
        var result = super.popInnerFragment(animate)
        if (animate) {
            return result
        }

        // The prompt shows only when the base class did not handle the pop and the apply button is
        // enabled; its callback pops the top effect whether or not the box is checked.
        if (!result && tvApply.isEnabled) {
            result = DialogHelper.showOnceDialogCheckable(activity, DialogPrompt.STUDIO_EFFECT_NOT_APPLIED, false, object : DialogCallback() {
                override fun onResult(isChecked: Boolean) {
                    effectController?.popTopEffect(true)
                }
            })
        }
        return result
    }

    fun updateApplyButton() {
        // This is null when the effect or that voice index is absent.
        val currentVoiceParams = effectController?.findEffect(params.preset)?.voices?.getOrNull(params.index)
        tvApply.isEnabled = !params.isSameSettings(currentVoiceParams)
        tvApply.setText(if (tvApply.isEnabled) R.string.apply else R.string.applied)
    }

    fun applyBandGain(bandIndex: Int, gain: Float) {
        // The gain is stored before setEffectLevel, so the controller receives params that already
        // hold the new value.
        params.setValue(bandIndex, gain)
        effectController?.setEffectLevel(params, bandIndex)
        updateApplyButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_effect_equalizer_details, container, false)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A zero resource id means there is no title, so the description is hidden.
        if (params.preset.lastLevelTitle == 0) {
            tvDescription.visibility = View.GONE
        } else {
            tvDescription.setText(params.preset.lastLevelTitle)
        }

        tvApply.setOnClickListener {
            effectController?.onEffectApplyCancel(params, true)
            effectController?.popTopEffect(true)
        }

        viewEqualizer.setProgressDrawables(if (params.index == 0) R.drawable.bg_seekbar_effect_voice_one else R.drawable.bg_seekbar_effect_voice_two)
        // The sliders are seeded before the listener is attached, so these initial values do not
        // go through applyBandGain.
        viewEqualizer.applyDbValues(params.values)
        viewEqualizer.onProgressChangeListener = object : StudioEqualizerView.OnProgressChangeListener {
            override fun onProgressChanged(bandIndex: Int, gain: Float) {
                applyBandGain(bandIndex, gain)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val ARG_VOICE_PARAMS = "ARG_VOICE_PARAMS"

        /**
         * The params go into the arguments so the lazy params property can read them.
         */
        fun newInstance(fxVoiceParams: FxVoiceParams): BaseFragment {
            val fragment = EffectEqualizerDetailsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_VOICE_PARAMS, fxVoiceParams)
            }
            return fragment
        }
    }

}
