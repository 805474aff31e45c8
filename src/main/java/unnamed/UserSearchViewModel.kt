/*
 * Turns query changes into a paged user search. Each new query value makes the repository build a
 * fresh PagedContentHolder with page size 30 and type OPPONENT. pagedUsers, resourceState and
 * refreshState switch to the LiveData of the latest holder, so older searches stop feeding
 * observers. setQuery suppresses repeated values unless forced.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.rest.paging.PagedContentHolder

class UserSearchViewModel : ViewModel() {

    val query = MutableLiveData<String>()

    private val repository = UserSearchRepository()

    val searchResults: LiveData<PagedContentHolder<User>> = Transformations.map(query) {
        // Runs only while searchResults has an active observer, which it gets through the
        // switchMapped fields.
        repository.searchUsers(query.value, 30, UserSearchDataSourceFactory.SearchType.OPPONENT)
    }
    val pagedUsers = Transformations.switchMap(searchResults) { it.pagedList }
    val resourceState: LiveData<ResourceState> = Transformations.switchMap(searchResults) { it.resourceState }
    val refreshState: LiveData<ResourceState> = Transformations.switchMap(searchResults) { it.refreshState }

    fun setQuery(query: String, forceUpdate: Boolean = false) {
        // Setting "abc" twice skips the second call, while forceUpdate re-emits it and starts a
        // new search. Assigning value must happen on the main thread.
        if (forceUpdate || this.query.value != query) {
            this.query.value = query
        }
    }

}
