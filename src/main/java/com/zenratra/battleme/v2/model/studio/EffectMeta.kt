/*
 * Captures the enabled studio effects of one voice as optional records that Android can pass
 * between components as a Parcelable. The list constructor reads FxVoiceParams, keeps only the
 * enabled entries and turns each known preset into a Sync, AutoTune, Eq, Reverb or Duet record,
 * leaving the others null. Each record, and EffectMeta itself, writes its fields to a Parcel and
 * reads them back in a Parcel constructor in exactly the same order, so both sides must be changed
 * together.
 */
package com.zenratra.battleme.v2.model.studio

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.section.studio.model.FxAutoTuneParams
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import unnamed.AutoTuneParam
import unnamed.FxPreset
import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes voiceIndex under the JSON name "order", and each effect field stays null
 * when that effect is absent.
 */
class EffectMeta(
        @SerializedName("order") var voiceIndex: Int,
        var sync: Sync? = null,
        var autotune: AutoTune? = null,
        var eq: Eq? = null,
        var reverb: Reverb? = null,
        var duet: Duet? = null
) : Parcelable {

    /**
     * Builds the record from a voice's effect parameters; a null list leaves every effect null,
     * and if two enabled entries share a preset, the later one replaces the earlier.
     */
    constructor(voiceIndex: Int,
                params: List<FxVoiceParams>?) : this(voiceIndex) {
        params?.forEach { p ->
            p.let {
                // Disabled entries are skipped entirely, so they leave their effect null rather
                // than producing a zeroed record.
                if (it.enabled) {
                    when (it.preset) {
                        FxPreset.LATENCY_FIX -> sync = Sync(it.values[0])
                        FxPreset.AUTO_TUNE_SIMPLE -> {
                            // An AUTO_TUNE_SIMPLE entry must be an FxAutoTuneParams, since this
                            // cast otherwise throws ClassCastException.
                            val autotuneParams = it as FxAutoTuneParams
                            // Start and end come from range through toInt, which drops any
                            // fraction if range holds floating values, so 1500.7 becomes 1500; key
                            // and scale are stored by their enum names.
                            autotune = AutoTune(
                                    it.range.first.toInt(), it.range.second.toInt(),
                                    autotuneParams.key.name, autotuneParams.scale.name,
                                    it.values[AutoTuneParam.CORRECTION_SMOOTH.index]
                            )
                        }
                        // Needs at least eight values, mapped in order to the eight Eq fields as
                        // declared; a shorter list throws IndexOutOfBoundsException.
                        FxPreset.EQ ->
                            eq = Eq(it.values[0], it.values[1], it.values[2], it.values[3],
                                    it.values[4], it.values[5], it.values[6], it.values[7])
                        FxPreset.REVERB ->
                            reverb = Reverb(it.range.first.toInt(), it.range.second.toInt(), it.values[0])
                        // The duet pitch is read from the slot indexed by
                        // AutoTuneParam.PITCH_SHIFT, while its time span comes from range as for
                        // reverb.
                        FxPreset.DUET -> duet = Duet(it.range.first.toInt(), it.range.second.toInt(),
                                it.values[AutoTuneParam.PITCH_SHIFT.index])
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds a single time shift taken from the first value of the LATENCY_FIX preset.
     */
    class Sync(var shiftMs: Float) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeFloat(shiftMs)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Sync> = object : Parcelable.Creator<Sync> {
                override fun createFromParcel(source: Parcel): Sync = Sync(source)
                override fun newArray(size: Int): Array<Sync?> = arrayOfNulls(size)
            }
        }

        /**
         * Reads back the one float written by writeToParcel.
         */
        constructor(source: Parcel) : this(
                source.readFloat()
        )
    }

    /**
     * Auto-tune over a time span, with key and harmonic holding enum names as plain strings.
     */
    class AutoTune(var fromMs: Int, var toMs: Int,
                   var key: String, var harmonic: String, var smoothness: Float) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeInt(fromMs)
                it.writeInt(toMs)
                it.writeString(key)
                it.writeString(harmonic)
                it.writeFloat(smoothness)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AutoTune> = object : Parcelable.Creator<AutoTune> {
                override fun createFromParcel(source: Parcel): AutoTune = AutoTune(source)
                override fun newArray(size: Int): Array<AutoTune?> = arrayOfNulls(size)
            }
        }

        /**
         * Reads the fields in write order, and a null string from the parcel becomes an empty
         * string so that key and harmonic stay non-null.
         */
        constructor(source: Parcel) : this(
                source.readInt(),
                source.readInt(),
                source.readString() ?: "",
                source.readString() ?: "",
                source.readFloat()
        )
    }

    /**
     * Eight equaliser values whose order here, in writeToParcel and in the Parcel constructor must
     * stay the same.
     */
    class Eq(var highPassHz: Float,
             var f125Hz: Float,
             var f250Hz: Float,
             var f500Hz: Float,
             var f1kHz: Float,
             var f2kHz: Float,
             var f5kHz: Float,
             var f12kHz: Float) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeFloat(highPassHz)
                it.writeFloat(f125Hz)
                it.writeFloat(f250Hz)
                it.writeFloat(f500Hz)
                it.writeFloat(f1kHz)
                it.writeFloat(f2kHz)
                it.writeFloat(f5kHz)
                it.writeFloat(f12kHz)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Eq> = object : Parcelable.Creator<Eq> {
                override fun createFromParcel(source: Parcel): Eq = Eq(source)
                override fun newArray(size: Int): Array<Eq?> = arrayOfNulls(size)
            }
        }

        /**
         * Eight reads in the same order as the writes; swapping any two would silently move values
         * between fields.
         */
        constructor(source: Parcel) : this(
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat()
        )
    }

    /**
     * Reverb over a time span, with a single mix value taken from the preset's first value.
     */
    class Reverb(var fromMs: Int, var toMs: Int, var mix: Float) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeInt(fromMs)
                it.writeInt(toMs)
                it.writeFloat(mix)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Reverb> = object : Parcelable.Creator<Reverb> {
                override fun createFromParcel(source: Parcel): Reverb = Reverb(source)
                override fun newArray(size: Int): Array<Reverb?> = arrayOfNulls(size)
            }
        }

        constructor(source: Parcel) : this(
                source.readInt(),
                source.readInt(),
                source.readFloat()
        )
    }

    /**
     * Duet over a time span, with a pitch value.
     */
    class Duet(var fromMs: Int, var toMs: Int, var pitch: Float) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeInt(fromMs)
                it.writeInt(toMs)
                it.writeFloat(pitch)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Duet> = object : Parcelable.Creator<Duet> {
                override fun createFromParcel(source: Parcel): Duet = Duet(source)
                override fun newArray(size: Int): Array<Duet?> = arrayOfNulls(size)
            }
        }

        constructor(source: Parcel) : this(
                source.readInt(),
                source.readInt(),
                source.readFloat()
        )
    }

    override fun describeContents() = 0

    /**
     * Writes voiceIndex first, then the five effects; writeParcelable also records the class name
     * or a null marker, so a missing effect comes back as null after the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeInt(voiceIndex)
            it.writeParcelable(sync, flags)
            it.writeParcelable(autotune, flags)
            it.writeParcelable(eq, flags)
            it.writeParcelable(reverb, flags)
            it.writeParcelable(duet, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EffectMeta> = object : Parcelable.Creator<EffectMeta> {
            override fun createFromParcel(source: Parcel): EffectMeta = EffectMeta(source)
            override fun newArray(size: Int): Array<EffectMeta?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads in write order; each class loader lets readParcelable find the nested class named in
     * the parcel, and a null marker yields null.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readParcelable<Sync>(Sync::class.java.classLoader),
            source.readParcelable<AutoTune>(AutoTune::class.java.classLoader),
            source.readParcelable<Eq>(Eq::class.java.classLoader),
            source.readParcelable<Reverb>(Reverb::class.java.classLoader),
            source.readParcelable<Duet>(Duet::class.java.classLoader)
    )
}
