/*
 * Latency-fix voice with a single value whose setValue ties enabled to whether the value is
 * nonzero. As a result, reset, which writes 0, also disables it, and copyFrom ends with enabled
 * taken from the copied value.
 */
package com.zenratra.battleme.section.studio.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.FxPreset

class FxLatencyFixParams: FxVoiceParams {

    constructor(index: Int): super(index, FxPreset.LATENCY_FIX)

    constructor(source: Parcel): super(source) {
        // Copies straight into the array without setValue, so enabled keeps the parceled flag.
        source.createFloatArray()?.let { saved ->
            saved.copyInto(values, endIndex = minOf(saved.size, values.size))
        }
    }

    override val values = floatArrayOf(0F)

    override fun setValue(position: Int, value: Float) {
        super.setValue(position, value)
        // Any nonzero value, negative included, enables the voice.
        enabled = value != 0F
    }

    override fun reset() {
        super.reset()
        setValue(0, 0F)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        super.writeToParcel(dest, flags)
        writeFloatArray(values)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FxLatencyFixParams> {
            override fun createFromParcel(source: Parcel) = FxLatencyFixParams(source)
            override fun newArray(size: Int) = arrayOfNulls<FxLatencyFixParams>(size)
        }
    }
}
