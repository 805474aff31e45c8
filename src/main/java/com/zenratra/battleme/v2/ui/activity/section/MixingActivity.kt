/*
 * Hosts the mixing screen and keeps, in fxItems, one stored FxItem per effect preset with
 * per-voice parameters, plus a separate working item for the effect the user opened. The mixing
 * and effects fragments call in through the callback interfaces to read these lists and to select,
 * apply or cancel effects; the activity passes the results to the mixing fragment's apply methods.
 * Before an enabled pitch effect is applied, it is checked against the stored parameters of the
 * same voice. Pressing next first resolves unapplied edits, then premium effects, and only then
 * finishes the recording. Back unwinds the nested effects fragments, then confirms losing a second
 * voice, then releases the audio engine.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.studio.MixingFragment
import com.zenratra.battleme.fragment.studio.TrackDescrFragment
import com.zenratra.battleme.section.studio.mixing.EffectsBaseFragment
import com.zenratra.battleme.section.studio.mixing.EffectsFragment
import com.zenratra.battleme.section.studio.model.FxAutoTuneParams
import com.zenratra.battleme.section.studio.model.FxItem
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.quanolin.superpowered.AudioEngine
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.FxEffectController
import unnamed.FxPreset
import unnamed.Logger
import unnamed.PurchaseSection
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.VoiceRecordingStore

class MixingActivity : BaseSecondLevelActivity(), MixingFragment.MixingCallback, FxEffectController, TrackDescrFragment.Callback2 {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, MixingActivity::class.java)
        }
    }

    override fun getScreenTitle(): String? = null

    /**
     * Number of voices in the mix, read from the mixing fragment; when that fragment is not found
     * it counts as one voice. Several checks below treat a value above 1, or exactly 2, as a
     * second voice being present.
     */
    override val effectCount: Int
        get() = findMixingFragment()?.recordingState ?: 1

    /**
     * Saved and restored with the instance state; isSaving reports it, and onSaveCancelled clears
     * it.
     */
    private var mixingFinished: Boolean = false

    /**
     * Set by onSaveStarted and cleared by onSaveCancelled; while it is set, back on the
     * description screen asks for confirmation, and onMixFinished submits the track.
     */
    private var uploadPending: Boolean = false

    /**
     * Set once the user accepts losing the second voice, so that the re-entered onBackPressed
     * skips that dialog.
     */
    private var backVocalConfirmed: Boolean = false

    private var premiumLocked: Boolean = false
    private var mixingLocked: Boolean = false

    /**
     * Stored effect state, one item per preset, with each item's voices indexed by voice index.
     * Lookups with first() throw NoSuchElementException for any preset outside these five.
     */
    private val fxItems = listOf(
            FxItem(FxPreset.LATENCY_FIX),
            FxItem(FxPreset.AUTO_TUNE_SIMPLE),
            FxItem(FxPreset.EQ),
            FxItem(FxPreset.REVERB),
            FxItem(FxPreset.DUET)
    )

    /**
     * Working item for the effect currently open. It is the passed item for LATENCY_FIX and a new
     * FxItem built from the passed one for other presets. Lookups prefer it over the stored entry
     * of the same preset.
     */
    private var selectedFxItem: FxItem? = null

    override fun createContentFragment2(): BaseFragment =
            BaseFragment.newInstance(this, MixingFragment::class.java, topArgs)


    override val isBackEnabled2: Boolean
        get() = premiumLocked
    override fun isPlaybackAllowed(): Boolean =
            mixingLocked

    /**
     * Warns when the working item has voice 0 enabled but the stored entry of that preset does
     * not, meaning the edit was never applied. Both dialog buttons still end in showPremiumDialog,
     * and so does the path without a warning. LATENCY_FIX is never warned about.
     */
    override fun onNextClicked() {
        val fxItem = selectedFxItem
        if (fxItem != null) {
            val defaultItem = findFxItemByPreset(fxItem.preset)
            if (defaultItem.preset != FxPreset.LATENCY_FIX) {
                val firstVoice = selectedFxItem?.voices?.getOrNull(0)
                if (!defaultItem.voices[0].enabled && firstVoice != null && firstVoice.enabled) {
                    DialogHelper.showTextAlertNeutral(this@MixingActivity,
                            TextUtils2.getStringFormatted(R.string.warn_effect_not_applied_body_template, TextUtils2.getString(defaultItem.preset.titleRes)),
                            R.string.apply, R.string.no_button, object : DialogCallback() {

                        // "No" disables and resets both the working voice and its stored
                        // counterpart through onEffectApplyCancel with useNeutral.
                        override fun onNegativeClicked(checkboxValue: Boolean) {
                            val fxItem1 = selectedFxItem
                            if (fxItem1 != null) {
                                val voiceParams = fxItem1.voices.getOrNull(0)
                                if (voiceParams != null) {
                                    onEffectApplyCancel(voiceParams, useNeutral = true)
                                }
                            }
                            showPremiumDialog()
                        }

                        // "Apply" copies the working voice 0 into the stored entry, then refreshes
                        // every nested effects fragment before moving on.
                        override fun onPositiveClicked(checkboxValue: Boolean) {
                            val fxItem1 = selectedFxItem
                            if (fxItem1 != null) {
                                val voiceParams = fxItem1.voices.getOrNull(0)
                                if (voiceParams != null) {
                                    onEffectApplyCancel(voiceParams, applyToAll = true)
                                }
                            }
                            findEffectsFragment()?.resetEffectsRecursively()
                            showPremiumDialog()
                        }
                    }, false)
                    return
                }
            }
        }
        showPremiumDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whenever the back stack changes, the description fragment owns the toolbar while it is
        // added; otherwise the mixing fragment sets up its action bar again.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {

            override fun onBackStackChanged() {
                val trackDescrFragment = supportFragmentManager.findFragmentByTag("TrackDescrFragment") as? TrackDescrFragment
                if (trackDescrFragment != null && trackDescrFragment.isAdded) {
                    trackDescrFragment.setupToolbar()
                } else {
                    val fragment = findFragmentByClass(MixingFragment::class.java) as? MixingFragment
                    fragment?.setupActionBar()
                }
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // A missing bundle leaves the flag false.
        mixingFinished = savedInstanceState != null && savedInstanceState.getBoolean("SAVED_STATE_MIXING_FINISHED")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("SAVED_STATE_MIXING_FINISHED", mixingFinished)
    }

    override fun onStart() {
        super.onStart()
        // Keeps the screen awake only while the activity is visible; onStop clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onSaveStarted() {
        Logger.log("isMixingFinished ")
        uploadPending = true
    }

    override fun onSaveCancelled() {
        findMixingFragment()?.cancelMixTask()
        mixingFinished = false
        uploadPending = false
        setActionBarTitle(TextUtils2.getString(R.string.title_mix))
    }

    fun findMixingFragment(): MixingFragment? {
        return findFragmentByClass(MixingFragment::class.java) as? MixingFragment
    }

    fun findEffectsFragment(): EffectsFragment? {
        val mixingFragment = findMixingFragment()
        // The effects fragment lives in the mixing fragment's child manager, so this returns null
        // until the mixing fragment is found.
        return mixingFragment?.childFragmentManager?.findFragmentById(R.id.fragmentEffects) as? EffectsFragment
    }

    /**
     * Order of handling: the description screen on the back stack first, then nested effects
     * fragments, then the second-voice warning, and only then leaving the screen.
     */
    override fun onBackPressed() {
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        if (backStackEntryCount > 0) {
            val trackDescrFragment = supportFragmentManager.findFragmentByTag("TrackDescrFragment") as? TrackDescrFragment
            if (trackDescrFragment != null && trackDescrFragment.isAdded) {
                // While an upload is pending, cancelling needs confirmation. After "yes", the
                // callback calls onBackPressed again, so the checks run once more from the top.
                if (uploadPending) {
                    DialogHelper.showResAlertNegative(this, R.string.dialog_mixing_in_progress_cancel_body,
                            android.R.string.yes, android.R.string.no, object : DialogCallback() {

                        override fun onPositiveClicked(checkboxValue: Boolean) {
                            trackDescrFragment.notifyCallbackCancelled()
                            hideProgress()
                            this@MixingActivity.onBackPressed()
                        }
                    })
                    return
                } else {
                    trackDescrFragment.notifyCallbackCancelled()
                    hideProgress()
                }
            }
            super.onBackPressed()
        } else {
            // True when an effects fragment consumed the press by popping an inner level, so the
            // activity stays open.
            val selectedVoices = popTopEffect()
            if (selectedVoices) {
                return
            }
            // With two voices, leaving drops the second one. "Yes" sets backVocalConfirmed and
            // re-enters, so the second pass goes straight to finishing.
            if (!backVocalConfirmed && effectCount == 2) {
                DialogHelper.showResAlertNegative(this, R.string.dialog_back_vocal_lost_body,
                        android.R.string.yes, android.R.string.no, object : DialogCallback() {

                    override fun onPositiveClicked(checkboxValue: Boolean) {
                        backVocalConfirmed = true
                        this@MixingActivity.onBackPressed()
                    }
                })
                return
            }
            super.onBackPressed()
            // The engine singleton is released only on this path, after the activity has handled
            // back itself.
            AudioEngine.getInstance().release()
        }
    }

    /**
     * Records the duration on the current recording and marks mixing finished. It submits only
     * when a save was started and the description fragment is present. runOnUiThread moves the
     * progress dialog and the submit onto the main thread if the callback arrives elsewhere.
     */
    override fun onMixFinished(status: Boolean, duration: Long) {
        Logger.log("onMixingFinished status = $status")
        mixingFinished = true

        val trackDescrFragment = supportFragmentManager.findFragmentByTag("TrackDescrFragment") as? TrackDescrFragment
        VoiceRecordingStore.currentRecording.mixingDurationMs = duration
        if (uploadPending && trackDescrFragment != null) {
            runOnUiThread {
                showProgress("", getString(R.string.progress_mixing_uploading))
                trackDescrFragment.submitFinalTrack()
            }
        }
    }

    override fun findEffect(preset: FxPreset): FxItem {
        return fxItems.first { it.preset == preset }
    }

    /**
     * Builds the effect list for one voice from the stored items, skipping LATENCY_FIX unless
     * there is a single voice, and swapping in the working voice where its preset matches.
     * Example: with REVERB open, voice 0 and two voices, the result is stored AUTO_TUNE_SIMPLE,
     * stored EQ, working REVERB, stored DUET.
     */
    override fun getVoiceEffects(voiceIndex: Int, isOneVoice: Boolean): List<FxVoiceParams> {
        val fxVoiceParamsList = ArrayList<FxVoiceParams>()
        for (fxItem in fxItems) {
            val fxVoiceParams = fxItem.voices[voiceIndex]
            if (isOneVoice || fxVoiceParams.preset != FxPreset.LATENCY_FIX) {
                val currentItemVoiceParams = selectedFxItem?.voices?.getOrNull(voiceIndex)
                val params = if (currentItemVoiceParams != null && currentItemVoiceParams.preset == fxVoiceParams.preset) currentItemVoiceParams else fxVoiceParams
                fxVoiceParamsList.add(params)
            }
        }
        return fxVoiceParamsList
    }

    /**
     * Unlike getVoiceEffects, this returns the stored voice for every preset, LATENCY_FIX
     * included, and ignores the working item.
     */
    override fun getDefaultEffects(voiceIndex: Int): List<FxVoiceParams> {
        return fxItems.map { it.voices[voiceIndex] }
    }

    /**
     * Applying globally enables the working voice 0 only when the passed item was inactive and no
     * stored effect conflicts. Afterwards, voice 0 and, with two voices, voice 1 are pushed
     * through isEffectApplied; their results are not used.
     */
    override fun onEffectSelected(fxItem: FxItem, applyGlobal: Boolean) {
        if (fxItem.preset == FxPreset.LATENCY_FIX) {
            selectedFxItem = fxItem
        } else {
            selectedFxItem = FxItem(fxItem)
            if (applyGlobal) {
                if (!fxItem.isActive) {
                    enableVoiceParams(selectedFxItem?.voices?.firstOrNull())
                }
            }
        }
        selectedFxItem?.voices?.getOrNull(0)?.let { params ->
            isEffectApplied(params)
            if (effectCount > 1) {
                selectedFxItem?.voices?.getOrNull(1)?.let { params2 ->
                    isEffectApplied(params2)
                }
            }
        }
    }

    /**
     * Returns true only when the params exist and pass the conflict check; otherwise they stay
     * unchanged.
     */
    private fun enableVoiceParams(voiceParams: FxVoiceParams?): Boolean {
        if (voiceParams != null && !isConflictingWithAppliedEffects(voiceParams)) {
            voiceParams.enabled = true
            return true
        }
        return false
    }

    /**
     * LATENCY_FIX, REVERB and EQ never conflict. For other presets, every stored voice at the same
     * index that isConflicting accepts is collected. Example: new DUET voice 0 while stored
     * AUTO_TUNE_SIMPLE voice 0 is enabled gives one conflict. The dialog is shown only when
     * showDialog is set, but the result is true either way.
     */
    override fun isConflictingWithAppliedEffects(newVoiceParams: FxVoiceParams, showDialog: Boolean): Boolean {
        var result = false
        if (newVoiceParams.preset != FxPreset.LATENCY_FIX && newVoiceParams.preset != FxPreset.REVERB && newVoiceParams.preset != FxPreset.EQ) {
            val conflictPresets = ArrayList<FxVoiceParams>()
            fxItems.forEach { presetItem ->
                presetItem.voices[newVoiceParams.index].let { vp ->
                    if (isConflicting(vp, newVoiceParams)) {
                        conflictPresets.add(presetItem.voices[newVoiceParams.index])
                    }
                }
            }
            if (conflictPresets.isNotEmpty()) {
                if (showDialog) {
                    showConflictDialog(newVoiceParams, *conflictPresets.toTypedArray())
                }
                result = true
            }
        }
        return result
    }

    /**
     * useNeutral turns the effect off in both the given params and the stored entry, then resets
     * both. applyToAll copies the given params into the stored entry of the same preset and voice.
     * autoPopTopEffect then pops one effects level without the reset flag.
     */
    override fun onEffectApplyCancel(fxVoiceParams: FxVoiceParams, applyToAll: Boolean, useNeutral: Boolean, autoPopTopEffect: Boolean) {
        if (useNeutral) {
            fxVoiceParams.enabled = false
            val presetItem = fxItems.first { it.preset == fxVoiceParams.preset }
            presetItem.voices[fxVoiceParams.index].enabled = false
            // The stored voice is disabled by this point, so isEffectApplied always passes it to
            // the mixing fragment, which removes the effect for that voice.
            isEffectApplied(presetItem.voices[fxVoiceParams.index])

            fxVoiceParams.reset()
            presetItem.voices[fxVoiceParams.index].reset()
        }
        if (applyToAll) {
            fxItems.forEach { presetItem ->
                if (presetItem.preset == fxVoiceParams.preset) {
                    presetItem.voices[fxVoiceParams.index].copyFrom(fxVoiceParams)
                }
            }
        }
        if (autoPopTopEffect) {
            popTopEffect(applyToAll = false)
        }
    }

    override fun setRecordMode(voiceIndex: Int) {
        // Pops the open effects level with the reset flag set.
        popTopEffect(applyToAll = true)
    }

    /**
     * Clearing voice 1 resets the second voice of every stored item and of the working item. Both
     * voice indexes then refresh the effects fragment chain.
     */
    override fun setRecordState(voiceIndex: Int) {
        if (voiceIndex == 1) {
            fxItems.forEach { fxItem ->
                fxItem.voices[1].reset()
            }

            (selectedFxItem?.voices?.getOrNull(1))?.reset()
        }

        findEffectsFragment()?.resetEffectsRecursively()
    }

    override fun applyVoiceParams(fxVoiceParams: FxVoiceParams) {
        val mixingFragment = findMixingFragment()
        if (mixingFragment != null) {
            // The cast throws ClassCastException for params that are not FxAutoTuneParams.
            val fxAutoTuneParams = fxVoiceParams as FxAutoTuneParams
            mixingFragment.onFxAutoTuneChanged(fxAutoTuneParams, fxAutoTuneParams.key, fxAutoTuneParams.scale)
        }
    }

    /**
     * Disabled params always pass and make the mixing fragment re-apply that voice's effects.
     * Enabled params pass only when the conflict check finds nothing; in that case the fragment is
     * not told.
     */
    override fun isEffectApplied(fxVoiceParams: FxVoiceParams): Boolean {
        val mixingFragment = findMixingFragment()
        if (!(fxVoiceParams.enabled && isConflictingWithAppliedEffects(fxVoiceParams))) {
            mixingFragment?.applyEffects(fxVoiceParams.index)
            return true
        }
        return false
    }

    override fun isSaving(): Boolean {
        Logger.log("isMixingFinished ")
        return mixingFinished
    }

    /**
     * Returns false when no effects fragment is shown, so back falls through to the activity's own
     * handling.
     */
    override fun popTopEffect(applyToAll: Boolean, autoSkipIfNotApplied: Boolean): Boolean {
        val effectsFragment = findEffectsFragment()
        if (effectsFragment != null) {
            return dispatchBackEffects(effectsFragment, applyToAll, autoSkipIfNotApplied)
        }
        return false
    }

    override fun getVoiceOffset(voiceIndex: Int): Float {
        // Reads the LATENCY_FIX value stored by seekVoice and scales it by 1000; a missing voice
        // or value gives 0. Example: seekVoice(0, 250) stores 0.25, so this returns 250f.
        return 1000f * (fxItems.find { fxItem -> fxItem.preset == FxPreset.LATENCY_FIX }?.voices?.getOrNull(voiceIndex)?.values?.firstOrNull() ?: 0f)
    }

    override fun seekVoice(voiceIndex: Int, seekTo: Long) {
        fxItems.forEach { fxItem ->
            if (fxItem.preset == FxPreset.LATENCY_FIX) {
                // voices[voiceIndex] is indexed directly here, unlike getVoiceOffset, so a missing
                // voice throws instead of being skipped.
                fxItem.voices[voiceIndex].setValue(0, seekTo / 1000f)
            }
        }
        // Refreshes the effects fragment chain so the new offset is shown.
        findEffectsFragment()?.resetEffectsRecursively()
    }

    /**
     * Puts the given params objects themselves into the stored slots by preset, so later changes
     * to them appear in both places. Presets outside the five and a null list are ignored.
     */
    override fun setEffects(voiceIndex: Int, recordEffects: List<FxVoiceParams>?) {
        recordEffects?.forEach { voiceParams ->
            fxItems.find { it.preset == voiceParams.preset }?.let { item ->
                item.voices[voiceIndex] = voiceParams
            }
        }
    }

    fun setRecordingEnabled(isVisible: Boolean) {
        findMixingFragment()?.setVolumesVisible(isVisible)
    }

    override fun setEffectLevel(fxVoiceParams: FxVoiceParams, effectLevel: Int) {
        val mixingFragment = findMixingFragment()
        // REVERB, EQ and LATENCY_FIX each have their own fragment call; every other preset is
        // folded, together with the other enabled pitch effects of that voice, into one auto-tune
        // parameter set.
        when (fxVoiceParams.preset) {
            FxPreset.REVERB -> mixingFragment?.applyReverb(fxVoiceParams)
            FxPreset.EQ -> mixingFragment?.applyEqualizer(fxVoiceParams)
            FxPreset.LATENCY_FIX -> mixingFragment?.setEffectDelay(fxVoiceParams)
            else -> mixingFragment?.onFxAutoTuneChanged(buildAutoTuneParams(fxVoiceParams), null, null, effectLevel)
        }
    }

    /**
     * Starts from DEFAULT auto-tune params for the voice. An enabled AUTO_TUNE_SIMPLE replaces
     * that base with a copy; other enabled pitch presets are restored onto it after the loop. The
     * given params stand in for the stored entry of the same preset. Example: AUTO_TUNE_SIMPLE and
     * DUET enabled give the auto-tune copy with DUET restored on top.
     */
    fun buildAutoTuneParams(voiceParams: FxVoiceParams): FxVoiceParams {
        val voiceIndex = voiceParams.index
        var autoTuneParams = FxAutoTuneParams(voiceIndex, FxPreset.DEFAULT)
        val autoTuneParamsList = ArrayList<FxVoiceParams>()
        val currentEffect = selectedFxItem?.voices?.getOrNull(voiceIndex)
        val newCurrentEffect = if (currentEffect == null || currentEffect !== voiceParams) voiceParams else currentEffect
        fxItems.forEach {
            val currentVoiceParams = if (it.preset == newCurrentEffect.preset) newCurrentEffect else it.voices[voiceIndex]
            if (currentVoiceParams.enabled) {
                when (currentVoiceParams.preset) {
                    FxPreset.AUTO_TUNE_SIMPLE -> autoTuneParams = FxAutoTuneParams(voiceIndex, FxPreset.AUTO_TUNE_SIMPLE).copyFrom(currentVoiceParams)
                    FxPreset.REVERB, FxPreset.EQ, FxPreset.LATENCY_FIX -> {
                    }
                    else -> {
                        autoTuneParamsList.add(currentVoiceParams)
                    }
                }
            }
        }
        autoTuneParamsList.forEach {
            // The cast throws for any collected params that are not FxAutoTuneParams.
            autoTuneParams.restoreFrom(it as FxAutoTuneParams)
        }
        return autoTuneParams
    }

    /**
     * Walks from the given effects fragment down through each inner fragment, calling
     * onInnerContentReady at each level from the top down.
     */
    fun resetEffectsChain(fragment: EffectsBaseFragment? = findEffectsFragment()) {
        fragment?.onInnerContentReady()
        fragment?.findInnerFragment()?.let { resetEffectsChain(it) }
    }

    /**
     * Recurses to the deepest inner fragment first. A level above pops its own inner fragment only
     * when the deeper call returned false or autoSkipIfNotApplied is set, so normally the deepest
     * level that pops ends the walk. The reset flag passed to each pop is true when either
     * argument is true.
     */
    private fun dispatchBackEffects(effectsFragment: EffectsBaseFragment, autoReset: Boolean, autoSkipIfNotApplied: Boolean): Boolean {
        val innerFragment = effectsFragment.findInnerFragment()
        if (innerFragment != null) {
            val result = dispatchBackEffects(innerFragment, autoReset, autoSkipIfNotApplied)
            return if (result && !autoSkipIfNotApplied) {
                result
            } else {
                effectsFragment.popInnerFragment(autoReset || autoSkipIfNotApplied)
            }
        }
        return effectsFragment.popInnerFragment(autoReset || autoSkipIfNotApplied)
    }

    private fun showConflictDialog(newVoiceParams: FxVoiceParams, vararg conflictingParams: FxVoiceParams) {
        // Conflicting titles are joined with ", ". With two voices, the affected voice's label is
        // appended in parentheses.
        val presetsString = conflictingParams.joinToString { TextUtils2.getString(it.preset.titleRes) }
        val dualEngineSuffix = if (effectCount > 1) {
            TextUtils2.format(" (%s)", TextUtils2.getString(if (newVoiceParams.index == 0) R.string.mixing_voice else R.string.mixing_voice_2))
        } else {
            ""
        }
        val bodyText = TextUtils2.getStringFormatted(R.string.effect_conflict_body_template, TextUtils2.getString(newVoiceParams.preset.titleRes), presetsString) + dualEngineSuffix
        val btnOtherText = TextUtils2.getStringFormatted(R.string.effect_conflict_remove_others_template, presetsString)
        DialogHelper.showAlertDialog(this@MixingActivity,
                null,
                bodyText,
                btnOtherText,
                null,
                TextUtils2.getString(R.string.cancel),
                object : DialogCallback() {

                    // Cancel keeps the existing effects and turns the new one off, then re-applies
                    // the voice.
                    override fun onNegativeClicked(checkboxValue: Boolean) {
                        newVoiceParams.enabled = false
                        isEffectApplied(newVoiceParams)
                    }

                    // Choosing to remove the others disables every conflicting stored voice,
                    // enables the new one, applies it and refreshes the effects chain.
                    override fun onPositiveClicked(checkboxValue: Boolean) {
                        conflictingParams.forEach {
                            it.enabled = false
                        }
                        newVoiceParams.enabled = true
                        isEffectApplied(newVoiceParams)
                        resetEffectsChain()
                    }
                },
                false)
    }

    private fun findFxItemByPreset(preset: FxPreset): FxItem {
        return fxItems.first { it.preset == preset }
    }

    // Tells whether an enabled pitch effect cannot be combined with the other one
    private fun isConflicting(params: FxVoiceParams, other: FxVoiceParams): Boolean {
        // Only enabled, distinct FxAutoTuneParams instances of the same class are compared; every
        // other pair returns false. For a preset of other not listed below, any such enabled
        // params counts as a conflict.
        if (params.enabled
                && params.javaClass == other.javaClass
                && params is FxAutoTuneParams
                && other is FxAutoTuneParams
                && params !== other) {

            return when (other.preset) {
                FxPreset.LOW_VOICE -> params.preset == FxPreset.HIGH_VOICE || params.preset == FxPreset.DUET
                FxPreset.HIGH_VOICE -> params.preset == FxPreset.LOW_VOICE || params.preset == FxPreset.DUET
                FxPreset.AUTO_TUNE_SIMPLE -> params.preset == FxPreset.DUET
                FxPreset.DUET -> params.preset == FxPreset.AUTO_TUNE_SIMPLE
                        || params.preset == FxPreset.HIGH_VOICE
                        || params.preset == FxPreset.LOW_VOICE
                        || params.preset == FxPreset.ALIEN
                        || params.preset == FxPreset.ROBOT
                FxPreset.ROBOT -> params.preset == FxPreset.DUET || params.preset == FxPreset.ALIEN
                FxPreset.ALIEN -> params.preset == FxPreset.DUET || params.preset == FxPreset.ROBOT
                else -> true
            }
        }
        return false
    }

    override val appliedEffect: FxItem?
        get() = selectedFxItem

    override val appliedEffects: List<FxItem>
        get() {
            // During onboarding, pitch effects are left out of the list; otherwise every stored
            // item is returned.
            return if (VoiceRecordingStore.currentRecording.isOnboarding) {
                return fxItems.filter { !it.preset.pitchEffect }
            } else fxItems
        }

    /**
     * For users without premium who have active pitch effects, a dialog offers purchase or
     * removal. Both paths return without finishing, so next must be pressed again. The recording
     * is finished only when the user has premium or no pitch effect is active.
     */
    private fun showPremiumDialog() {
        if (!SettingsManager.isPremium()) {
            val usedPremiumEffects = fxItems.filter { it.preset.pitchEffect && it.isActive }
            if (usedPremiumEffects.isNotEmpty()) {
                val usedPremiumEffectsTitles = usedPremiumEffects.joinToString { "<b>${TextUtils2.getString(it.preset.titleRes)}</b>" }
                val usedPremiumEffectsTitlesWithoutFormatting = usedPremiumEffects.joinToString { TextUtils2.getString(it.preset.titleRes) }

                DialogHelper.showTextAlertFull(this, TextUtils2.getHtmlFormatted(R.string.dialog_mixing_premium_effect_used_body, usedPremiumEffectsTitles),
                        TextUtils2.fromHtml("<b>${TextUtils2.getString(R.string.become_premium)}</b>"), null,
                        TextUtils2.getHtmlFormatted(R.string.remove_smth_template, usedPremiumEffectsTitlesWithoutFormatting), object : DialogCallback() {

                    // Removal disables every voice of each used premium item, and of the working
                    // item when its preset matches, then refreshes the effects chain.
                    override fun onNegativeClicked(checkboxValue: Boolean) {
                        usedPremiumEffects.forEach {
                            it.voices.forEach { it.enabled = false }
                            if (it.preset == selectedFxItem?.preset) {
                                selectedFxItem?.voices?.forEach { it.enabled = false }
                            }
                        }
                        findEffectsFragment()?.resetEffectsRecursively()
                    }

                    override fun onPositiveClicked(checkboxValue: Boolean) {
                        PurchaseBottomDialogFragment.showForSection(supportFragmentManager, PurchaseSection.SOUND_EFFECTS)
                    }
                }, true)
                return
            }
        }

        val mixingFragment = findMixingFragment()
        mixingFragment?.finishRecording()
    }

    /**
     * Same top-down walk as resetEffectsChain, written as an extension on the fragment.
     */
    private fun EffectsBaseFragment.resetEffectsRecursively() {
        this.onInnerContentReady()
        this.findInnerFragment()?.resetEffectsRecursively()
    }
}
