package unnamed

import androidx.lifecycle.Transformations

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
        val config = A5.f.a()
            .b(false)
            .c(pageSize * 2)
            .d(pageSize)
            .a()
        val data = y5(sourceFactory, config).a()
        // Each switchMap follows the latest data source, so state keeps flowing after a new source
        // replaces the old one.
        val resourceStateData = Transformations.switchMap(sourceFactory.sourceLiveData) { it.resourceState }
        val refreshStateData = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshState }
        val lastUpdatedAtLiveData = Transformations.switchMap(sourceFactory.sourceLiveData) { it.updateAt }

        return UpdatedPagedContentHolder(data, resourceStateData, refreshStateData, lastUpdatedAtLiveData) {
            // Acts on whichever source is current; before the first source exists, this does
            // nothing.
            sourceFactory.sourceLiveData.value?.b()
        }
    }

}
