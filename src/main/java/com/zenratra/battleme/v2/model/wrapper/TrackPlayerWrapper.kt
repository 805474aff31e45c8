/*
 * Holds an optional Track and an optional LocalTrack as one Parcelable value that is compared by
 * content.
 */
package com.zenratra.battleme.v2.model.wrapper

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.Track

class TrackPlayerWrapper(val track: Track? = null, val localTrack: LocalTrack? = null) : Parcelable {

    /**
     * Each field is read in the order it was written and may come back null, which the nullable
     * constructor parameters accept.
     */
    constructor(source: Parcel) : this(
            source.readParcelable(Track::class.java.classLoader),
            source.readParcelable(LocalTrack::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(track, flags)
        writeParcelable(localTrack, flags)
    }

    override fun equals(other: Any?): Boolean {
        // For each field, the two sides match only if both are null or both hold equal values; a
        // null on just one side makes them unequal.
        return (this === other) || (other is TrackPlayerWrapper
                && ((this.track == null && other.track == null) || (this.track != null && this.track == other.track))
                && ((this.localTrack == null && other.localTrack == null) || (this.localTrack != null && this.localTrack == other.localTrack)))
    }

    override fun hashCode(): Int {
        var result = 1
        // A null field adds 0, so a wrapper with both fields null hashes to 31 * (31 * 1 + 0) + 0
        // = 961.
        result = 31 * result + (track?.hashCode() ?: 0)
        result = 31 * result + (localTrack?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackPlayerWrapper> = object : Parcelable.Creator<TrackPlayerWrapper> {
            override fun createFromParcel(source: Parcel): TrackPlayerWrapper = TrackPlayerWrapper(source)
            override fun newArray(size: Int): Array<TrackPlayerWrapper?> = arrayOfNulls(size)
        }
    }
}
