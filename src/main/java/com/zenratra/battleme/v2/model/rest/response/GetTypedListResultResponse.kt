/*
 * Generic response whose nullable result list becomes the TypedListHolder items returned by
 * getItems.
 */
package com.zenratra.battleme.v2.model.rest.response

open class GetTypedListResultResponse<T> : TypedListHolder<T> {
    var result: List<T>? = null

    override fun getItems(): List<T>? {
        return result
    }
}
