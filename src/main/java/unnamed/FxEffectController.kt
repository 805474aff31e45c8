/*
 * Contract for applying, querying and removing voice effects, covering effect levels, preset
 * lookup, the list of applied effects, the top effect and conflict checks. Its boolean flags
 * mostly default to false, except stop, which defaults to true.
 */
package unnamed

import com.zenratra.battleme.section.studio.model.FxItem
import com.zenratra.battleme.section.studio.model.FxVoiceParams

interface FxEffectController {
    fun setEffectLevel(fxVoiceParams: FxVoiceParams, level: Int)
    fun onEffectApplyCancel(fxVoiceParams: FxVoiceParams, stopEcho: Boolean = false, stopAutoTune: Boolean = false, showDialog: Boolean = false)
    fun findEffect(fxPreset: FxPreset): FxItem?
    fun onEffectSelected(fxItem: FxItem, stop: Boolean = true)
    fun applyVoiceParams(fxVoiceParams: FxVoiceParams)
    val appliedEffects: List<FxItem>
    fun isEffectApplied(fxVoiceParams: FxVoiceParams): Boolean
    val effectCount: Int
    val appliedEffect: FxItem?
    fun popTopEffect(stopEcho: Boolean = false, stopAutoTune: Boolean = false): Boolean
    fun isConflictingWithAppliedEffects(fxVoiceParams: FxVoiceParams, stop: Boolean = true): Boolean
}
