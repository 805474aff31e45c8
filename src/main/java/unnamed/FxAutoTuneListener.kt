/*
 * Callback for changes to auto-tune voice effects, with optional note, scale and correction
 * amount.
 */
package unnamed

import com.zenratra.battleme.section.studio.model.FxVoiceParams

interface FxAutoTuneListener {
    fun onFxAutoTuneChanged(fxVoiceParams: FxVoiceParams, autoTuneSettings: Note? = null, autoTuneScale: AutoTuneScale? = null, autoTuneCorrectionAmount: Int? = null)
}
