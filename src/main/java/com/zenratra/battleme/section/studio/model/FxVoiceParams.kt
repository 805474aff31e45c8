/*
 * Base of every per-voice effect setting: index and preset identify the voice, while enabled,
 * offset, range and the subclass's values hold its state. Assigning offset rewrites range to (0,
 * offset), so any code that sets both must set offset first. Subclasses append their values to the
 * parcel after the fields written here and read them back in the same order.
 */
package com.zenratra.battleme.section.studio.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.FxPreset

abstract class FxVoiceParams(val index: Int, val preset: FxPreset) : Parcelable {

    var enabled = false

    // Setting the offset also resets the range to (0, offset)
    var offset = 0L
        set(value) {
            field = value
            range = Pair(0L, value)
        }

    // Range as (start, end)
    var range = Pair(0L, 0L)

    abstract val values: FloatArray

    fun isSameSettings(params: FxVoiceParams?): Boolean =
            enabled == params?.enabled
                    && range.first == params?.range?.first
                    && range.second == params?.range?.second
                    && values.contentEquals(params?.values)

    /**
     * Example: an offset of 500 gives range (0, 500), so this is true; a range of (100, 500) gives
     * 400, so it is false.
     */
    val isOffsetAtEnd get() = offset == range.second - range.first


    /**
     * Index and preset are read as constructor arguments, so they must come first in the parcel.
     */
    constructor(source: Parcel) : this(source.readInt(), FxPreset.fromName(source.readString())) {
        enabled = source.readByte() == 1.toByte()
        offset = source.readLong()
        // Read after offset so the offset setter does not overwrite the parceled range.
        range = Pair(source.readLong(), source.readLong())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FxVoiceParams

        if (preset != other.preset) return false
        if (index != other.index) return false

        return true
    }

    override fun hashCode(): Int {
        var result = preset.hashCode()
        result = 31 * result + index
        return result
    }

    open fun setValue(position: Int, value: Float) {
        // There is no bounds check, so a position past the array throws
        // ArrayIndexOutOfBoundsException.
        values[position] = value
    }

    open fun copyFrom(copy: FxVoiceParams): FxVoiceParams {
        this.enabled = copy.enabled
        this.offset = copy.offset
        this.range = copy.range
        // Goes through setValue so that subclass overrides apply, such as auto-tune ignoring
        // positions past its list or latency fix setting enabled.
        copy.values.forEachIndexed { index, floatValue ->
            this.setValue(index, floatValue)
        }
        return this
    }

    open fun reset() {
        enabled = false

        //Resets range
        offset = offset
    }


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(index)
        writeString(preset.name)
        writeByte(if (enabled) 1.toByte() else 0.toByte())
        writeLong(offset)
        writeLong(range.first)
        writeLong(range.second)
    }

    override fun describeContents() = 0
}
