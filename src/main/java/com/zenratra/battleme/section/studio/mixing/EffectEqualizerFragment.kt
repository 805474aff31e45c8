/*
 * Edits one equalizer effect that has two voices. The effect object is taken from the host
 * listener and held as fxItem. Its state fills the screen's switches, and each change to a switch
 * is written back to fxItem and reported to the listener. Settings for a voice are edited in a
 * child details fragment on a copy of that voice, and the copy is merged back when the child back
 * stack empties. After each change, updateButtons compares fxItem with the mixer's current effect
 * to set the state of the Apply and Remove buttons.
 */
package com.zenratra.battleme.section.studio.mixing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.model.FxEqualizerParams
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.base.BaseFragment
import unnamed.DialogCallback
import unnamed.DialogPrompt
import unnamed.DialogHelper

class EffectEqualizerFragment : EffectsBaseFragment() {

    /**
     * setupViews runs both here and from onViewCreated, so it can run more than once;
     * backStackListenerAdded keeps the back-stack listener from being registered twice.
     */
    override fun onInnerContentReady() {
        setupViews()
    }

    /**
     * The base class first tries to pop a child fragment. Only if nothing was popped, the pop is
     * not forced and Apply is still enabled (unapplied changes), the warning dialog is offered.
     * Its result pops the effect, and handled takes the helper's Boolean result.
     */
    override fun popInnerFragment(force: Boolean): Boolean {
        var handled = super.popInnerFragment(force)

        if (!force && !handled) {
            val tvApply = view!!.findViewById<TextView>(R.id.tvApply)

            if (tvApply.isEnabled) {
                handled = DialogHelper.showOnceDialogCheckable(
                        activity, DialogPrompt.STUDIO_EFFECT_NOT_APPLIED, false, object : DialogCallback() {
                    override fun onDialogResult(dontShow: Boolean) {
                        listener?.popTopEffect(true)
                    }
                })
            }
        }

        return handled
    }

    /**
     * Resolved on first access, not at construction, so the listener must already be attached and
     * must have an applied effect, or this throws.
     */
    private val fxItem by lazy {
        listener?.appliedEffect
                ?: throw RuntimeException("fx not selected for Eq")
    }
    /**
     * The detached copy handed to the details screen; it is read when the child back stack empties
     * and stays set afterwards.
     */
    private var selectedVoiceParams: FxVoiceParams? = null
    private var backStackListenerAdded = false


