package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.paging.PagedContentHolder

class UserSearchRepository {

    fun searchUsers(query: String?, pageSize: Int, searchType: UserSearchDataSourceFactory.SearchType): PagedContentHolder<User> {
        val sourceFactory = UserSearchDataSourceFactory(query, searchType)

        // The initial load asks for two pages: with pageSize 30, the first request loads 60 items.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(pageSize * 2)
            .setPageSize(pageSize)
            .build()

        val pagedUsers: LiveData<PagedList<User>> = LivePagedListBuilder(sourceFactory, config).build()

        // Re-subscribes whenever sourceLiveData emits a new source, so state follows the latest
        // one.
        val resourceState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.getLoadMoreState() }
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.getRefreshState() }
        // Does nothing if no source has been created yet.
        val refreshFun: () -> Unit = { sourceFactory.sourceLiveData.value?.invalidate() }
        return PagedContentHolder(pagedUsers, resourceState, refreshState, refreshFun)
    }

}
