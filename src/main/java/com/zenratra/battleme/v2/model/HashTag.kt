/*
 * Holds a hashtag name and an optional description. Gson reads the description from the JSON key
 * descr. The class is a Parcelable for passing between Android components, and as a data class its
 * equality covers both fields.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HashTag(val name: String?,
                   @SerializedName("descr") val description: String? = null) : Parcelable {

    /**
     * Reads the two strings in the order writeToParcel writes them: name first, then description.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HashTag> = object : Parcelable.Creator<HashTag> {
            override fun createFromParcel(source: Parcel): HashTag {
                return HashTag(source)
            }

            override fun newArray(size: Int): Array<HashTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
