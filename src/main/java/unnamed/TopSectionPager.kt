/*
 * Builds a paged live list of top items for one section. It also returns live load-more, refresh
 * and last-updated state and an invalidate callback, all tied to the current data source.
 */
package unnamed

import androidx.lifecycle.Transformations

import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection

class TopSectionPager<T : TopItem<*>>(val section: TopSection) {

    fun createPagedData(
        query: String?,
        filter: TopFilter?,
        pageSize: Int
    ): UpdatedPagedContentHolder<T> {
        val sourceFactory = TopDataSourceFactory<T>(section, query, filter)
        // Placeholders are off, and the first load asks for twice the page size; pageSize 20 gives
        // 40.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(pageSize * 2)
            .setPageSize(pageSize)
            .build()
        val data = LivePagedListBuilder(sourceFactory, config).build()
        // switchMap follows sourceLiveData, so each state stream moves to the new source after an
        // invalidation.
        val resourceStateData = Transformations.switchMap(sourceFactory.sourceLiveData) { it.getLoadMoreState() }
        val refreshStateData = Transformations.switchMap(sourceFactory.sourceLiveData) { it.getRefreshState() }
        val lastUpdatedAtLiveData = Transformations.switchMap(sourceFactory.sourceLiveData) { it.getLastUpdatedAtLiveData() }

        // The callback invalidates the current source, and does nothing if no source exists yet.
        return UpdatedPagedContentHolder(data, resourceStateData, refreshStateData, lastUpdatedAtLiveData) {
            sourceFactory.sourceLiveData.value?.invalidate()
        }
    }

}
