/*
 * Edits one voice's auto-tune settings in the mixing studio. The voice's params come from the
 * fragment arguments and are shown as a smoothness seek bar, a set of scale radio buttons and a
 * piano-style row of key buttons. Every control writes into that one params object. Scale and key
 * changes go to the listener through applyVoiceParams, and smoothness goes through setEffectLevel.
 * After each change, updateApplyButton compares params with the voice the listener holds to switch
 * Apply between its two states. Apply commits and closes the screen. Backing out with unapplied
 * edits can raise a one-time prompt. Recording on the host activity is turned off while the
 * fragment is attached.
 */
package com.zenratra.battleme.section.studio.mixing

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zenratra.battleme.section.studio.model.FxAutoTuneParams
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.ui.activity.section.MixingActivity
import unnamed.AutoTuneScale
import unnamed.AutoTuneParam
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DialogPrompt
import unnamed.FxPreset
import unnamed.Note
import unnamed.UiUtils
import com.zenratra.battleme.R

class EffectAutoTuneDetailsFragment : EffectsBaseFragment() {

    /**
     * If the argument is missing or is a FxVoiceParams of another subtype, this falls back to new
     * simple auto-tune params at index 0. The one instance is mutated by every control and passed
     * to the listener on each change.
     */
    private val params: FxAutoTuneParams by lazy {
        arguments?.getParcelable<FxVoiceParams>("ARG_FX_VOICE_PARAMS") as? FxAutoTuneParams ?: FxAutoTuneParams(
            index = 0,
            preset = FxPreset.AUTO_TUNE_SIMPLE
        )
    }

    override fun onInnerContentReady() {
        // The screen is popped when its index is not below the listener's effect count. With no
        // listener the count defaults to 1, so index 1 gives 1 >= 1 and the screen closes, while
        // index 0 stays.
        if (params.index >= (listener?.effectCount ?: 1)) {
            (parentFragment as? EffectsBaseFragment)?.popInnerFragment()
        }
    }

    /**
     * The base class gets the first chance to pop nested fragments. The unapplied-changes check
     * runs only when nothing was popped and main fragments are not included.
     */
    override fun popInnerFragment(includeMainFragments: Boolean): Boolean {
        val result = super.popInnerFragment(includeMainFragments)

        if (includeMainFragments || result) {
            return result
        }

        val tvApply = requireView().findViewById<TextView>(R.id.tvApply)
        // The enabled state of Apply, set by updateApplyButton, serves as the flag for unapplied
        // edits. When the helper reports that it showed its dialog, the back press is consumed
        // here, and the dialog's result pops the top effect whatever checked is.
        if (tvApply.isEnabled && DialogHelper.showOnceDialogCheckable(activity, DialogPrompt.STUDIO_EFFECT_NOT_APPLIED, false, object : DialogCallback() {
            override fun onResult(checked: Boolean) {
                listener?.popTopEffect(true)
            }
        })) {
            return true
        }

        return result
    }

    /**
     * Stays null until checkKeyButtonIn or setKeyButton sets it, and setKeyButton reads null as
     * the first selection.
     */
    private var selectedKeyButton: CompoundButton? = null
    private fun setKeyButton(button: CompoundButton) {
        val isInit = selectedKeyButton == null
        if (selectedKeyButton != button) {
            // The previous button is unchecked by hand. Its listener then fires with isChecked
            // false, and that call is ignored.
            selectedKeyButton?.isChecked = false
            selectedKeyButton = button
            // This relies on the Note tags set in onViewCreated, because casting a null tag to
            // Note throws.
            params.key = button.tag as Note
            // When setup matched no button, the first tap only records the key and does not push
            // it to the listener.
            if (!isInit) {
                listener?.applyVoiceParams(params)
            }
        }
        // This runs even when the same button is checked again, so the Apply state is always
        // refreshed.
        updateApplyButton()
    }

    /**
     * Depth-first search by tag. The return inside forEach exits only the current call, so a
     * parent level keeps scanning its remaining children.
     */
    private fun checkKeyButtonIn(container: ViewGroup, key: Note) {
        (0 until container.childCount).forEach {
            val child = container.getChildAt(it)
            if (child is ViewGroup) {
                checkKeyButtonIn(child, key)
            } else if (child is CompoundButton) {
                if (child.tag == key) {
                    child.isChecked = true
                    selectedKeyButton = child
                    return
                }
            }
        }
    }

