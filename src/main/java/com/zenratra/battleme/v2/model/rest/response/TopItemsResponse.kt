/*
 * Wraps a list of top items and a Long lastUpdatedAt value. The list is serialized under the JSON
 * key items, and getItems returns it as non-null, which narrows the holder's nullable return type.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.top.TopItem
import com.google.gson.annotations.SerializedName

open class TopItemsResponse<T : TopItem<*>?>(topItems: List<T>, val lastUpdatedAt: Long) : TypedListHolder<T> {
    @SerializedName("items")
    val topItems: List<T>

    init {
        this.topItems = topItems
    }

    override fun getItems(): List<T> {
        return topItems
    }
}