    private fun setupViews() {
        // EFFECT COMMON DATA
        view!!.findViewById<TextView>(R.id.tvDescription).setText(fxItem.preset.description)

        view!!.findViewById<TextView>(R.id.tvRemove).setOnClickListener {
            // The warning applies only when there is more than one effect and both voices are on;
            // if the helper returns false, removal happens at once. With no listener the count
            // defaults to 1, so removal is immediate.
            if ((listener?.effectCount ?: 1) > 1
                    && fxItem.voices[0].enabled
                    && fxItem.voices[1].enabled
                    && DialogHelper.showOnceDialogCheckable(
                                activity, DialogPrompt.STUDIO_EFFECT_REMOVE_WARN, false, object : DialogCallback() {
                            override fun onDialogResult(dontShow: Boolean) {
                                removeAll()
                            }
                        })) {
                // do nothing, dialog handle the thing...
            } else {
                removeAll()
            }
        }

        view!!.findViewById<TextView>(R.id.tvApply).setOnClickListener {
            applyAll(popEffect = true)
        }

        // VOICE ONE
        view!!.findViewById<Switch>(R.id.switchEnableVoiceOne).isChecked = fxItem.voices[0].enabled
        // INVISIBLE keeps the high-pass switch's space in the layout while its voice is off, and
        // the overlay below covers the disabled voice.
        view!!.findViewById<Switch>(R.id.switchEnableHighPassVoiceOne).visibility = if (view!!.findViewById<Switch>(R.id.switchEnableVoiceOne).isChecked) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        view!!.findViewById<View>(R.id.containerFakeDisabledOne).visibility = if (view!!.findViewById<Switch>(R.id.switchEnableVoiceOne).isChecked) {
            View.GONE
        } else {
            View.VISIBLE
        }

        view!!.findViewById<Switch>(R.id.switchEnableVoiceOne).setOnCheckedChangeListener { compoundButton, isChecked ->
            onVoiceEnabledChanged(compoundButton, 0, isChecked)
        }

        // Tapping the overlay turns the voice on, which runs onVoiceEnabledChanged through the
        // switch's listener.
        view!!.findViewById<View>(R.id.containerFakeDisabledOne).setOnClickListener {
            view!!.findViewById<Switch>(R.id.switchEnableVoiceOne).isChecked = true
        }

        view!!.findViewById<TextView>(R.id.tvVoiceOne).setOnClickListener {
            view!!.findViewById<TextView>(R.id.tvSettingsVoiceOne).performClick()
        }

        // High-pass is encoded in the sign of the voice's first value, the same value setHighPass
        // writes (-40 on, 0 off).
        view!!.findViewById<Switch>(R.id.switchEnableHighPassVoiceOne).isChecked = fxItem.voices[0].values[0] < 0f
        view!!.findViewById<Switch>(R.id.switchEnableHighPassVoiceOne).setOnCheckedChangeListener { _, isChecked ->
            setHighPass(0, isChecked)
        }

        // VOICE TWO
        view!!.findViewById<Switch>(R.id.switchEnableVoiceTwo).isChecked = fxItem.voices[1].enabled
        view!!.findViewById<Switch>(R.id.switchEnableHighPassVoiceTwo).visibility = if (view!!.findViewById<Switch>(R.id.switchEnableVoiceTwo).isChecked) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        view!!.findViewById<View>(R.id.containerFakeDisabledTwo).visibility = if (view!!.findViewById<Switch>(R.id.switchEnableVoiceTwo).isChecked) {
            View.GONE
        } else {
            View.VISIBLE
        }

        view!!.findViewById<Switch>(R.id.switchEnableVoiceTwo).setOnCheckedChangeListener { compoundButton, isChecked ->
            onVoiceEnabledChanged(compoundButton, 1, isChecked)
        }

        view!!.findViewById<View>(R.id.containerFakeDisabledTwo).setOnClickListener {
            view!!.findViewById<Switch>(R.id.switchEnableVoiceTwo).isChecked = true
        }

        view!!.findViewById<TextView>(R.id.tvVoiceTwo).setOnClickListener {
            view!!.findViewById<TextView>(R.id.tvSettingsVoiceTwo).performClick()
        }

        view!!.findViewById<Switch>(R.id.switchEnableHighPassVoiceTwo).isChecked = fxItem.voices[1].values[0] < 0f
        view!!.findViewById<Switch>(R.id.switchEnableHighPassVoiceTwo).setOnCheckedChangeListener { _, isChecked ->
            setHighPass(1, isChecked)
        }

        // DETAILS DATA
        view!!.findViewById<TextView>(R.id.tvSettingsVoiceOne).setOnClickListener {
            openDetails(0)
        }
        view!!.findViewById<TextView>(R.id.tvSettingsVoiceTwo).setOnClickListener {
            openDetails(1)
        }

        // FINISH
        val effectsCount = listener?.effectCount ?: 1
        // A null listener counts as one effect, so only voice one's parameters are shown; voice
        // two needs at least two effects.
        view!!.findViewById<ConstraintLayout>(R.id.containerParamsVoiceOne).visibility = if (effectsCount > 0) View.VISIBLE else View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.containerParamsVoiceTwo).visibility = if (effectsCount > 1) View.VISIBLE else View.GONE