    /**
     * Unlike the key search, this looks only at direct children of containerScales.
     */
    private fun checkScaleButton(scale: AutoTuneScale) {
        val container = requireView().findViewById<ConstraintLayout>(R.id.containerScales)
        (0 until container.childCount).forEach {
            val child = container.getChildAt(it)
            if (child is CompoundButton) {
                if (child.tag == scale) {
                    child.isChecked = true
                    selectedScaleButton = child
                    return
                }
            }
        }
    }

    /**
     * Plays the same role for scales that selectedKeyButton plays for keys.
     */
    private var selectedScaleButton: CompoundButton? = null
    /**
     * Follows the same steps as setKeyButton, with the AutoTuneScale tag stored as params.scale.
     */
    private fun setScaleButton(button: CompoundButton) {
        val isInit = selectedScaleButton == null
        if (selectedScaleButton != button) {
            selectedScaleButton?.isChecked = false
            selectedScaleButton = button
            params.scale = button.tag as AutoTuneScale
            if (!isInit) {
                listener?.applyVoiceParams(params)
            }
        }
        updateApplyButton()
    }

    private fun setSmoothness(smoothness: Int) {
        // Progress is divided by 100, so a progress of 35 is stored as 0.35.
        params.setValue(AutoTuneParam.CORRECTION_SMOOTH.index, smoothness.toFloat() / 100.toFloat())
        // Only the smoothness slot is pushed, by its parameter index, rather than the whole params
        // object.
        listener?.setEffectLevel(params, AutoTuneParam.CORRECTION_SMOOTH.index)
        updateApplyButton()
    }

    private fun updateApplyButton() {
        val tvApply = requireView().findViewById<TextView>(R.id.tvApply)
        // Finds the listener's current voice by preset and index. getOrNull gives null when the
        // index is past the voices list, and isSameSettings then compares against that null.
        val currentVoice = listener?.findEffect(params.preset)?.voices?.getOrNull(params.index)
        // Apply is enabled only while params differ from the stored voice, and the label switches
        // between apply and applied to match.
        tvApply.isEnabled = !params.isSameSettings(currentVoice)
        tvApply.setText(if (tvApply.isEnabled) {
            R.string.apply
        } else {
            R.string.applied
        })
    }

    override fun onAttach(context: Context) {
        // Turned off here and turned back on in onDetach, so the pair brackets the fragment's
        // attached life.
        super.onAttach(context)
        (context as? MixingActivity)?.setRecordingEnabled(false)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base result is discarded, and the returned view is this fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_effect_auto_tune_details, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        (activity as? MixingActivity)?.setRecordingEnabled(true)

    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A title of 0 means there is no string resource, so the description is hidden instead of
        // being set.
        if (params.preset.lastLevelTitle == 0) {
            requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvDescription).setText(params.preset.lastLevelTitle)
        }

        requireView().findViewById<TextView>(R.id.tvApply).setOnClickListener {
            // Commits with the flag set to true, then closes the effect screen.
            listener?.onEffectApplyCancel(params, true)
            listener?.popTopEffect(true)
        }

