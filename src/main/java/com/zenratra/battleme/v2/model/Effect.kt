/*
 * Maps recording effects to bits in a one-byte mask, combines them with bitwise or, and turns a
 * mask back into a comma-separated list of names. The masks use bits 0 to 3, 5 and 6. NO_EFFECT's
 * mask is 0, and it is the starting value of every fold.
 */
package com.zenratra.battleme.v2.model

import com.zenratra.battleme.section.studio.model.FxVoiceParams
import unnamed.FxPreset
import kotlin.experimental.and
import kotlin.experimental.or

enum class Effect(
        val id: Int,
        val mask: Byte) {
    NO_EFFECT(id = -1, mask = 0),
    ECHO(id = 0, mask = 1 shl 0),
    REVERB(id = 1, mask = 1 shl 1),
    EQ(id = 2, mask = 1 shl 2),
    AUTO_TUNE(id = 10, mask = 1 shl 5),
    DUET(id = 11, mask = 1 shl 6),
    LATENCY_FIX(id = 3, mask = 1 shl 3);

    companion object {
        const val NOT_AVAILABLE_VALUE: Byte = -128 //1 shl 7

        @JvmStatic
        fun getMaskFromEffects(vararg effects: Effect): Byte = effects.fold(NO_EFFECT.mask) { acc, effect ->
            acc or effect.mask
        }

        @JvmStatic
        fun getStringFromMask(mask: Byte?): String {
            if (mask == null) {
                return "N_A"
            }
            if (mask == NO_EFFECT.mask) {
                return NO_EFFECT.name
            }
            // Names follow declaration order, not bit order. Mask 40 (bits 3 and 5) gives
            // "AUTO_TUNE,LATENCY_FIX", and a mask with none of the known bits, such as
            // NOT_AVAILABLE_VALUE, falls through to NO_EFFECT.
            var resultStr = ""
            Effect.values().forEach { effect ->
                if (effect != NO_EFFECT) {
                    if ((mask and effect.mask) == effect.mask) {
                        resultStr += effect.name + ","
                    }
                }
            }
            if (resultStr.isEmpty()) {
                return NO_EFFECT.name
            }
            resultStr = resultStr.dropLastWhile { it == ',' }
            return resultStr
        }

        @JvmStatic
        fun getMaskFromEffects(voiceParams: List<FxVoiceParams>): Byte = voiceParams.fold(NO_EFFECT.mask) { acc, params ->
            if (params.enabled) {
                val newMask = when (params.preset) {
                    FxPreset.REVERB -> REVERB.mask
                    FxPreset.EQ -> EQ.mask
                    FxPreset.AUTO_TUNE_SIMPLE -> AUTO_TUNE.mask
                    FxPreset.DUET -> DUET.mask
                    FxPreset.LATENCY_FIX -> LATENCY_FIX.mask
                    else -> NO_EFFECT.mask
                }
                acc or newMask
            } else {
                acc
            }
        }
    }
}
