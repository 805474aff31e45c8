/*
 * Equalizer voice whose values are a fixed array of gains, one fewer than BAND_FREQUENCIES has
 * entries. The gains live in a private array that values returns directly, so setValue writes into
 * the gains. It parcels the gains after the base fields.
 */
package com.zenratra.battleme.section.studio.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.FxPreset

class FxEqualizerParams: FxVoiceParams {
    
    constructor(index: Int): super(index, FxPreset.EQ)
    
    constructor(source: Parcel): super(source) {
        // Property initializers run before this body, so gains already exists here. A saved array
        // of another size only fills the overlapping prefix, and the length stays 8.
        source.createFloatArray()?.let { saved ->
            saved.copyInto(values, endIndex = minOf(saved.size, values.size))
        }
    }
    
    /**
     * One gain fewer than BAND_FREQUENCIES has entries: 9 - 1 = 8. The first starts at -40.
     */
    private val gains = FloatArray(BAND_FREQUENCIES.size - 1) { 0F }.also { it[0] = -40F }

    override val values: FloatArray
        get() = gains


    override fun reset() {
        super.reset()
        values.forEachIndexed {
            index: Int, fl: Float ->
            
        }
    }


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        super.writeToParcel(dest, flags)
        writeFloatArray(values)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FxEqualizerParams> {
            override fun createFromParcel(source: Parcel) = FxEqualizerParams(source)
            override fun newArray(size: Int) = arrayOfNulls<FxEqualizerParams>(size)
        }

        @JvmField
        val BAND_FREQUENCIES = floatArrayOf(60f, 125f, 250f, 500f, 1000f, 2000f, 5000f, 12000f, 0f)
    }
}
