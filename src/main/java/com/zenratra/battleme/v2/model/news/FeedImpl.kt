/*
 * Concrete Feed with no fields of its own, so its Parcel form is exactly the base uid, itemType
 * and ts.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable

class FeedImpl : Feed {
    constructor(): super()

    constructor(source: Parcel): super(source)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    companion object {
        /**
         * Exposed as a static field so Android can find the creator.
         */
        @JvmField

        val CREATOR: Parcelable.Creator<FeedImpl> = object : Parcelable.Creator<FeedImpl> {
            override fun createFromParcel(source: Parcel): FeedImpl {
                return FeedImpl(source)
            }

            override fun newArray(size: Int): Array<FeedImpl?> {
                return arrayOfNulls(size)
            }
        }
    }


}
