/*
 * Abstract base for feed entries, mapped from JSON by Gson names and sent through Android Parcels;
 * subclasses append their own fields after the base ones.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.UidItem
import com.google.gson.annotations.SerializedName

abstract class Feed(): UidItem(), Parcelable {

    @SerializedName("id")
    var orderId: String? = null

    var itemType: String? = null

    @SerializedName("ts")
    var ts: Long = 0

    /**
     * Subclasses may override this to report a date other than ts.
     */
    open val date: Long
        get() = ts

    override fun toString(): String {
        return "Feed(uid=$uid, itemType=$itemType)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order uid, itemType, ts must match the Parcel constructor below.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(itemType)
        dest.writeLong(ts)
    }

    constructor(source: Parcel) : this() {
        uid = source.readString()
        itemType = source.readString()
        ts = source.readLong()
    }
}
