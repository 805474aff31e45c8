/*
 * Keeps one auto-tune voice's settings: a mutable list of parameter values seeded from the
 * preset's defaults, plus a key and a scale. Readers get `values`, which overlays the stored list
 * with intervals derived from key and scale in the A to Ab slots. The parcel holds, after the base
 * fields, the float array, the key name and the scale name, and the Parcel constructor reads them
 * back in that order. restoreFrom moves only the parameters that a given preset changes from the
 * defaults.
 */
package com.zenratra.battleme.section.studio.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.AutoTuneParam
import unnamed.AutoTuneParam.LFO_DEPTH_AMP
import unnamed.AutoTuneParam.LFO_QUANT
import unnamed.AutoTuneParam.LFO_RATE
import unnamed.AutoTuneParam.LFO_SHAPE
import unnamed.AutoTuneParam.MIX
import unnamed.AutoTuneParam.PITCH_SHIFT
import unnamed.FxPreset
import unnamed.FxPreset.ALIEN
import unnamed.FxPreset.DUET
import unnamed.FxPreset.HIGH_VOICE
import unnamed.FxPreset.JUST_LOW_VOICE
import unnamed.FxPreset.LOW_VOICE
import unnamed.FxPreset.ROBOT
import unnamed.AutoTuneScale
import unnamed.Note

class FxAutoTuneParams : FxVoiceParams {
    
    constructor(index: Int, preset: FxPreset): super(index, preset)
    
    var key: Note = Note.C
    var scale: AutoTuneScale = AutoTuneScale.CHROMATIC
    /**
     * Must stay declared after scale: createDefaults sets scale to MAJOR for JUST_LOW_VOICE, and a
     * scale initializer placed later would overwrite it. It reads preset, which the super
     * constructor has already set.
     */
    val paramValues = createDefaults()

    override fun setValue(position: Int, value: Float) {
        // Positions past the list's end are ignored, so a longer source array in copyFrom leaves
        // no trace.
        if(position < paramValues.size) {
            paramValues[position] = value
        }
    }

    // Slots from A to Ab take the intervals of the selected key and scale
    override val values: FloatArray
        get() {
            // Computed on every read, so changes to key or scale show up without touching the
            // list.
            val intervals = AutoTuneScale.intervalsFor(key, scale)
            return FloatArray(paramValues.size) { index ->
                if (AutoTuneParam.A.index > index || AutoTuneParam.Ab.index < index) paramValues[index] else
                    intervals[index - AutoTuneParam.A.index].toFloat()
            }
        }


    override fun reset() {
        super.reset()
        // key and scale are reset before createDefaults runs, which lets JUST_LOW_VOICE end on
        // MAJOR rather than CHROMATIC.
        key = Note.C
        scale = AutoTuneScale.CHROMATIC
        // Refilled in place because paramValues is a val, so the list object stays the same.
        paramValues.clear()
        paramValues.addAll(createDefaults())
    }

    override fun copyFrom(copy: FxVoiceParams): FxAutoTuneParams {
        // Throws ClassCastException for any other voice type. The super call then copies enabled,
        // offset, range and the values array through setValue.
        val autoTuneParams = copy as FxAutoTuneParams
        this.key = autoTuneParams.key
        this.scale = autoTuneParams.scale
        super.copyFrom(copy)
        return this
    }

    /**
     * Each branch starts from a fresh list and overrides only the slots its preset needs.
     * JUST_LOW_VOICE changes scale as a side effect instead.
     */
    fun createDefaults() = when (preset) {
        HIGH_VOICE -> AutoTuneParam.createList().also { list ->
            list[PITCH_SHIFT.index] =
                    2F
        }
        LOW_VOICE -> AutoTuneParam.createList().also { list ->
            list[PITCH_SHIFT.index] =
                    -2F
        }
        DUET -> AutoTuneParam.createList().also { list ->
            list[PITCH_SHIFT.index] = -2F
            list[MIX.index] = 0.5F
        }
        ALIEN -> AutoTuneParam.createList().also { list ->
            list[LFO_QUANT.index] = 1F
            list[LFO_DEPTH_AMP.index] = 0.8F
            list[LFO_RATE.index] = 10F
        }
        ROBOT -> AutoTuneParam.createList().also { list ->
            list[LFO_QUANT.index] = 1F
            list[LFO_DEPTH_AMP.index] = 0.2F
            list[LFO_RATE.index] = 10F
            list[LFO_SHAPE.index] = -1F
        }
        JUST_LOW_VOICE -> AutoTuneParam.createList().also { list ->
            scale = AutoTuneScale.MAJOR
        }

        else -> AutoTuneParam.createList()
    }

    /**
     * Copies enabled and range but not offset, key or scale, and only the parameters that the
     * source's preset sets in createDefaults. The branch is chosen by the source's preset, not
     * this one's.
     */
    fun restoreFrom(params: FxAutoTuneParams) {
        enabled = params.enabled
        range = Pair(params.range.first, params.range.second)
        when (params.preset) {
            DUET -> {
                setValue(PITCH_SHIFT.index, params.paramValues[PITCH_SHIFT.index])
                setValue(MIX.index, params.paramValues[MIX.index])
            }
            ROBOT, ALIEN -> {
                setValue(LFO_QUANT.index, params.paramValues[LFO_QUANT.index])
                setValue(LFO_DEPTH_AMP.index, params.paramValues[LFO_DEPTH_AMP.index])
                setValue(LFO_RATE.index, params.paramValues[LFO_RATE.index])
                setValue(LFO_SHAPE.index, params.paramValues[LFO_SHAPE.index])
            }
            HIGH_VOICE, LOW_VOICE ->
                setValue(PITCH_SHIFT.index, params.paramValues[PITCH_SHIFT.index])
            else -> {
            }
        }
    }

    constructor(source: Parcel): super(source) {
        paramValues.clear()
        // A null array falls back to a fresh default list. Either way, the list the initializer
        // built from createDefaults is discarded.
        source.createFloatArray()?.toList()?.let(paramValues::addAll)
            ?:AutoTuneParam.createList().let(paramValues::addAll)

            val keyString = source.readString()
            // Unknown or missing names fall back to C for key and to MAJOR for scale.
            key =  Note.values().find { key ->
                keyString == key.name
            } ?: Note.C
            val scaleString = source.readString()
            scale = AutoTuneScale.values().find { key ->
                scaleString == key.name
            } ?: AutoTuneScale.MAJOR
    }
    
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        super.writeToParcel(dest, flags)
        writeFloatArray(paramValues.toFloatArray())
        writeString(key.name)
        writeString(scale.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FxAutoTuneParams> {
            override fun createFromParcel(source: Parcel) = FxAutoTuneParams(source)
            override fun newArray(size: Int) = arrayOfNulls<FxAutoTuneParams>(size)
        }
    }
}
