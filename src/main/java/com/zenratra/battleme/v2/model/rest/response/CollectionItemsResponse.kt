/*
 * Adds an optional title to the shared typed list response base.
 */
package com.zenratra.battleme.v2.model.rest.response

data class CollectionItemsResponse<T : Any?>(
        val title: String? = null
) : GetTypedListResultResponse<T>()