        // Index 0 gets the first voice's bar style, and every other index gets the second.
        requireView().findViewById<SeekBar>(R.id.seekBarSmoothness).progressDrawable = UiUtils.getDrawable(if (params.index == 0) R.drawable.bg_seekbar_effect_voice_one else R.drawable.bg_seekbar_effect_voice_two)
        // Set before the listener is attached, so it does not call setSmoothness. A stored 0.357
        // becomes a progress of 35.
        requireView().findViewById<SeekBar>(R.id.seekBarSmoothness).progress = (params.values[AutoTuneParam.CORRECTION_SMOOTH.index] * 100).toInt()
        requireView().findViewById<SeekBar>(R.id.seekBarSmoothness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so any change to the progress pushes a level.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                setSmoothness(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // nothing
            }

        })

        // These tags are the identity that checkScaleButton matches and that setScaleButton
        // stores.
        requireView().findViewById<RadioButton>(R.id.radioScaleMajor).tag = AutoTuneScale.MAJOR
        requireView().findViewById<RadioButton>(R.id.radioScaleMinor).tag = AutoTuneScale.MINOR
        requireView().findViewById<RadioButton>(R.id.radioScaleHarmonicMinor).tag = AutoTuneScale.HARMONIC_MINOR
        requireView().findViewById<RadioButton>(R.id.radioScaleMelodicMinor).tag = AutoTuneScale.MELODIC_MINOR
        requireView().findViewById<RadioButton>(R.id.radioScaleWholeTone).tag = AutoTuneScale.WHOLE_TONE
        requireView().findViewById<RadioButton>(R.id.radioScaleMajorPentatonic).tag = AutoTuneScale.MAJ_PENTATONIC
        requireView().findViewById<RadioButton>(R.id.radioScaleMinorPentatonic).tag = AutoTuneScale.MIN_PENTATONIC
        requireView().findViewById<RadioButton>(R.id.radioScaleMinorBlues).tag = AutoTuneScale.MINOR_BLUES
        requireView().findViewById<RadioButton>(R.id.radioScaleChromatic).tag = AutoTuneScale.CHROMATIC
        // Runs before the listeners are attached, so showing the saved scale does not push params.
        checkScaleButton(params.scale)
        val scaleListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                setScaleButton(buttonView)
            }
        }
        requireView().findViewById<RadioButton>(R.id.radioScaleMajor).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleMinor).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleHarmonicMinor).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleMelodicMinor).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleWholeTone).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleMajorPentatonic).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleMinorPentatonic).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleMinorBlues).setOnCheckedChangeListener(scaleListener)
        requireView().findViewById<RadioButton>(R.id.radioScaleChromatic).setOnCheckedChangeListener(scaleListener)

        // Sharp keys are shifted by half a key width once the layout is measured
        requireView().findViewById<ConstraintLayout>(R.id.containerKeysSharps).isInvisible = true
        // The post runs after layout, when the width of the C key is known. The sharps stay
        // INVISIBLE until then, which keeps them in layout.
        requireView().findViewById<ConstraintLayout>(R.id.containerKeysSharps).post {
            requireView().findViewById<ConstraintLayout>(R.id.containerKeysSharps).translationX =
                (requireView().findViewById<RadioButton>(R.id.radioKeyC).width.toFloat() / 2)
            requireView().findViewById<ConstraintLayout>(R.id.containerKeysSharps).isVisible = true
        }

        requireView().findViewById<RadioButton>(R.id.radioKeyC).tag = Note.C
        // Each sharp key is tagged with its flat equivalent, so C sharp is stored as Db.
        requireView().findViewById<RadioButton>(R.id.radioKeyCSharp).tag = Note.Db
        requireView().findViewById<RadioButton>(R.id.radioKeyD).tag = Note.D
        requireView().findViewById<RadioButton>(R.id.radioKeyDSharp).tag = Note.Eb
        requireView().findViewById<RadioButton>(R.id.radioKeyE).tag = Note.E
        requireView().findViewById<RadioButton>(R.id.radioKeyF).tag = Note.F
        requireView().findViewById<RadioButton>(R.id.radioKeyFSharp).tag = Note.Gb
        requireView().findViewById<RadioButton>(R.id.radioKeyG).tag = Note.G
        requireView().findViewById<RadioButton>(R.id.radioKeyGSharp).tag = Note.Ab
        requireView().findViewById<RadioButton>(R.id.radioKeyA).tag = Note.A
        requireView().findViewById<RadioButton>(R.id.radioKeyASharp).tag = Note.Bb
        requireView().findViewById<RadioButton>(R.id.radioKeyB).tag = Note.B
        // Runs before keyListener is attached, so checking the saved key pushes nothing. The
        // recursive search looks into nested groups within containerKeys.
        checkKeyButtonIn(requireView().findViewById<LinearLayout>(R.id.containerKeys), params.key)
        val keyListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                setKeyButton(buttonView)
            }
        }
        requireView().findViewById<RadioButton>(R.id.radioKeyC).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyCSharp).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyD).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyDSharp).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyE).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyF).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyFSharp).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyG).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyGSharp).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyA).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyASharp).setOnCheckedChangeListener(keyListener)
        requireView().findViewById<RadioButton>(R.id.radioKeyB).setOnCheckedChangeListener(keyListener)

        // Sets the starting Apply state once every control shows params.
        updateApplyButton()
    }

    companion object {
        /**
         * Stores the params under the same key that the params property reads back.
         */
        fun newInstance(fxItem: FxVoiceParams): BaseFragment {
            val fragment = EffectAutoTuneDetailsFragment()
            val arguments = Bundle()
            arguments.putParcelable("ARG_FX_VOICE_PARAMS", fxItem)
            fragment.arguments = arguments
            return fragment
        }
    }
}
