/*
 * Extends the paged content holder with one extra observable, an updatedAt timestamp, while
 * reusing the parent's paging and state handling.
 */
package unnamed

import androidx.lifecycle.LiveData

import androidx.paging.PagedList
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.rest.paging.PagedContentHolder

/**
 * updatedAt stays a public property, and the other four arguments go unchanged and in order to
 * PagedContentHolder.
 */
class UpdatedPagedContentHolder<T>(pagedList: LiveData<PagedList<T>>,
                               resourceState: LiveData<ResourceState>,
                               refreshState:  LiveData<ResourceState>,
                               val updatedAt:  LiveData<Long>,
                               refresh: () -> Unit) : PagedContentHolder<T>(pagedList, resourceState, refreshState, refresh)
