/*
 * Holds texts, images, optional Properties and a deep link path for a response, and lets the
 * object travel in an Android Parcel. Each class writes its fields in a fixed order that its
 * Parcel constructor reads back the same way. Properties is nested as a parcelable inside the
 * outer object, and each class's CREATOR rebuilds instances from a parcel.
 */
package com.zenratra.battleme.v2.model.rest.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class WhatsNewResponse : Parcelable {
    var id = 0
    var startButtonText: String? = null
    var startImg: String? = null
    var detailButtonText: String? = null
    var detailImg: String? = null
    var detailText: String? = null
    var properties: Properties? = null
    var deepLinkPath: String? = null

    constructor() {}
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order
     * without the other misaligns every later field.
     */
    constructor(`in`: Parcel) {
        id = `in`.readInt()
        startButtonText = `in`.readString()
        startImg = `in`.readString()
        detailButtonText = `in`.readString()
        detailImg = `in`.readString()
        detailText = `in`.readString()
        // Uses the Properties class loader so its CREATOR can be found. A null properties value
        // written by writeParcelable reads back as null.
        properties = `in`.readParcelable(Properties::class.java.classLoader)
        deepLinkPath = `in`.readString()
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(startButtonText)
        dest.writeString(startImg)
        dest.writeString(detailButtonText)
        dest.writeString(detailImg)
        dest.writeString(detailText)
        dest.writeParcelable(properties, flags)
        dest.writeString(deepLinkPath)
    }

    class Properties : Parcelable {
        var contestUid: String? = null
        var roundUid: String? = null

        /**
         * Gson fills this flag from the JSON key premium.
         */
        @SerializedName("premium")
        var isUserPremium: Boolean? = false
        var premiumPurchaseSku: String? = null

        constructor() {}
        constructor(`in`: Parcel) {
            contestUid = `in`.readString()
            roundUid = `in`.readString()
            // Any byte other than 1 becomes false, so a null flag, which is written as 0, comes
            // back as false rather than null.
            isUserPremium = `in`.readByte() == 1.toByte()
            premiumPurchaseSku = `in`.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(contestUid)
            dest.writeString(roundUid)
            // Encodes the nullable Boolean as a single byte: only true gives 1, while both false
            // and null give 0.
            dest.writeByte((if (isUserPremium == true) 1 else 0).toByte())
            dest.writeString(premiumPurchaseSku)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Properties?> {
                override fun createFromParcel(`in`: Parcel): Properties? {
                    return Properties(`in`)
                }

                override fun newArray(size: Int): Array<Properties?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Static CREATOR that rebuilds WhatsNewResponse instances through the Parcel constructor
         * and allocates arrays of them.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<WhatsNewResponse?> {
            override fun createFromParcel(`in`: Parcel): WhatsNewResponse? {
                return WhatsNewResponse(`in`)
            }

            override fun newArray(size: Int): Array<WhatsNewResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
