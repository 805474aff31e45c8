package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection

/**
 * Makes the paged sources of a top list (section, search query, period filter); sourceLiveData
 * gives the newest one, whose states the list follows.
 */
class TopDataSourceFactory<T : TopItem<*>>(
    private val section: TopSection,
    private val query: String?,
    private val filter: TopFilter?
) : DataSource.Factory<Int, T>() {

    val sourceLiveData = MutableLiveData<TopItemsDataSource<T>>()

    override fun create(): TopItemsDataSource<T> {
        val source = TopItemsDataSource<T>(section, query, filter)
        sourceLiveData.postValue(source)
        return source
    }
}
