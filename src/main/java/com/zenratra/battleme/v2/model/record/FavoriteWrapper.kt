/*
 * Presents a favorite holding an optional track and an optional battle as a Feed item, filled from
 * the JSON keys "track" and "battle" and carried through Android parcels, where CREATOR rebuilds
 * instances with the Parcel constructor.
 */
package com.zenratra.battleme.v2.model.record

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.google.gson.annotations.SerializedName

class FavoriteWrapper : Feed {
    /**
     * Always zero, so the wrapper has no timestamp of its own.
     */
    override val date: Long
        get() = 0
    @SerializedName("track")
    var track: Track? = null
    @SerializedName("battle")
    var battle: Battle? = null

    /**
     * True whenever a track is set, even if battle is set as well.
     */
    val isTrack: Boolean
        get() = track != null

    constructor() : super()

    /**
     * Reads in exactly the order writeToParcel writes (superclass fields, then track, then
     * battle); changing one order without the other corrupts the data that is read back.
     */
    constructor(source: Parcel) : super(source) {
        track = source.readParcelable<Track>(Track::class.java!!.getClassLoader())
        battle = source.readParcelable<Battle>(Battle::class.java!!.getClassLoader())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(track, flags)
        dest.writeParcelable(battle, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FavoriteWrapper> = object : Parcelable.Creator<FavoriteWrapper> {
            override fun createFromParcel(source: Parcel): FavoriteWrapper {
                return FavoriteWrapper(source)
            }

            override fun newArray(size: Int): Array<FavoriteWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
