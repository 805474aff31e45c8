/*
 * Open, generic holder for TopItem entries, read from the JSON key items, with a lastUpdatedAt
 * stamp.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.top.TopItem
import com.google.gson.annotations.SerializedName

open class ContestItemsResponse<T : TopItem<*>>(
        @SerializedName("items")
        val topItems: List<T>,
        val lastUpdatedAt: Long
) : TypedListHolder<T> {

    /**
     * Hands back topItems itself, so both names expose one list.
     */
    override fun getItems(): List<T> = topItems

}
