/*
 * Reverb voice with one value that starts at 0.5 and returns to 0.5 on reset. The value is
 * parceled as a float array after the base fields and read back into the one-element array.
 */
package com.zenratra.battleme.section.studio.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.FxPreset

class FxReverbParams: FxVoiceParams {

    constructor(index: Int): super(index, FxPreset.REVERB)

    constructor(source: Parcel): super(source) {
        source.createFloatArray()?.let { saved ->
            saved.copyInto(values, endIndex = minOf(saved.size, values.size))
        }
    }

    override val values = floatArrayOf(0.5F)

    override fun reset() {
        super.reset()
        // The base reset runs first, disabling the voice and refreshing its range, before the
        // value is restored.
        setValue(0,0.5F)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        super.writeToParcel(dest, flags)
        writeFloatArray(values)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FxReverbParams> {
            override fun createFromParcel(source: Parcel) = FxReverbParams(source)
            override fun newArray(size: Int) = arrayOfNulls<FxReverbParams>(size)
        }
    }
}