        // CHILD CALLBACKS
        if (!backStackListenerAdded) {
        backStackListenerAdded = true
        // When the details fragment has been popped, the edited copy is checked against the
        // mixer's voice at the same index. If the settings match, they are copied into fxItem.
        // Otherwise the listener's isEffectApplied is called with fxItem's voice, and its result
        // is ignored.
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                selectedVoiceParams?.let {
                    val currentEffect = listener?.findEffect(fxItem.preset)
                    val currentEffectVoice = currentEffect?.voices?.getOrNull(it.index)
                    if (it.isSameSettings(currentEffectVoice)) {
                        fxItem.voices[it.index].copyFrom(it)
                    } else {
                        listener?.isEffectApplied(fxItem.voices[it.index])
                    }

                    updateButtons()
                }
            }
        }
        }

        updateButtons()
    }

    /**
     * Both voices are passed to onEffectApplyCancel with true before the optional pop.
     */
    private fun applyAll(popEffect: Boolean) {
        listener?.onEffectApplyCancel(fxItem.voices[0], true)
        listener?.onEffectApplyCancel(fxItem.voices[1], true)

        if (popEffect) {
            listener?.popTopEffect(true)
        }
    }

    /**
     * Apply is enabled only while fxItem differs from the effect found in the mixer, and its label
     * switches between apply and applied. Remove follows fxItem.isActive.
     */
    private fun updateButtons() {
        val effectInMixer = listener?.findEffect(fxItem.preset)

        view!!.findViewById<TextView>(R.id.tvApply).isEnabled = !fxItem.isSameState(effectInMixer)
        view!!.findViewById<TextView>(R.id.tvApply).setText(if (view!!.findViewById<TextView>(R.id.tvApply).isEnabled) R.string.apply else R.string.applied)
        view!!.findViewById<TextView>(R.id.tvRemove).isEnabled = fxItem.isActive
    }

    private fun setHighPass(index: Int, isEnabled: Boolean) {
        // For example, turning high-pass on stores -40 at index 0, which makes the check at setup
        // read it as on.
        fxItem.voices[index].setValue(0, if (isEnabled) -40f else 0f)

        val voiceSwitch = view!!.findViewById<Switch>(if (index == 0) R.id.switchEnableVoiceOne else R.id.switchEnableVoiceTwo)
        // If high-pass is enabled on a disabled voice, the voice switch is turned on instead, so
        // its change listener handles it; in every other case the level is sent with 0.
        if (!voiceSwitch.isChecked && isEnabled) {
            voiceSwitch.isChecked = true
        } else {
            listener?.setEffectLevel(fxItem.voices[index], 0)
        }

        updateButtons()
    }

    /**
     * This passes false, true to onEffectApplyCancel, where applyAll passes only true, then pops
     * the effect.
     */
    private fun removeAll() {
        listener?.onEffectApplyCancel(fxItem.voices[0], false, true)
        listener?.onEffectApplyCancel(fxItem.voices[1], false, true)
        listener?.popTopEffect(true)
    }

    /**
     * The details screen gets a new FxEqualizerParams filled by copyFrom, so its edits reach
     * fxItem only through the back-stack listener.
     */
    private fun openDetails(index: Int) {
        val copy = fxItem.voices[index]

        val voiceParams = FxEqualizerParams(index).also {
            it.copyFrom(copy)
        }
        selectedVoiceParams = voiceParams

        val fragment = EffectEqualizerDetailsFragment.newInstance(voiceParams)
        showInnerFragment(fragment, R.id.containerDetailsFragment, fragment::class.java.simpleName)
    }

    private fun onVoiceEnabledChanged(voiceSwitch: CompoundButton, index: Int, isChecked: Boolean) {
        val idFakeDisabled = if (index == 0) R.id.containerFakeDisabledOne else R.id.containerFakeDisabledTwo
        view!!.findViewById<View>(idFakeDisabled).visibility = if (isChecked) {
            View.GONE
        } else {
            View.VISIBLE
        }

        val idHighPass = if (index == 0) R.id.switchEnableHighPassVoiceOne else R.id.switchEnableHighPassVoiceTwo
        view!!.findViewById<Switch>(idHighPass).visibility = if (!isChecked) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        val voiceParams = fxItem.voices[index]
        // If the listener returns false, the model and switch are reverted. Setting the switch
        // runs this method again with the old value, which now equals the model, so only the views
        // are updated. With a null listener the comparison is false and the change is kept.
        if (voiceParams.enabled != isChecked) {
            voiceParams.enabled = isChecked
            if (listener?.isEffectApplied(voiceParams) == false) {
                voiceParams.enabled = !isChecked
                voiceSwitch.isChecked = voiceParams.enabled
            }
        }

        updateButtons()
    }

    /**
     * The base result is discarded; this layout is always the view returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_effect_equalizer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    companion object {

        /**
         * Takes no arguments; fxItem comes from the listener rather than from arguments.
         */
        fun newInstance(): BaseFragment {
            return EffectEqualizerFragment()
        }
    }
}
