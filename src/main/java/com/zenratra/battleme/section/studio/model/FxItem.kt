/*
 * Groups the two voices, index 0 and 1, of one effect preset and picks the params type from the
 * preset: LATENCY_FIX, REVERB and EQ have their own classes, and every other preset uses
 * auto-tune. Setting the item's offset pushes it to every voice, which also resets each voice's
 * range. Equality and hashing use only the preset, while isSameState compares offset and both
 * voices' settings. The parcel holds the preset name, the typed voice list, then the offset.
 */
package com.zenratra.battleme.section.studio.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.FxPreset
import unnamed.FxPreset.EQ
import unnamed.FxPreset.LATENCY_FIX
import unnamed.FxPreset.REVERB

class FxItem(val preset: FxPreset) : Parcelable {
    val voices: ArrayList<FxVoiceParams> = when (preset) {
        LATENCY_FIX -> arrayListOf<FxVoiceParams>(FxLatencyFixParams(0), FxLatencyFixParams(1))
        REVERB -> arrayListOf<FxVoiceParams>(FxReverbParams(0), FxReverbParams(1))
        EQ -> arrayListOf<FxVoiceParams>(FxEqualizerParams(0), FxEqualizerParams(1))
        else -> arrayListOf<FxVoiceParams>(FxAutoTuneParams(0, preset), FxAutoTuneParams(1, preset))
    }
    var offset: Long = 0L
        set(value) {
            field = value
            voices.forEach { voice -> voice.offset = value }
        }

    val isActive get() = voices.find { (it.enabled) } != null

    /**
     * Returns false for a null item, since preset is never null. It indexes voices 0 and 1 on both
     * sides.
     */
    fun isSameState(item: FxItem?): Boolean =
            preset == item?.preset
                    && offset == item?.offset
                    && voices[0].isSameSettings(item?.voices?.get(0))
                    && voices[1].isSameSettings(item?.voices?.get(1))

    constructor(copy: FxItem) : this(copy.preset){
        this.offset = copy.offset
        // Each voice is replaced by a new instance, so the copy shares no voice objects with the
        // source. copyFrom then takes the source voice's range after the offset setter has reset
        // it.
        voices.forEachIndexed { index, fxVoiceParams ->
            voices[index] = when (preset) {
                REVERB -> FxReverbParams(index).copyFrom(copy.voices[index])
                EQ -> FxEqualizerParams(index).copyFrom(copy.voices[index])
                LATENCY_FIX -> FxLatencyFixParams(index).copyFrom(copy.voices[index])
                else -> FxAutoTuneParams(index, preset).copyFrom(copy.voices[index])
            }
        }
    }

    constructor(source: Parcel) : this(FxPreset.fromName(source.readString())) {
        with(voices) {
            // Drops the two default voices, so the count now follows the parcel, and a null list
            // leaves none.
            clear()
            val restored =
                when(preset) {
                    REVERB -> source.createTypedArrayList(FxReverbParams.CREATOR)
                    LATENCY_FIX -> source.createTypedArrayList(FxLatencyFixParams.CREATOR)
                    EQ -> source.createTypedArrayList(FxEqualizerParams.CREATOR)
                    else -> source.createTypedArrayList(FxAutoTuneParams.CREATOR)
                }.orEmpty()
            // Read last to match writeToParcel. The list is still empty here, so the setter leaves
            // each restored voice's parceled range as it is.
            offset = source.readLong()
            addAll(restored)
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FxItem

        // Only the preset counts here, so items with different settings are equal.
        if (preset != other.preset) return false

        return true
    }

    override fun hashCode(): Int {
        return preset.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(preset.name)
        writeTypedList(voices)
        writeLong(offset)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FxItem> {
            override fun createFromParcel(source: Parcel) = FxItem(source)
            override fun newArray(size: Int) = arrayOfNulls<FxItem>(size)
        }
    }
}
