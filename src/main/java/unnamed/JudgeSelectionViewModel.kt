package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.rest.paging.PagedContentHolder

/**
 * The users offered as judges of a battle: a paged search (leaving out the judge already picked)
 * redone for every query given to search, even a repeated one, and the state of its loading.
 */
class JudgeSelectionViewModel : ViewModel() {

    val query = MutableLiveData<String>()

    private val repository = UserSearchRepository()

    private val results: LiveData<PagedContentHolder<User>> = Transformations.map(query) {
        repository.searchUsers(it, 30, UserSearchDataSourceFactory.SearchType.JUDGE)
    }

    val users: LiveData<PagedList<User>> = Transformations.switchMap(results) { it.pagedList }

    val status: LiveData<ResourceState> = Transformations.switchMap(results) { it.resourceState }

    fun search(query: String) {
        this.query.value = query
    }
}
