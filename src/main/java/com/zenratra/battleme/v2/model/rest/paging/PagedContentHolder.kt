/*
 * Bundles a paged list's LiveData with its loading and refresh state streams and a refresh
 * callback.
 */
package com.zenratra.battleme.v2.model.rest.paging

import androidx.lifecycle.LiveData
import com.zenratra.battleme.v2.model.rest.ResourceState
import androidx.paging.PagedList

open class PagedContentHolder<T>(
    val pagedList: LiveData<PagedList<T>>,
    val resourceState: LiveData<ResourceState>,
    val refreshState: LiveData<ResourceState>,
    val refresh: () -> Unit
)
