/*
 * Extends Like with a Track, appending it to the Parcel after whatever Like writes.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Like
import com.zenratra.battleme.v2.model.Track

class TrackLike : Like {


    /**
     * Super goes first so the track sits after Like's data, where the Parcel constructor expects
     * it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(track, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackLike> = object : Parcelable.Creator<TrackLike> {
            override fun createFromParcel(source: Parcel): TrackLike {
                return TrackLike(source)
            }

            override fun newArray(size: Int): Array<TrackLike?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor() : super()

    constructor(source: Parcel) : super(source) {
        // Read with Track's class loader so the nested Parcelable can be built.
        this.track = source.readParcelable(Track::class.java.classLoader)
    }

    var track: Track? = null

}
