/*
 * Concrete Feed with no extra fields and no writeToParcel override, so it parcels only uid,
 * itemType and ts.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable

class LoadMoreFeedItem : Feed {
    constructor(): super()

    /**
     * Reads just the base fields that Feed wrote.
     */
    constructor(source: Parcel): super(source)


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadMoreFeedItem> = object : Parcelable.Creator<LoadMoreFeedItem> {
            override fun createFromParcel(source: Parcel): LoadMoreFeedItem {
                return LoadMoreFeedItem(source)
            }

            override fun newArray(size: Int): Array<LoadMoreFeedItem?> {
                return arrayOfNulls(size)
            }
        }
    }


}
