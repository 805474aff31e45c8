/*
 * Contract for responses that expose a possibly null list of typed items.
 */
package com.zenratra.battleme.v2.model.rest.response

interface TypedListHolder<T> {
    fun getItems(): List<T>?
}
